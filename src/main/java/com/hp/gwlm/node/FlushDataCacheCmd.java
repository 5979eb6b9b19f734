package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: Transmit locally cache data for a resource domain
 *          to the CMS.
 */
class FlushDataCacheCmd extends ClusterCmd {

    private String cms;

    FlushDataCacheCmd(String cms) {
        this.cms = cms;
    }

    /**
     * Each member sends its own cached data to the given CMS.
     */
    ClusterCmd visit(ResourceDomain rd) throws RemoteException {
        rd.flushLocalDataCache(cms);
        return this;
    }
}
