package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Remote interface provided by cluster members
 *
 */
public interface ClusterMemberOps extends Remote {
    
	/**
	 * Builds this member's view of the cluster from the master's id, peer list, matching address
	 * list and peer count, and returns its manager.
	 */
	ResourceDomainMgr assemble(long clusterId, ResourceDomainMgr rdm, ArrayList peers,
    		               ArrayList ips, int peerCount, ArrayList observers) 
    		               throws RemoteException, NodeException;
	
	void doDestruct() throws RemoteException, NodeException;
	
    /**
     * join a ResourceDomainMgr to the local member-
     * ship. The joining machine can then proceed 
     * to join the system
     */
    void rejoin(ClusterMemberOps joining, InetAddress net) 
            throws RemoteException, NodeException;
	
    /**
     * Cluster members use this for command dispatch
     *
     */
    ClusterCmd apply(ClusterCmd cmd) throws RemoteException, NodeException;
 
    /**
     * Cluster members use this for broadcast 
     *
     */
    void applyOp(ClusterCmd cmd) throws RemoteException, NodeException;
 
    /**
     * Used by the master to ping other manager members
     *
     */
    void ping() throws RemoteException;
    
    // resource domain descriptor of this member
    ResourceDomainDescriptor getRDD() throws RemoteException;
}
