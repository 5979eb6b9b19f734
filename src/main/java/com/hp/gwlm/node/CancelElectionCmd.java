package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: Undo a CallElectionCmd on a voting member; the candidate
 * ignores it.
 */
class CancelElectionCmd extends ClusterCmd {

    private ClusterMemberOps candidate;

    CancelElectionCmd(ClusterMemberOps candidate) {
        this.candidate = candidate;
    }

    void visit(ClusterMember cm) throws RemoteException {
        // The candidate never started an election for itself, so only the voters cancel theirs.
        if (!cm.equals(candidate)) {
            cm.cancelElection();
        }
    }
}
