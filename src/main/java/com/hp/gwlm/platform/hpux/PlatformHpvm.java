/*
 * Controls a single HP VM guest by name, passing every call except getUtilizationSize to native
 * code in gwlmos, which the static block loads. One instance is created lazily and shared.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformHpvmInf;

/**
 ** Platform dependent code to support hpvm vparent container.
 **/
public class PlatformHpvm implements PlatformHpvmInf 
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
    }

    private static PlatformHpvm instance;

    /** singleton accessor */
    public static synchronized PlatformHpvm getInstance() 
    {
        // Created lazily under the class lock, so all callers share one instance.
        if (instance == null) {
            instance = new PlatformHpvm();
        }
        return instance;
    }
    
    /** constructor */
    private PlatformHpvm() { }

    /** {@inheritDoc} */
    public int getUtilizationSize()
    {
        // Always one utilization record, whatever guest is asked about.
        return 1;
    }

    /** {@inheritDoc} */
    public native void setCpu( String hpvmName, double cpu )
        throws PlatformException;

    /** {@inheritDoc} */
    public native boolean exists( String hpvmName );

    /** {@inheritDoc} */
    public native void computeUtilization( String hpvmName, long[] used, long[] limit )
        throws PlatformException;

    /** {@inheritDoc}  */
    public native double computeSize( String hpvmName )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void setStartable(String hpvmName, boolean isStartable )
        throws PlatformException;
}
