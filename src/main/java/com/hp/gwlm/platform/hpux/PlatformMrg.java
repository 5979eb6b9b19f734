/*
 * Wraps MRG group operations, almost all as native methods in gwlmos, behind a lazily created
 * singleton. The static block loads the library first, because it then calls the native
 * setDiscoveryLimit with a value read from the agent property DISCO_PROP. Without that property,
 * or on any failure reading or parsing it, setDiscoveryLimit is never called.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformMrgInf;
import com.hp.gwlm.util.Utils;

public class PlatformMrg implements PlatformMrgInf 
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
        
        String prop = null;
        try {
            // DISCO_PROP can be used above its declaration because it is a compile-time constant.
            prop = Utils.getGwlmProperty("agent", PlatformMrg.DISCO_PROP);
            if (prop != null) {
                // A value such as "500" becomes 500; a non-numeric value throws
                // NumberFormatException, which the empty catch swallows, leaving the limit unset.
                setDiscoveryLimit(new Long(prop).longValue());
            }
        } catch(Exception e) {
        }
        
    }

    private static PlatformMrg instance;
    private static final String DISCO_PROP = "com.hp.gwlm.platform.mrglimit";

    /** singleton accessor */
    public static synchronized PlatformMrg getInstance() 
    {
        if (instance == null) {
            instance = new PlatformMrg();
        }
        return instance;
    }

    /** constructor */
    private PlatformMrg() { }

    /** {@inheritDoc} */
    public boolean isSupported()
    {
        // Not cached: each call asks the native code again.
        return isAvailable();
    }

    /** check if this platform supports mrg */
    native boolean isAvailable();

    /** {@inheritDoc} */
    public native boolean exists( long bgid );

    /** {@inheritDoc} */
    public native void enable();

    /** {@inheritDoc} */
    public native void disable();

    /** {@inheritDoc} */
    public native void create( long bgid, long cpulim )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void destruct( long bgid )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void computeUtilization( long bgid, long[] used, long[] limit )
        throws PlatformException;

    /** {@inheritDoc} */
    public native long computeSize( long bgId )
        throws PlatformException;

    /** {@inheritDoc} */
    public int getUtilizationSize()
        throws PlatformException
    {
        return 1;
    }

    /** {@inheritDoc} */
    public native long discoverFirst()
        throws PlatformException;
        
    /** {@inheritDoc} */
    public native long discoverNext( long bgId )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void discoverMem( long bgId, long[] cpu, long[] max, long[] total )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void adopt(long pid, long wlmId) 
        throws PlatformException, NoSuchProcessPlatformException;
        
    /**
     * Called only from the static block, after the library is loaded.
     */
    native static void setDiscoveryLimit(long limit);
}
