package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the licence check of this node.
 */
public interface PlatformLTUInf {

    /**
     * Checks the licence: status[0] gets the licence status (0 is valid), expire[0] the time
     * left until it expires.
     */
    public void checkLicense(String licenseFile, int[] status, int[] expire)
        throws PlatformException;
}
