package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformDRInf;
import com.hp.gwlm.platform.UnixDR;

/**
 ** HP-UX implementation of the PlatformDRInf API.
 **/
public class PlatformDR extends UnixDR implements PlatformDRInf 
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PlatformDR instance;

    /** singleton accessor */
    public static synchronized PlatformDR getInstance() 
    {
        // Synchronized accessor, so two threads cannot both create an instance.
        if (instance == null) {
            instance = new PlatformDR();
        }
        return instance;
    }

    /** sub class constructor */
    private PlatformDR()
    {
        // All behaviour comes from UnixDR and the gwlmos library loaded above.
        super();
    }
}
