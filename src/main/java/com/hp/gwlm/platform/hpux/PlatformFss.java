/*
 * Exposes fair-share-scheduler group operations, almost all as native methods in the gwlmos
 * library, which the static block loads before any call can run. One shared instance is made
 * lazily by getInstance. isSupported needs native FSS availability and also needs PlatformHpvmhost
 * to report itself unavailable, so a VM host never reports FSS as supported. discover turns the
 * parallel arrays from discoverGroups into DiscoveredFssGroup objects.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.PlatformFssInf;

import java.util.Collection;
import java.util.LinkedList;

/**
 ** Platform dependent code to support fss container.
 **/
public class PlatformFss implements PlatformFssInf
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
    }

    private static PlatformFss instance;

    /** singleton accessor */
    public static synchronized PlatformFss getInstance() 
    {
        // Created lazily under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new PlatformFss();
        }
        return instance;
    }

    /** constructor */
    private PlatformFss() { }

    /** {@inheritDoc} */
    public boolean isSupported()
    {
        /* must support fss but can't be hosting VMs */
        return (isAvailable() && !PlatformHpvmhost.getInstance().isAvailable());
    }

    /** check if this platform supports fss */
    native boolean isAvailable();

    /** {@inheritDoc} */
    public native boolean exists( long pid );

    /** {@inheritDoc} */
    public native void create( long pid, long limit )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void destruct( long pid, long limit )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void computeUtilization( long pid, long[] used, long[] limit )
        throws PlatformException;

    /** {@inheritDoc} */
    public int getUtilizationSize()
    {
        // Fixed at one record, whatever pid is asked about.
        return 1;
    }

    /** {@inheritDoc} */
    public native long computeSize( long pid )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void resize( long pid, long limit )
        throws PlatformException;

    /** {@inheritDoc} */
    synchronized public Collection discover()
        throws PlatformException
    {
        // Each holder is a one-slot out-parameter: the native call stores a long array in slot 0,
        // since one method can return only one value.
        Object[] groupids = new Object[1];
        Object[] numers   = new Object[1];
        Object[] minimums = new Object[1];
        Object[] fsslims  = new Object[1];
        // The returned group count is used only to check the array lengths.
        long fngroups = discoverGroups(groupids, numers, minimums, fsslims);
        long[] id = (long[]) groupids[0];
        long[] numerators = (long[]) numers[0];
        long[] minims = (long[]) minimums[0];
        long[] limits = (long[]) fsslims[0];

        // verify arrays are correct length - should not be necessary but then again
        assert(fngroups == id.length);
        // These checks run only with assertions enabled; otherwise the loop trusts id.length, and
        // a shorter parallel array ends in ArrayIndexOutOfBoundsException.
        assert(fngroups == numerators.length);
        assert(fngroups == minims.length);
        assert(fngroups == limits.length);

        // repackage as a collection of FSS group objects
        Collection groups = new LinkedList();
        // Entry i of each array describes the same group, e.g. id[2], numerators[2], minims[2] and
        // limits[2] form the third group.
        for(int i = 0; i < id.length; i++) {
            groups.add(new DiscoveredFssGroup(id[i], numerators[i], minims[i], limits[i]));
        }
        // Zero groups yield an empty list rather than null.
        return groups;
    }

    /** {@inheritDoc} */
    public native long computeTotal()
        throws PlatformException;

    /** {@inheritDoc} */
    public native void enableScheduler()
        throws PlatformException;

    /** {@inheritDoc} */
    public native void disableScheduler()
        throws PlatformException;

    /** {@inheritDoc} */
    public native void adopt(long pid, long wlmId) 
        throws PlatformException, NoSuchProcessPlatformException;

    private native long discoverGroups(
        Object[] groupid, Object[] numerator, Object[] min, Object[] fsslim);

    public native long getFssCpus()
        throws PlatformException;
}
