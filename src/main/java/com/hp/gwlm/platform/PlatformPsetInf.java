package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: processor sets; a pset's size is its number of CPUs.
 */
public interface PlatformPsetInf {

    public boolean isSupported();

    /**
     * Pset ids come from create or from the walk discoverFirst, discoverNext, which ends on -2.
     */
    public boolean exists(long pset);

    /** Creates a pset and returns its id. */
    public long create(long arg) throws PlatformException;

    /**
     * Sizes change through acquireCpu and releaseCpu, which take a count of CPUs to move, not CPU
     * ids.
     */
    public void destruct(long pset) throws PlatformException;

    /** Number of CPUs of the pset. */
    public long computeSize(long pset) throws PlatformException;

    /** Fills cumulative useful and total CPU time of the pset. */
    public void computeUtilization(long pset, long[] useful, long[] total)
        throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize() throws PlatformException;

    /** Moves count CPUs into the pset. */
    public void acquireCpu(long pset, long count) throws PlatformException;

    /** Moves count CPUs out of the pset. */
    public void releaseCpu(long pset, long count) throws PlatformException;

    /** First pset id, -2 when there is none. */
    public long discoverFirst() throws PlatformException;

    /** Pset id after previous, -2 at the end. */
    public long discoverNext(long previous) throws PlatformException;

    /** Fills min[0], max[0] and count[0] with the CPU counts of the pset. */
    public void discoverCpu(long pset, long[] min, long[] max, long[] count)
        throws PlatformException;

    /** Moves a process into the pset. */
    public void adopt(long pset, long pid)
        throws PlatformException, NoSuchProcessPlatformException;
}
