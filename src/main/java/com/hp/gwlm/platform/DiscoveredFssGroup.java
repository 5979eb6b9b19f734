package com.hp.gwlm.platform;

import java.io.Serializable;

/**
 * Purpose: one FSS group found by PlatformFssInf.discover(): its id, the least and most shares
 * it may have, and its current shares.
 */
public class DiscoveredFssGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long minimum;
    private final long maximum;
    private final long size;

    /**
     * Arguments run id, minimum, maximum, size, and all are kept as given with no range check; the
     * fields are final, so an instance never changes.
     */
    public DiscoveredFssGroup(long id, long minimum, long maximum, long size) {
        this.id = id;
        this.minimum = minimum;
        this.maximum = maximum;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getSize() {
        return size;
    }
}
