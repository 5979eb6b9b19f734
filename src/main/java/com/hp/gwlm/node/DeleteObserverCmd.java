package com.hp.gwlm.node;

import com.hp.gwlm.util.RemoteObserver;

import java.rmi.RemoteException;

/**
 * Purpose: Delete a remote object observer across all cluster
 * members of a resource domain.
 */
class DeleteObserverCmd extends ClusterCmd {

    private RemoteObserver rmo;

    DeleteObserverCmd(RemoteObserver rmo) {
        this.rmo = rmo;
    }

    /**
     * Runs on each cluster member's resource domain; returns itself so the command can be chained.
     */
    ClusterCmd visit(ResourceDomain rd) throws RemoteException {
        rd.deleteObserver(rmo);
        return this;
    }
}
