package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: memory resource groups (MRG).
 */
public interface PlatformMrgInf {

    public boolean isSupported();

    /**
     * Groups are walked with discoverFirst, then discoverNext, until -2; the end marker is -2, not
     * -1.
     */
    public boolean exists(long id);

    /**
     * enable and disable declare no checked exception, so a failure does not reach the caller as a
     * PlatformException.
     */
    public void enable();

    public void disable();

    public void create(long id, long size) throws PlatformException;

    public void destruct(long id) throws PlatformException;

    /** Fills cumulative used and total of the group. */
    public void computeUtilization(long id, long[] used, long[] total) throws PlatformException;

    /**
     * computeUtilization values are cumulative, so usage over a period is the difference of two
     * reads.
     */
    public long computeSize(long id) throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize() throws PlatformException;

    /** First group id, -2 when there is none. */
    public long discoverFirst() throws PlatformException;

    /** Group id after id, -2 at the end. */
    public long discoverNext(long id) throws PlatformException;

    /** Fills granularity[0], unallocated[0] and size[0] of the group's memory. */
    public void discoverMem(long id, long[] granularity, long[] unallocated, long[] size)
        throws PlatformException;

    /** Moves a process into the group. */
    public void adopt(long id, long pid)
        throws PlatformException, NoSuchProcessPlatformException;
}
