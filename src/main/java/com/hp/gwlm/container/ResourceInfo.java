package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;

/** An immutable wrapper for two {@link BasicResource}s and a boolean flag.
 *
 * <p>The <i>stopped</i> flag is <i>true</i> if the container was stopped in creating this object.
 */
public class ResourceInfo {
    /**
     * The fields are only assigned in the constructors, so a ResourceInfo never changes after it
     * is built.
     */
    private BasicResource size;
    private BasicResource utilization;
    private boolean stopped;

    /**
     * Default constructor for subclasses
     */
    public ResourceInfo() {
        // Empty resources rather than null, so getSize and getUtilization never return null for a
        // default instance.
        size = new BasicResource();
        utilization = new BasicResource();
        stopped = false;
    }

    /**
     * Keeps the given references as passed; callers must not change them afterwards if the wrapper
     * is to stay unchanged.
     */
    public ResourceInfo(final BasicResource size, final BasicResource utilization, final boolean stopped) {
        this.size = size;
        this.utilization = utilization;
        this.stopped = stopped;
    }

    public BasicResource getSize() {
        return size;
    }

    public BasicResource getUtilization() {
        return utilization;
    }

    public boolean isStopped() {
        return stopped;
    }
}
