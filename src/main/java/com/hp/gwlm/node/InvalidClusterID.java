package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: RemoteException subclass for cases where a cluster id 
 *          is no longer VALID.
 */
class InvalidClusterID extends RemoteException {
        
    private long id;

    InvalidClusterID(long id) {
        // The message is empty; callers learn the stale cluster id through getID.
        super("");
        this.id = id;
    }

    long getID() {
        return id;
    }
}
