package com.hp.gwlm.node;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * All cluster members accept a command object
 * and respond accordingly
 *
 */
abstract class ClusterCmd implements Serializable {

    /**
     * cluster members use this callback from the cluster: 
     * object to apply the cmd locally
     *
     */
    ClusterCmd visit(ResourceDomain resDomain)
        throws RemoteException, NodeException {
        // Default for commands that do not act on a local resource domain; subclasses override the
        // visit they support.
        throw(new UnsupportedOperationException("Not Supported"));
    }
   
    /**
     * cluster members use this callback from the ClusterMember: 
     * object to apply the cmd on a foreign domain
     *
     */
    void visit(ClusterMember cluster)
        throws RemoteException, NodeException {
        // Default for commands that do not act through a ClusterMember; calling it unoverridden
        // throws UnsupportedOperationException.
        throw(new UnsupportedOperationException("Not Supported"));
    }

}
