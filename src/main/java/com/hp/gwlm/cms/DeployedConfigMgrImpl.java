/*
 * Keeps one configuration lock as a session id and serves the deployed configuration to the agent
 * that holds it. acquireLock hands out a new id, and every read or write first checks that id
 * through checkHolder. A caller must therefore acquire the lock before calling getDeployedRDD,
 * getWorkloads or updateDB, and release it afterwards. The lock state lives in three fields
 * guarded by the object's monitor. The reads go through ConfigMediator, while updateDB rewrites
 * the whole stored configuration through a ConfigManager.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.storage.ConfigManager;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.utils.ConfigTransport;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Purpose: The management server's configuration lock and the deployed configuration as the
 * agents see it. Every party that edits the configuration (the command line, an editor, the VSE
 * API through ConfigMediator's edit sessions, and an agent restoring its SRD) takes this one lock.
 */
public class DeployedConfigMgrImpl extends GwlmCmsRemoteObject implements DeployedConfigMgr {

    /**
     * Session id of the current holder; 0 means the lock is free.
     */
    private long holder = 0;
    private InetAddress holderNode;
    /**
     * Last id handed out: ids start at 1 and grow by one per acquisition, so a released id no
     * longer matches holder.
     */
    private long lastSid = 0;

    public DeployedConfigMgrImpl() throws RemoteException {
        super();
    }

    public synchronized long acquireLock(InetAddress node) throws ConfigException {
        // A held lock refuses any new acquisition, even from the holder's own node, and the
        // message names the holder's host.
        if (holder != 0)
            throw new ConfigLockException(MessageKey.REPOSITORY_LOCK_HELD,
                                          new Object[] { holderNode.getHostName() });
        holder = ++lastSid;
        holderNode = node;
        return holder;
    }

    public synchronized void releaseLock(long sid) throws ConfigException {
        checkHolder(sid);
        holder = 0;
        holderNode = null;
    }

    private synchronized void checkHolder(long sid) throws ConfigException {
        // A sid of 0 never passes, so releasing a free lock or using an id that was never acquired
        // throws.
        if (sid == 0 || sid != holder)
            throw new ConfigException(MessageKey.REPOSITORY_LOCK_NOT_OWN,
                                      new Object[] { new Long(sid) });
    }

    public ResourceDomainDescriptor getDeployedRDD(long sid, long rddId, InetAddress node)
        throws ConfigException
    {
        checkHolder(sid);
        ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
        ResourceDomainDescriptor found = null;
        for (int i = 0; i < rdds.length; i++) {
            // The first deployed SRD that lists node is kept unless a later one also lists it and
            // has rddId; e.g. with matches of ids 5 then 7 and rddId 7 the result is 7, while with
            // rddId 0 it stays 5.
            if (rdds[i].isDeployed() && hasHost(rdds[i], node)
                && (found == null || rdds[i].getID() == rddId))
                found = rdds[i];
        }
        return found;
    }

    private static boolean hasHost(ResourceDomainDescriptor rdd, InetAddress node) {
        String[] hosts = rdd.getAllHosts();
        for (int i = 0; i < hosts.length; i++) {
            try {
                // Compares addresses after resolving each host name, so a name and its IP literal
                // both match the same node.
                if (node.equals(InetAddress.getByName(hosts[i])))
                    return true;
            } catch (java.net.UnknownHostException e) {
                // a host that no longer resolves is not this node
            }
        }
        return false;
    }

    public Workload[] getWorkloads(long sid, long rddId) throws ConfigException {
        checkHolder(sid);
        ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
        for (int i = 0; i < rdds.length; i++) {
            if (rdds[i].getID() != rddId)
                continue;
            ContainerDescriptor[] cds = rdds[i].getContainerDescriptors();
            Set ids = new HashSet();
            // Workload ids of the SRD's containers; the set drops repeats when several containers
            // share one workload.
            for (int j = 0; j < cds.length; j++)
                ids.add(new Long(cds[j].getWkldID()));
            // one read of the configuration for all the workloads
            Workload[] all = ConfigMediator.listWklds();
            List wkls = new ArrayList();
            for (int j = 0; j < all.length; j++) {
                if (ids.contains(new Long(all[j].getID())))
                    wkls.add(all[j]);
            }
            return Workload.toArray(wkls);
        }
        // No SRD has rddId.
        return null;
    }

    /** Stores the current configuration again, with the SRD of rdd's id replaced by rdd. */
    public void updateDB(long sid, ResourceDomainDescriptor rdd) throws ConfigException {
        checkHolder(sid);
        try {
            ConfigManager cm = ConfigManagerFactory.create(true);
            ConfigTransport current = cm.getCurrentConfiguration();
            ConfigTransport next = new ConfigTransport();
            Workload[] wkls = current.getAllWorkloads();
            for (int i = 0; i < wkls.length; i++)
                next.addWorkload(wkls[i]);
            com.hp.gwlm.common.PolicyDescriptor[] pds = current.getAllPolicies();
            for (int i = 0; i < pds.length; i++)
                next.addPolicy(pds[i]);
            // Workloads and policies are copied unchanged; an rdd whose id is not in the current
            // configuration is not added.
            ResourceDomainDescriptor[] rdds = current.getAllResourceDomains();
            for (int i = 0; i < rdds.length; i++)
                next.addResourceDomain(rdds[i].getID() == rdd.getID() ? rdd : rdds[i]);
            cm.storeConfiguration(next);
        } catch (Exception e) {
            // Any failure while reading or storing is reported as a ConfigException carrying the
            // cause's message.
            throw new ConfigException(MessageKey.STORAGE_STORE_CONFIG,
                                      new Object[] { e.getMessage() });
        }
    }
}
