/*
 * Provides a single HP-UX instance of the inherited UnixLTU behaviour, with the gwlmos library
 * loaded by the static block before any instance exists.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformLTUInf;
import com.hp.gwlm.platform.UnixLTU;

public final class PlatformLTU extends UnixLTU implements PlatformLTUInf
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
    }

    private static PlatformLTU instance;

    /** singleton accessor */
    public static synchronized PlatformLTU getInstance() 
    {
        if (instance == null) {
            // Made lazily under the class lock.
            instance = new PlatformLTU();
        }
        return instance;
    }

    private PlatformLTU()
    {
        super();
    }
}
