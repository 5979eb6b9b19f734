package com.hp.gwlm.platform;

import com.hp.gwlm.platform.hpux.HpuxFactory;
import com.hp.gwlm.platform.simulator.SimFactory;

/**
 * Purpose: the one way to the machine. Each accessor hands out the platform object of its
 * kind from the host simulator when the system property com.hp.gwlm.os.sim.config names a
 * simulator configuration, else from the native HP-UX code on HP-UX, else (no HP-UX, no
 * configuration) from the simulator again, whose calls then fail with a PlatformException.
 * The choice is made on each call.
 */
public final class Platform {

    /** System property naming the simulator configuration file. */
    private static final String SIM_CONFIG_PROPERTY = "com.hp.gwlm.os.sim.config";

    /**
     * Only the static accessors are used; no instance is made.
     */
    private Platform() {
    }

    public static PlatformOsInf os() {
        // Each accessor casts the factory result, so a name that yields another type throws
        // ClassCastException.
        return (PlatformOsInf) create("Os");
    }

    public static PlatformLTUInf ltu() {
        return (PlatformLTUInf) create("LTU");
    }

    public static PlatformFssInf fss() {
        return (PlatformFssInf) create("Fss");
    }

    public static PlatformPsetInf pset() {
        return (PlatformPsetInf) create("Pset");
    }

    public static PlatformDRInf dr() {
        return (PlatformDRInf) create("DR");
    }

    public static PlatformMrgInf mrg() {
        return (PlatformMrgInf) create("Mrg");
    }

    public static PlatformComplexInf complex() {
        return (PlatformComplexInf) create("Complex");
    }

    public static PlatformNparInf npar() {
        return (PlatformNparInf) create("Npar");
    }

    public static PlatformVparInf vpar() {
        return (PlatformVparInf) create("Vpar");
    }

    public static PlatformHpvmhostInf hpvmhost() {
        return (PlatformHpvmhostInf) create("Hpvmhost");
    }

    public static PlatformHpvmInf hpvm() {
        return (PlatformHpvmInf) create("Hpvm");
    }

    private static Object create(String name) {
        // Both properties are read on every call, so a change to either affects the next accessor
        // call.
        if (useSimulator(System.getProperty(SIM_CONFIG_PROPERTY),
                         System.getProperty("os.name"))) {
            return SimFactory.create(name);
        }
        return HpuxFactory.create(name);
    }

    /** The simulator when a configuration is named or when this is not HP-UX. */
    static boolean useSimulator(String simConfig, String osName) {
        // A set configuration wins even on HP-UX. A null os.name, or any spelling other than
        // exactly "HP-UX", selects the simulator.
        return simConfig != null || !"HP-UX".equals(osName);
    }
}
