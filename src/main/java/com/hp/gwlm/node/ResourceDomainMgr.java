package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.RemoteObserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Purpose: remote interface of a resource domain manager, implemented by
 * the ClusterMember (cluster wide) and by the local ResourceDomain.
 */
interface ResourceDomainMgr extends Remote {

    /**
     * Every method declares RemoteException, as RMI requires of a Remote interface, so any call
     * may fail on an unreachable member.
     */
    void destruct() throws RemoteException, NodeException;

    /**
     * Early clean up before destruct; false when it failed and the undeploy
     * should stop. force skips the TiCAP clean up.
     */
    boolean predestruct(boolean force) throws RemoteException;

    void addObserver(RemoteObserver o) throws RemoteException, NodeException;

    void deleteObserver(RemoteObserver o) throws RemoteException, NodeException;

    /**
     * SetCachePropertiesCmd passes the same properties on to each member's domain.
     */
    void setCacheProperties(Properties p) throws RemoteException, NodeException;

    void flushLocalDataCache(String cmsHost) throws RemoteException, NodeException;

    /**
     * The last sample of each container, restamped with time; on a member
     * it is also the master's heartbeat.
     */
    ContainerDescriptor[] nextSamples(long time, long clusterId) throws RemoteException;

    /** Grows the containers to the entitlements in the map (unique id -> size). */
    int increaseSize(Map m) throws RemoteException, NodeException;

    /** Shrinks the containers to the entitlements in the map (unique id -> size). */
    int reduceSize(Map m) throws RemoteException, NodeException;

    void moveProcessesToWorkload(ArrayList pids, String workload, boolean flag)
        throws RemoteException, NodeException;

    ResourceDomainDescriptor getRDD() throws RemoteException;

    List getWarnings(ResourceDomainDescriptor rdd, Workload[] wkls, String cms)
        throws RemoteException, NodeException;

    /**
     * Returns normally when the member answers; PingCmd relies on the call alone.
     */
    void ping() throws RemoteException;
}
