package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the HPVM host this agent runs on: its guests, its scheduler mode and the external
 * manager lock.
 */
public interface PlatformHpvmhostInf {

    public boolean isSupported();

    public boolean isAvailable();

    public boolean isNestedHpvmsSupported();

    public String discoverName() throws PlatformException;

    /**
     * discover fills slot 0 of each Object[], so every array argument needs at least one slot.
     */
    public String discoverNativeId() throws PlatformException;

    /** Returns the host's CPU count; fills min[0] and max[0] unless they are null. */
    public long discoverCpu(long[] min, long[] max) throws PlatformException;

    /**
     * Discovers the guests: slot 0 of each Object[] receives an array (String[] uuids,
     * String[] names, double[] mins, maxs and sizes, int[] vcpus, boolean[] states). Returns
     * the guest count.
     */
    public int discover(Object[] uuids, Object[] names, Object[] mins, Object[] maxs,
            Object[] sizes, Object[] vcpus, Object[] states, long[] minHostCpus,
            long[] curHostCpus) throws PlatformException;

    /** Returns null when the lock is taken, else the current owner. */
    public String acquireExternalManagerLock(int[] lock) throws PlatformException;

    /**
     * Pairs with acquireExternalManagerLock, which takes the lock value as an int[] out-argument.
     */
    public void releaseExternalManagerLock(int lock) throws PlatformException;

    public long getSchedulerMode() throws PlatformException;

    /**
     * The mode is a raw long; its values are not named here.
     */
    public void setSchedulerMode(long mode) throws PlatformException;
}
