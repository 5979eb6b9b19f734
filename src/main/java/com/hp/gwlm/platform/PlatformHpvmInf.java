package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the HPVM guests of this host, named by id.
 */
public interface PlatformHpvmInf {

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize();

    /** Sets the guest's CPU entitlement. */
    public void setCpu(String id, double cpus) throws PlatformException;

    /**
     * Guests are named by the same id string in every method here. computeUtilization values are
     * cumulative, so a rate is the difference of two reads.
     */
    public boolean exists(String id);

    /** Fills cumulative useful and total CPU time of the guest. */
    public void computeUtilization(String id, long[] useful, long[] total)
        throws PlatformException;

    /** CPU entitlement of the guest. */
    public double computeSize(String id) throws PlatformException;

    public void setStartable(String id, boolean startable) throws PlatformException;
}
