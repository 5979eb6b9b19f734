package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: Destroy a cluster member: it leaves the cluster (so that a
 * late watchdog starts no election) and releases its resource domain.
 */
class DestructCmd extends ClusterCmd {

    DestructCmd() {
    }

    void visit(ClusterMember cm) throws RemoteException, NodeException {
        // One call both leaves the cluster and releases this member's domain.
        cm.cancel();
    }
}
