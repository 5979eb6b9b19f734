/*
 * Remote interface through which callers deploy and undeploy resource domains, manage observers
 * and cluster members, push configuration, flush the local data cache and query license, version
 * and node details. Every method declares RemoteException, as RMI requires of a Remote interface.
 * Several also declare NodeException, and the two calls that take workloads to build state also
 * declare ValidationException.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.NodeInfo;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.RemoteObserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Purpose: Main remote object interface of the node manager.
 */
public interface NodeMgr extends Remote {

    /**
     * Constants.
     */

    static final String SERVER_NAME = "GWLMNodeManager";
    /**
     * Fixed version constants, each built from three integer parts, for callers to compare against
     * getVersion.
     */
    public static final Version VERSION_02_05_00 = new Version(2, 5, 0);
    public static final Version VERSION_02_00_01 = new Version(2, 0, 1);
    public static final Version VERSION_02_00_00 = new Version(2, 0, 0);
    public static final Version VERSION_01_01_01 = new Version(1, 1, 1);
    /**
     * Built with the no-argument Version constructor, so its value comes from that class rather
     * than from numbers given here.
     */
    public static final Version CURRENT_VERSION = new Version();
    
    /**
     * Applies the descriptor together with its workloads and reports the outcome as a
     * DeployResult.
     */
    DeployResult deploy(ResourceDomainDescriptor rdd, 
                        Workload[] workloads) 
                        throws NodeException, RemoteException, 
                                                ValidationException;
    
    /**
     * The evacuate flag is passed through to the implementation unchanged.
     */
    void unDeploy(ResourceDomainDescriptor rdd, boolean evacuate) 
                                    throws NodeException, RemoteException;
 
    void addObserver(RemoteObserver rmo, 
                     ResourceDomainDescriptor rdd) 
                     throws NodeException, RemoteException;

    void deleteObserver(RemoteObserver rmo, 
                        ResourceDomainDescriptor rdd) 
                        throws RemoteException, NodeException;
    
    MultiwayTree discover() throws RemoteException, NodeException;

    /**
     * Returns a ClusterMemberOps handle for the descriptor, built from the workloads, the
     * synthetic flag and the cms name.
     */
    ClusterMemberOps newClusterMember(ResourceDomainDescriptor rdd,
                                      Workload[] wls,
                                      boolean syntheticEnabled,
                                      String cms) 
                                      throws RemoteException, NodeException,
                                                              ValidationException;

    void clearClusterMember(ResourceDomainDescriptor rdd)
                                       throws RemoteException, NodeException;
    
    void pushEventConfig(Properties props) 
                         throws RemoteException;

    ClusterMemberOps getClusterMember(ResourceDomainDescriptor rdd) 
                                      throws RemoteException, NodeException;

    /**
     * Takes no cms argument, so the target has to come from state held by the implementation.
     */
    void flushLocalDataCache() 
                              throws RemoteException, NodeException;

    /**
     * The create flag is passed through with the pid list and the workload name.
     */
    void moveProcessesToWorkload(ArrayList pids, String name, 
                               boolean create) 
                               throws RemoteException, NodeException;

    void pushLocalCache(Properties props) 
                                 throws RemoteException, NodeException;

    LicenseResult checkLicense() throws NodeException, RemoteException;

    Version getVersion() throws RemoteException;

    /* Set the logging level. */
    void setLoggingLevel(String stringLevel) throws RemoteException;

    NodeInfo getNodeInfo() throws RemoteException;
}
