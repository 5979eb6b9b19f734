package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the virtual partition this agent runs in.
 */
public interface PlatformVparInf {

    public boolean isSupported();

    public String discoverNativeId() throws PlatformException;

    public String discoverName() throws PlatformException;

    /** Fills cumulative useful and total CPU time. */
    public void computeUtilization(long[] useful, long[] total) throws PlatformException;

    /** Number of CPUs. */
    public long computeSize() throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize() throws PlatformException;

    /** Sets the number of CPUs. */
    public void setCpu(int cpus) throws PlatformException;

    /** Fills min[0], max[0] and count[0] with the CPU counts. */
    public void discoverCpu(long[] min, long[] max, long[] count) throws PlatformException;

    /**
     * setCpu takes an absolute count, unlike PlatformPsetInf, which moves a count in or out.
     */
    public boolean isNestedPsetsSupported();

    /** Forgets state left by an earlier resize. */
    public void clearState();
}
