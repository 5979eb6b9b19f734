package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;

/**
 ** Gets platform dependent machine specific information.
 **/
class PlatformData implements PlatformDataInf
{
    static {
        /*** Load shared library ***/
        System.loadLibrary("gwlmos");
    }

    /**
     * Created lazily; the gwlmos library is loaded when the class initializes.
     */
    private static PlatformData instance;

    /** singleton accessor */
    static synchronized PlatformData getInstance()
    {
        // Synchronized, so there is only one instance per class loader.
        if (instance == null) {
            instance = new PlatformData();
        }
        return instance;
    }

    /** disallow external construction */
    private PlatformData() { }

    /** return machine serial number */
    public native String getMachineSerial() throws PlatformException;

    /** return machine identifier */
    public native String getMachineIdent() throws PlatformException;

}
