package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: native licence check of Unix systems. The subclass loads the native library.
 */
public abstract class UnixLTU {

    protected UnixLTU() {
    }

    /**
     * Results come back in status[0] and expire[0], so both arrays need a slot.
     */
    public native void checkLicense(String licenseFile, int[] status, int[] expire)
        throws PlatformException;
}
