package com.hp.gwlm.node;

import java.rmi.RemoteException;

/**
 * Purpose: Ask a voting member to vote for the candidate; the candidate
 * ignores it.
 */
class VoteCmd extends ClusterCmd {

    private ClusterMemberOps candidate;

    VoteCmd(ClusterMemberOps candidate) {
        this.candidate = candidate;
    }

    void visit(ClusterMember cm) throws RemoteException, NodeException {
        // The candidate never votes for itself.
        if (!cm.equals(candidate)) {
            cm.vote();
        }
    }
}
