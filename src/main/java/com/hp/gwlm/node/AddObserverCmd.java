package com.hp.gwlm.node;

import com.hp.gwlm.util.RemoteObserver;

import java.rmi.RemoteException;

/**
 * Purpose: Add a remote object observer across all cluster
 * members of a resource domain.
 */
class AddObserverCmd extends ClusterCmd {

    private RemoteObserver rmo;

    AddObserverCmd(RemoteObserver rmo) {
        this.rmo = rmo;
    }

    ClusterCmd visit(ResourceDomain rd) throws RemoteException {
        rd.addObserver(rmo);
        // Returns itself so that the same command can visit the next cluster member.
        return this;
    }
}
