package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: A voter's check that a member answers; the remote call
 * itself is the check. The voter does not ping itself.
 */
class PingCmd extends ClusterCmd {

    private ClusterMemberOps voter;

    PingCmd(ClusterMemberOps voter) {
        this.voter = voter;
    }

    void visit(ClusterMember cm) throws RemoteException {
        // A member that does not answer shows up as the RemoteException thrown out of visit.
        if (!cm.equals(voter)) {
            cm.ping();
        }
    }
}
