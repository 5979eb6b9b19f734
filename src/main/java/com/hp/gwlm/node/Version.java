package com.hp.gwlm.node;

import java.io.Serializable;

/**
 * Purpose: three-part version (major.minor.patch) of a node agent,
 * compared numerically part by part.
 */
public class Version implements Serializable, Comparable {

    /**
     * The value is a fixed serial form identifier; keep it unchanged while the serialized form
     * stays compatible.
     */
    private static final long serialVersionUID = 2500L;

    /** The version of this build. */
    private static final int[] CURRENT = { 2, 5, 0 };

    private int major;
    private int minor;
    private int patch;

    /**
     * The version of this build.
     */
    public Version() {
        this(CURRENT[0], CURRENT[1], CURRENT[2]);
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Returns less than, equal to or greater than 0 as this version is older
     * than, the same as or newer than the given one.
     */
    public int compareTo(Object o) {
        Version v = (Version) o;
        if (major != v.major) {
            // Each part is compared with < rather than subtracted, so parts near the int limits
            // cannot overflow the result.
            return major < v.major ? -1 : 1;
        }
        if (minor != v.minor) {
            return minor < v.minor ? -1 : 1;
        }
        if (patch != v.patch) {
            return patch < v.patch ? -1 : 1;
        }
        return 0;
    }

    public boolean equals(Object o) {
        // The instanceof guard stops compareTo from throwing ClassCastException on other types;
        // null gives false.
        return (o instanceof Version) && compareTo(o) == 0;
    }

    public int hashCode() {
        // Equal versions give equal codes; 2.5.0 gives (2*1000+5)*1000+0 = 2005000.
        return (major * 1000 + minor) * 1000 + patch;
    }

    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
