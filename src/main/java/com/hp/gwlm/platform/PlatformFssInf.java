package com.hp.gwlm.platform;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;

import java.util.Collection;

/**
 * Purpose: fair share scheduler (FSS) groups; a group's size is its share count.
 */
public interface PlatformFssInf {

    public boolean isSupported();

    /**
     * Groups are named by a long id, the same id DiscoveredFssGroup.getId returns. A group's part
     * of the machine is computeSize over computeTotal: 25 of 100 shares is a quarter.
     */
    public boolean exists(long group);

    /** Creates the group with the given shares. */
    public void create(long group, long size) throws PlatformException;

    public void destruct(long group, long unused) throws PlatformException;

    /** Fills cumulative useful and total CPU time of the group. */
    public void computeUtilization(long group, long[] useful, long[] total)
        throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize();

    /** Shares of the group. */
    public long computeSize(long group) throws PlatformException;

    /** Sets the shares of the group. */
    public void resize(long group, long size) throws PlatformException;

    /** The groups, a Collection of DiscoveredFssGroup. */
    public Collection discover() throws PlatformException;

    /** Total of the shares of all groups. */
    public long computeTotal() throws PlatformException;

    /**
     * Enabling and disabling act on the scheduler as a whole, not on one group.
     */
    public void enableScheduler() throws PlatformException;

    public void disableScheduler() throws PlatformException;

    /** Moves a process into the group. */
    public void adopt(long group, long pid)
        throws PlatformException, NoSuchProcessPlatformException;

    /** Number of CPUs the groups share. */
    public long getFssCpus() throws PlatformException;
}
