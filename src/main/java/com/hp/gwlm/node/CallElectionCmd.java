package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: Ask a cluster member to take part in the election the
 * candidate calls. The candidate receives its own command too and
 * ignores it.
 */
class CallElectionCmd extends ClusterCmd {

    // an interface type, so that it can hold the candidate's RMI stub
    private ClusterMemberOps candidate;

    CallElectionCmd(ClusterMemberOps candidate) {
        this.candidate = candidate;
    }

    void visit(ClusterMember cm) throws RemoteException {
        // Every member receives this command, the candidate included; only the others are asked to
        // start an election.
        if (!cm.equals(candidate)) {
            cm.startElection();
        }
    }
}
