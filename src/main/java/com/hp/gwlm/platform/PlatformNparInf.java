package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the nPartition this agent runs in, with its iCAP and TiCAP (temporary capacity)
 * state.
 */
public interface PlatformNparInf {

    public boolean isSupported();

    /**
     * iCAP and TiCAP support are asked for separately.
     */
    public boolean isIcapSupported();

    public boolean isTicapSupported();

    /** True when the npar step of the hierarchy is skipped. */
    public boolean skipNparHierStep();

    /** The complex id, "_P" and the npar id. */
    public String discoverNativeId() throws PlatformException;

    public String discoverName() throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize() throws PlatformException;

    /** Fills cumulative useful and total CPU time. */
    public void computeUtilization(long[] useful, long[] total) throws PlatformException;

    /** Number of active CPUs. */
    public long computeSize() throws PlatformException;

    /** Sets the number of active CPUs. */
    public void setCpu(int cpus) throws PlatformException;

    /** Fills min[0], max[0] and count[0] with the CPU counts. */
    public void discoverCpu(long[] min, long[] max, long[] count) throws PlatformException;

    /** Refreshes the iCAP status; true when it is valid. */
    public boolean updateIcapStatus();

    /**
     * CPU counts come back as int here, but as long from computeSize and discoverCpu.
     */
    public int discoverInactiveCpus() throws PlatformException;

    /**
     * setCpu takes an absolute count of active CPUs, not a delta.
     */
    public int discoverTotalCpus() throws PlatformException;

    /** TiCAP seconds left. */
    public long discoverTicapSeconds() throws PlatformException;

    public boolean isNestedPsetsSupported();
}
