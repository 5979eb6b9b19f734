package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The CMS's view of deployed configurations for agents, bound as
 * "GWLMDeployedConfigMgr". An agent restoring or redeploying an SRD takes the
 * configuration lock, reads the deployed SRD and its workloads, writes back what
 * it redeployed, and releases the lock.
 */
public interface DeployedConfigMgr extends Remote
{
    /**
     * Take the configuration lock for node.
     *
     * @return session id, greater than 0
     * @throws ConfigException a ConfigLockException when another party holds the lock
     */
    public long acquireLock(InetAddress node)
        throws RemoteException, ConfigException;

    /**
     * sid must be the value acquireLock returned. Otherwise ConfigException is thrown and the lock
     * stays held.
     */
    public void releaseLock(long sid)
        throws RemoteException, ConfigException;

    /**
     * @param rddId  id of the SRD the agent knows, 0 when none
     * @return the deployed SRD that contains node, or null
     */
    public ResourceDomainDescriptor getDeployedRDD(long sid, long rddId, InetAddress node)
        throws RemoteException, ConfigException;

    /** @return the workloads of the SRD, not null when it exists */
    public Workload[] getWorkloads(long sid, long rddId)
        throws RemoteException, ConfigException;

    /** Store the SRD an agent redeployed (ancestors filled in). */
    public void updateDB(long sid, ResourceDomainDescriptor rdd)
        throws RemoteException, ConfigException;
}
