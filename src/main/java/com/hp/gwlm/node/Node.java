package com.hp.gwlm.node;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DeployedConfigMgr;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.NodeInfo;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.discovery.DiscoveryTree;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.EventStore;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ValidateDeployCompatibility;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Object provides the operations that make the services of a node available to
 * a GWLM Management server. It is registered with the
 * name "GWLMNodeManager". <br>
 * The implementation of {@linkplain Node} has the responsibility to keep
 * the <code>deployed.config</code> file consistent.&nbsp; That is, restoring a
 * consistent configuration after system boot or a GWLM agent restart.
 */
public class Node extends GwlmAgentRemoteObject implements NodeMgr {
    private String hostName;
    private String cmsHost; // Name of host running CMS
    private InetAddress localInet;
    private String shutdownMsg;
    private boolean undeployInProgress = false;

    // Map of ResourceDomainMgr instances keyed by the id of their RDD
    private TreeMap rdMgrMap;

    private static String filename;
    static {
        filename = Utils.getGwlmEtc() + "/deployed.config";
    }
    private DeployedConfigMgr dcMgr;

    private long sid;

    /**
     * Creates the node manager and registers its shutdown hook.
     * @param hostName system name
     * @param localInet networked address that this node manages.
     * @throws java.rmi.RemoteException If a remote communications error occurs.
     */
    public Node(String hostName, InetAddress localInet) throws RemoteException {
        super();
        this.hostName = hostName;
        this.localInet = localInet;

        rdMgrMap = new TreeMap();
        NodeMgrs.setLocalNode(this); // NodeMgrs hands out this object for the local host

        Log.info(Utils.getMessageText(MessageKey.GWLMAGENT_STARTUP, null));

        if (this.localInet.getHostAddress().equals("127.0.0.1")) {
            Log.severe(Utils.getMessageText(MessageKey.IP_MISCONFIG,
                new Object[] { this.hostName, this.localInet.getHostAddress() }));
        }
        // The hook runs on its own thread without holding rdMgrMap, so it can run while a deploy
        // or restore is still under way.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                shutdown();
            }
        });
        shutdownMsg = Utils.getMessageText(MessageKey.GWLMAGENT_SHUTDOWN, null);
    }

    /**
     * Returns null when no manager is held under this id; callers must hold rdMgrMap.
     */
    private ResourceDomainMgr getResourceDomain(long id) {
        return (ResourceDomainMgr) rdMgrMap.get(new Long(id));
    }

    /**
     * Standardizes code to return a quick/easy exception when an exception occurs
     * on start conditionals
     */

    private NodeException buildDeployException(
        ResourceDomainDescriptor descriptor,
        ResourceDomainDescriptor rddDescriptor,
        Throwable th)
        throws NodeException {
        NodeException ne;
        // in the ideal case rddDescriptor is null and we get the name from the
        // deployed resource domain; otherwise the name stays "unknown".
        String rdName = "unknown";
        // Only when no refreshed descriptor is given is the name of the one deployed domain looked
        // up; a remote failure leaves "unknown".
        if ((rddDescriptor == null) && (rdMgrMap.size() > 0)) {
            //If we have not a suitable existing descriptor, try getting one
            ResourceDomainMgr rdMgr = (ResourceDomainMgr) rdMgrMap.get(rdMgrMap.firstKey());
            if (null != rdMgr)
                try {
                    rdName = rdMgr.getRDD().getName();
                } catch (RemoteException re2) {
                }

        }
        if (th == null)
            ne =
                new NodeException(
                    MessageKey.SRD_ALREADY_DEPLOYED,
                    new Object[] { descriptor.getName(), hostName, rdName });
        else if (th instanceof NodeException)
            ne = (NodeException) th;
        else if (th instanceof ServerException
            && th.getCause() != null
            && th.getCause() instanceof NodeException) {
            ne = (NodeException) th.getCause();
        } else if (th instanceof GwlmCatMsg)
            ne = new NodeException((GwlmCatMsg) th);
        else {
            // Some exceptions carry no message, so toString() keeps the report non-empty.
            String exStr = th.getLocalizedMessage() != null ? th.getLocalizedMessage() : th.toString();
            ne = new NodeException(MessageKey.SRD_DEPLOY_ERROR, new Object[] { descriptor.getName(), exStr });
        }
        Log.severe(ne.getLocalizedMessage());
        if (th != null)
            Log.log(Level.SEVERE, th);
        return ne;
    }

    /**
     * Only one resource domain may be deployed per node: the same id is rejected, and so is any
     * other id while the map is non-empty. Both cases give the same "already deployed" error.
     */
    private void validateDeployment(ResourceDomainDescriptor rdd) throws NodeException {
        ResourceDomainMgr rdMgr;
        Long key = new Long(rdd.getID());
        if ((rdMgr = (ResourceDomainMgr) rdMgrMap.get(key)) != null)
            throw buildDeployException(rdd, null, null);
        if (rdMgrMap.size() > 0)
            throw buildDeployException(rdd, null, null);
    }

    /**
     * Writes deployed.config as three objects in order: CMS host, descriptor, workloads. restore()
     * reads them back in the same order, so the order must not change. A write with (null, null,
     * null) records that nothing is deployed. The cmsHost field is updated even when the write
     * fails.
     */
    private void write(String actCmsHost, ResourceDomainDescriptor rdd, Workload[] wkls) {
        ObjectOutputStream oos = null;
        try {
            cmsHost = actCmsHost;
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
            oos.writeObject(actCmsHost);
            oos.writeObject(rdd);
            oos.writeObject(wkls);
            oos.flush();
        } catch (IOException ioe) {
            Log.warning(Utils.getMessageText(MessageKey.NODE_ERROR_SAVING_DEPLOYED_SRD, new Object[] { hostName }));
            Log.log(Level.FINE, ioe);
            // If there was a problem saving the current state, remove the file.
            File f = new File(filename);
            // A partial file would make restore() fail halfway through, so it is removed and the
            // next start behaves as a fresh one.
            f.delete();
        } finally {
            Utils.closeNoThrow(oos);
        }
    }

    /**
     * Looks up the CMS's deployed-config manager on cmsHost and takes its lock. dcMgr and sid are
     * reset first, so a failed lookup or acquire leaves no stale session for releaseCmsLock() to
     * release.
     */
    private void acquireCmsLock()
        throws
            NotBoundException,
            MalformedURLException,
            RemoteException,
            com.hp.gwlm.security.SecurityException,
            ConfigException {
        dcMgr = null;
        sid = 0L;
        CmsPort cmsPort = new CmsPort(Utils.getGwlmNodeProperties());
        dcMgr =
            (DeployedConfigMgr) Security.lookup(
                cmsHost,
                "GWLMDeployedConfigMgr",
                cmsPort);
        sid = dcMgr.acquireLock(localInet);
        assert sid > 0L;
    }

    /**
     * Safe to call whether or not the lock was taken; release errors are only logged. Always
     * resets the session state.
     */
    private void releaseCmsLock() {
        if (sid != 0L && dcMgr != null) {
            try {
                dcMgr.releaseLock(sid);
            } catch (Exception ignored) {
                Log.log(Level.FINE, ignored);
            }
        }
        dcMgr = null;
        sid = 0L;
    }

    /**
     * rddArray is an in/out holder. On entry, element 0 is the descriptor known locally, or null,
     * in which case id 0 is sent. On return, element 0 is what the CMS reports. Workloads stay
     * null when the CMS has no deployed domain for this address. The lock is held only for the two
     * queries.
     */
    private Workload[] getCmsConfig(ResourceDomainDescriptor[] rddArray)
        throws
            RemoteException,
            NotBoundException,
            MalformedURLException,
            com.hp.gwlm.security.SecurityException,
            ConfigException {
        ResourceDomainDescriptor rdd = rddArray[0];
        Workload[] wkls = null;
        try {
            acquireCmsLock();
            rddArray[0] = dcMgr.getDeployedRDD(sid, rdd == null ? 0L : rdd.getID(), localInet);
            if (rddArray[0] != null) {
                wkls = dcMgr.getWorkloads(sid, rddArray[0].getID());
                assert wkls != null;
            }
        } finally {
            releaseCmsLock();
        }
        return wkls;
    }

    /** Sends EV_SRD_DEPLOYED or EV_SRD_UNDEPLOYED for the SRD of that name. */
    private void sendSrdEvent(String type, String srdName, String what) {
        try {
            String[] gwlmEvent =
                new String[] {
                    "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                    "<event>",
                    "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                    "<labelNimbusName>Event</labelNimbusName>",
                    "<sysNimbusName>SRD " + what + "</sysNimbusName>",
                    "<sysLongDescription>The SRD " + srdName + " was " + what,
                    " on " + hostName + ".</sysLongDescription>",
                    "</event>" };
            new EventDispatcher().send(new GwlmEvent(type, gwlmEvent));
        } catch (Exception ex) {
            Log.log(Level.FINE, ex);
        }
    }

    private void sendRestoreFailureEvent() {
        Log.finest("Node Failed to Rejoin SRD on Start-up");
        try {
            // The event body is a fixed XML document split over several strings, with the host
            // name embedded in the long description.
            String[] gwlmEvent =
                new String[] {
                    "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                    "<event>",
                    "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                    "<labelNimbusName>Event</labelNimbusName>",
                    "<sysNimbusName>Node Failed to Rejoin SRD on Start-up</sysNimbusName>",
                    "<sysLongDescription>The system, "
                        + hostName
                        + ", was unable ",
                    "to restore previously deployed SRD.</sysLongDescription>",
                    "</event>" };
            EventDispatcher ed = new EventDispatcher();
            ed.send(new GwlmEvent("EV_SRD_RESTORE_FAILURE", gwlmEvent));
        } catch (Exception ex) {
            Log.log(Level.FINE, ex);
        }

    }

    private void handleValidationException(ValidationException ve) {
        String[] errors = ve.getErrors();
        String[] warns = ve.getWarnings();
        for (int i = 0; i < errors.length; i++)
            Log.severe(errors[i]);
        for (int i = 0; i < warns.length; i++)
            Log.warning(warns[i]);
        Log.log(Level.FINE, ve);
    }

    /**
     * Ancestors must be filled in before the ClusterMember is built from the descriptor.
     */
    private ClusterMember createNewClusterMember(
        ResourceDomainDescriptor rdd,
        Workload[] wkls,
        NodeMgr parentNode,
        String cmsHost)
        throws RemoteException, NodeException, ValidationException {
        addAncestors(rdd);
        return new ClusterMember(rdd, wkls, parentNode, cmsHost);
    }

    /**
     * Rebuilds the deployed state at agent start from deployed.config and the CMS. It is called
     * from main after binding, so remote deploys may race with it; every check and wait is done on
     * rdMgrMap, which also serves as the monitor for notifyAll in deploy.
     */
    private void restore() {

        ObjectInputStream ois = null;
        ResourceDomainDescriptor rdd = null;
        Workload[] wkls = null;
        synchronized (rdMgrMap) {
            if (rdMgrMap.size() > 0)
                // A resource domain was deployed meanwhile, nothing to restore.
                return;
            try {
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(filename)));
                cmsHost = (String) ois.readObject();
                rdd = (ResourceDomainDescriptor) ois.readObject();
                wkls = (Workload[]) ois.readObject();
            } catch (FileNotFoundException e) {
                // there is no "deployed.config" file, we are fresh out
            } catch (Exception e) {
                // An unreadable or mismatched file is deleted so the next start does not trip over
                // it again; cmsHost may already have been set if the first read succeeded.
                Log.log(Level.FINE, e);
                File f = new File(filename);
                f.delete();
            } finally {
                Utils.closeNoThrow(ois);
            }

            // A null CMS host means nothing was deployed, or the file was missing or unreadable;
            // an empty record is written so the file exists in a consistent state.
            if (cmsHost == null) {
                //No previous was deployed
                write(cmsHost, null, null);
                return;
            }

            // Ask the CMS for the current configuration; retry while it is unavailable.
            ResourceDomainDescriptor[] rddList = new ResourceDomainDescriptor[] { rdd };
            Workload[] wklsList = null;
            // Retry pacing falls back to 15000 ms when no descriptor was read. With a multiplier
            // of 3, maxRetries is 6 and the loop makes 7 attempts.
            long interval = (rdd != null ? rdd.getInterval() : ResourceDomainDescriptor.DEFAULT_RDD_INTERVAL);
            int maxRetries = 2 * ClusterMember.getMultipler();
            for (int i = 0; i <= maxRetries; i++) {
                try {
                    wklsList = getCmsConfig(rddList);
                    //The CMS may not (yet) have its RDD, but we should always
                    //get the latest copy of the descriptor we can
                    rdd = rddList[0];
                    wkls = wklsList;
                    break;
                } catch (Exception e) {
                    Log.log(Level.FINE, e);
                    // These exceptions mean the CMS or its repository is not yet reachable, so the
                    // attempt is repeated. wait() releases rdMgrMap, which lets a remote deploy
                    // proceed and wake this thread.
                    if (e instanceof NotBoundException
                        || e instanceof InterruptedException
                        || e instanceof NoSuchObjectException
                        || e instanceof ConfigException) {
                        try {
                            rdMgrMap.wait(interval);
                        } catch (InterruptedException ie) {
                        }
                        if (null != rdd && null != rdMgrMap.get(new Long(rdd.getID())) || rdMgrMap.size() > 0)
                            // A resource domain was deployed meanwhile, nothing to restore.
                            return;
                    } else if (rdd == null || wkls == null || cmsHost == null) {
                        write(cmsHost, null, null);
                        return;
                    }
                }
            }
            if (rdd == null || wkls == null || cmsHost == null) {
                write(cmsHost, null, null);
                return;
            }
            // Soft-start the data cache before deploying or rejoining.
            long cacheSize = Long.valueOf(ResourceDomainDescriptor.REALTIME_DEFAULT_CACHE_SIZE);
            long samples = Long.valueOf(ResourceDomainDescriptor.AGGREGATE_DEFAULT_SAMPLES);
            DataCacheMgr dcMgr = new DataCacheMgr(cmsHost, cacheSize, samples, rdd.getInterval());
            dcMgr.startup();
            dcMgr.shutdown();
            if (doDeployOrRejoin(rdd, wkls)) //Did we rejoin ?
                return;
            assert rdMgrMap.size() == 0;
        }
        // Reached outside the lock after deploy or rejoin fails; the file is cleared, then polling
        // continues without holding rdMgrMap.
        write(cmsHost, null, null);
        fallbackToUnlockedWait(rdd, wkls);
    }

    private void sleepAtMost(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {

        }
    }

    /**
     * Does not return until the domain is taken over, deployed here, found held by a peer, or the
     * CMS cannot give a configuration and none is known locally. Each pass sleeps for the domain
     * interval.
     */
    private void fallbackToUnlockedWait(ResourceDomainDescriptor rdd, Workload[] wkls) {

        //Keeps polling the CMS for the configuration until a peer node takes over
        //the SRD or this node, as first host of the SRD, deploys it.
        //No 'CMS Lock' is held when entering this method

        while (true) {
            Object[] rddList = new ResourceDomainDescriptor[] { rdd };
            Workload[] wklsList = null;
            try {
                wklsList = getCmsConfig((ResourceDomainDescriptor[]) rddList);
                // Each configuration obtained from the CMS is saved locally, so a later restart
                // restores the latest copy.
                if (rddList[0] != null) {
                    assert wklsList != null;
                    rdd = (ResourceDomainDescriptor) rddList[0];
                    wkls = wklsList;
                    write(cmsHost, rdd, wkls);
                }
            } catch (Exception e) {
                Log.log(Level.FINE, e);
                if (rdd == null || wkls == null || cmsHost == null) {
                    sendRestoreFailureEvent();
                    write(cmsHost, null, null);
                    return;
                }
            }

            // Check the versions of other nodes in the SRD for sufficiency
            // before looking for a peer node to restore from.

            try {
                // Redeploying is pointless until every host runs a sufficient agent version;
                // otherwise the pass waits and retries.
                new NodeMgrs(rdd.getAllHosts()).checkAgentVersions(rdd.getName());
            } catch (Exception ex) {
                if (ex instanceof GwlmCatMsg)
                    Log.severe(ex.getLocalizedMessage());
                Log.log(Level.FINE, ex);
                sleepAtMost(rdd.getInterval());
                continue;
            }

            // Now check to see if a peer node is handling this.
            try {
                String[] hosts = NodeMgrs.filterHosts(rdd.getAllHosts(), localInet);
                NodeMgr[] nodes = new NodeMgrs(hosts).getNodeMgrs();
                for (int cnt = 0; cnt < nodes.length; cnt++) {
                    ClusterMemberOps peer = nodes[cnt].getClusterMember(rdd);
                    // A peer holding a member with a different domain id means this domain was
                    // replaced, so the restore gives up.
                    if (peer != null) {
                        if (peer.getRDD().getID() != rdd.getID())
                            sendRestoreFailureEvent();
                        return;
                    }
                }
                synchronized (rdMgrMap) {
                    if (null != rdMgrMap.get(new Long(rdd.getID())) || rdMgrMap.size() > 0) {
                        return;
                    }
                }
                //Only the first host in this SRD tries to redeploy.
                InetAddress prime = InetAddress.getByName(rdd.getAllHosts()[0]);
                if (localInet.equals(prime)) {
                    //If the CMS lock is held elsewhere, retry the loop.
                    try {
                        // Another holder of the CMS lock restarts the pass. Other lookup errors
                        // fall through to deploy, with dcMgr left null, so the repository update
                        // is then skipped.
                        acquireCmsLock();
                    } catch (Exception ex) {
                        Log.log(Level.FINEST, ex);
                        if (ex instanceof ConfigLockException)
                            continue;
                    }

                    ValidateDeployCompatibility vdc = new ValidateDeployCompatibility(rdd, wkls);
                    // The domain is deployed with the configuration obtained from the CMS. The
                    // finally block releases the CMS lock on every path, including continue.
                    DeployResult dres = doDeploy(rdd, wkls, cmsHost);
                    Log.finest("Restart via fallback to CMS succeed");
                    // Ensure we put in a copy of the RDD with Ancestors filled in, not a stale reference
                    try {
                        if (dcMgr != null) {
                            dcMgr.updateDB(sid, dres.getRDD());
                            Log.finest("CMS repository updated");
                        }
                    } catch (Exception e) {
                        Log.log(Level.FINEST, e);
                    }
                    return;
                }
                sleepAtMost(rdd.getInterval());
            } catch (Exception e) {
                // Remote errors are silently retried
                if (!(e instanceof RemoteException)) {
                    if (e instanceof ValidationException) {
                        handleValidationException((ValidationException) e);
                    } else {
                        Log.log(Level.FINE, e);
                    }
                }
                sleepAtMost(rdd.getInterval());
                continue;
            } finally {
                releaseCmsLock();
            }
        }

    }

    /**
     * Returns true when this node deployed or rejoined, or when someone else deployed meanwhile.
     * Returns false after clearing deployed.config. The caller holds rdMgrMap, which the waits
     * below rely on.
     */
    private boolean doDeployOrRejoin(ResourceDomainDescriptor rdd, Workload[] wkls) {

        String[] hosts = NodeMgrs.filterHosts(rdd.getAllHosts(), localInet);
        NodeMgrs nmgrs;
        try {
            // The true flag is passed only here, where the local host is included in the version
            // check.
            nmgrs = new NodeMgrs(rdd.getAllHosts(), true);
            nmgrs.checkAgentVersions(rdd.getName());
        } catch (Exception ex) {
            if (ex instanceof GwlmCatMsg) {
                Log.severe(ex.getLocalizedMessage());
            }
            Log.log(Level.FINE, ex);
            return false;
        }

        int maxRetries = 2 * ClusterMember.getMultipler();
        for (int i = 0; i <= maxRetries; i++) {
            try {
                // With no other hosts in the domain, this node deploys it alone; otherwise it
                // tries to rejoin a peer.
                if (hosts.length <= 0) {
                    ValidateDeployCompatibility vdc = new ValidateDeployCompatibility(rdd, wkls);
                    DeployResult dres = doDeploy(rdd, wkls, cmsHost);
                    Log.finest("Restart via deploy succeed");
                    // Ensure we put in a copy of the RDD with Ancestors filled in, not a stale reference
                    try {
                        acquireCmsLock();
                        dcMgr.updateDB(sid, dres.getRDD());
                        Log.finest("CMS repository updated");
                    } catch (Exception e) {
                        Log.log(Level.FINEST, e);
                    } finally {
                        releaseCmsLock();
                    }
                    return true;
                } // if (hosts.length <= 0)
                else {
                    if (rejoin(nmgrs, rdd, wkls, hosts)) {
                        Log.finest("Restart via rejoin succeed");
                        return true;
                    }
                }
            } catch (ValidationException ve) {
                // there is no way to handle it.
                handleValidationException(ve);
                break;
            } catch (IllegalStateException e) {
                // Everyone is down and we want to try with the CMS
                // this is NOT an error, just break
                Log.finest("Aborting rejoin, all down");
                break;
            } catch (Exception e) {
                // Other errors are retried.
                Log.log(Level.FINE, e);
            }
            try {
                rdMgrMap.wait(rdd.getInterval());
            } catch (InterruptedException ie) {
            }
            if (null != rdMgrMap.get(new Long(rdd.getID())) || rdMgrMap.size() > 0)
                // A resource domain was deployed meanwhile, nothing to restore.
                return true;
        }
        assert cmsHost != null;
        write(cmsHost, null, null);
        return false;
    }

    /**
     * Builds a local member and offers it to each peer until one accepts it. If none accepts, the
     * member is destroyed. IllegalStateException is thrown only when every peer answered and none
     * held a member, which is different from peers being unreachable.
     */
    private boolean rejoin(NodeMgrs nmgrs, ResourceDomainDescriptor rdd, Workload[] wkls, String[] hosts)
        throws Exception, IllegalStateException {

        NodeMgr[] nodes = nmgrs.getNodeMgrs();

        ClusterMember rejoinee = createNewClusterMember(rdd, wkls, null, cmsHost);
        ClusterMemberOps lockMgr;
        // number of nodes without a cluster member
        int cnt = 0;
        for (int i = 0; i < nodes.length; ++i)
            try {
                lockMgr = nodes[i].getClusterMember(rdd);
                if (lockMgr != null) {
                    lockMgr.rejoin(rejoinee, localInet); // stop after one successful rejoin
                    rdMgrMap.put(new Long(rdd.getID()), rejoinee);
                    return true;
                }
                // Counted only when the peer answered with no member; a peer that threw is not
                // counted.
                ++cnt;
            } catch (NoSuchElementException e) {
                /* we hide this exception and go for the next node. */
            } catch (Exception e) {
                Log.finest("Restart via rejoin failed");
            }
        rejoinee.doDestruct();
        rdMgrMap.remove(new Long(rdd.getID()));
        assert rdMgrMap.size() == 0;
        if (cnt == nodes.length) {
            throw new IllegalStateException("Abort rejoin");
        }
        return false;
    }

    // ********************************************************************    
    // this methods are the implementation of the NodeMgr interface. 
    // ********************************************************************

    /**
     * This method adds a {@linkplain RemoteObserver} to the local
     * resource domain.
     *  
     * @param _ro a {@link com.hp.gwlm.util.RemoteObserver RemoteObserver}.
     * @param _rdd a {@link com.hp.gwlm.common.ResourceDomainDescriptor 
     * ResourceDomainDescriptor}.
     * @throws NodeException If the resource domain is not deployed on this node.
     * @throws java.rmi.RemoteException If a remote communications error occurs.
     * @see #deleteObserver(RemoteObserver, ResourceDomainDescriptor) deleteObserver
     * @see NodeMgr#addObserver(RemoteObserver, ResourceDomainDescriptor) NodeMgr.addObserver
     */
    public void addObserver(RemoteObserver _ro, ResourceDomainDescriptor _rdd)
        throws NodeException, RemoteException {
        ResourceDomainMgr rdMgr = null;
        synchronized (rdMgrMap) {
            if (undeployInProgress)
                // During undeploy the request is silently ignored.
                return;
            try {
                if ((rdMgr = getResourceDomain(_rdd.getID())) == null) {
                    NodeException ne =
                        new NodeException(MessageKey.NODE_NO_RD, new Object[] {_rdd.getName()});
                    Log.warning(ne.getMessage());
                    throw ne;
                } else
                    Log.finest("Adding remote observer to RD: " + _rdd);
                rdMgr.addObserver(_ro);
            } catch (RuntimeException e) {
                Log.log(Level.SEVERE, e);
            }
        }
    }

    /**
     * This method deletes a {@linkplain RemoteObserver} from the local
     * resource domain.
     * 
     * @param _ro a {@link com.hp.gwlm.util.RemoteObserver RemoteObserver}.
     * @param _rdd a {@link com.hp.gwlm.common.ResourceDomainDescriptor 
     * ResourceDomainDescriptor}.
     * @throws java.rmi.RemoteException If a remote communications error occurs.
     * @throws NodeException If a GWLM exception occurs.
     * @see #addObserver(RemoteObserver, ResourceDomainDescriptor) addObserver
     * @see NodeMgr#deleteObserver(RemoteObserver, ResourceDomainDescriptor) NodeMgr.deleteObserver
     */
    public void deleteObserver(RemoteObserver _ro, ResourceDomainDescriptor _rdd)
        throws RemoteException, NodeException {
        ResourceDomainMgr rdMgr = null;
        synchronized (rdMgrMap) {
            // See comment on addObserver about undeployInProgress flag.
            if (undeployInProgress)
                return;
            try {
                if ((rdMgr = getResourceDomain(_rdd.getID())) == null)
                    Log.finest("Stale reference in deleteObserver for RD: " + _rdd);
                else {
                    Log.finest("Removing remote observer from RD: " + _rdd);
                    rdMgr.deleteObserver(_ro);
                }
            } catch (RuntimeException e) {
                Log.log(Level.SEVERE, e);
            }
        }
    }

    /**
     * The caller's RMI host becomes the CMS host. A call that is not remote has no client host and
     * is rejected.
     */
    public DeployResult deploy(ResourceDomainDescriptor rdd, Workload[] workloads)
        throws NodeException, ValidationException {
        String cmsHost = this.cmsHost;
        try {
            cmsHost = RemoteServer.getClientHost();
        } catch (Exception e) {
            throw new NodeException(MessageKey.NODE_INVALID_CMS_HOST, new Object[] { rdd.getName()});
        }
        return doDeploy(rdd, workloads, cmsHost);
    }

    /**
     * Deploy a gWLM Shared Resource Domain on this node.
     * 
     * If an error occurs when deploying a new resource domain, a <code>NodeException</code>
     * is thrown.
     * 
     * @param rdd The gWLM Shared Resource Domain descriptor to deploy.
     * @param wkls Instances of {@linkplain Workload} that will be deployed.
     * @param actCmsHost the name used to find the CMS.
     * @return <code>DeployResult</code> object containing resourcedomaindescriptor and warnings.
     * @throws NodeException
     */
    public DeployResult doDeploy(ResourceDomainDescriptor rdd, Workload[] wkls, String actCmsHost)
        throws NodeException, ValidationException {
        // A license failure stops the deploy before any local state changes.
        validateLicense(); // check the license
        Exception failure = null;
        ClusterMember cm = null;
        ClusterMember rdm = null;
        Long rdid = new Long(rdd.getID());
        synchronized (rdMgrMap) {
            validateDeployment(rdd);

            try {
                cm = createNewClusterMember(rdd, wkls, this, actCmsHost);
                // The member is built and assembled while rdMgrMap is held, so a concurrent deploy
                // or restore cannot see a half-made domain.
                cm.assemble();
                rdm = cm;
                write(actCmsHost, rdd, wkls);
            } catch (Exception ex) {
                try {
                    // On failure, the platform workload management lock is released so that a
                    // later deploy can take it.
                    Platform.os().releaseWorkloadManagementLock();
                } catch (PlatformException e) {
                    // This is bad !
                }
                failure = ex;
            }
            if (failure == null) {
                rdMgrMap.put(rdid, rdm);
                // Wakes restore() waits so that they see a domain is now deployed and stop.
                rdMgrMap.notifyAll();
            }
        }
        // The exception is handled outside the synchronized block
        if (failure != null) {
            // Destruction runs outside the lock because it may be slow or remote.
            if(cm != null)
                try{
                    cm.destruct();
                } catch(Exception exception){
                    Log.log(Level.FINE, exception);
                }
            if(failure instanceof ValidationException)
                throw (ValidationException) failure;
            throw buildDeployException(rdd, null, failure);
        }
        ResourceDomainDescriptor rdmRdd = null;
        List warnings = null;
        try {
            rdmRdd = cm.getRDD(); // let's refresh the rdd
            warnings = cm.getWarnings(rdmRdd, wkls, actCmsHost);
        } catch (RemoteException re) {
            // The error is only logged, and the deploy still succeeds; a null refreshed descriptor
            // skips the second write.
            buildDeployException(rdd, rdmRdd, re); // logs the error
        }
        if (rdmRdd != null)
            write(actCmsHost, rdmRdd, wkls);
        sendSrdEvent(EventStore.EV_SRD_DEPLOYED, rdd.getName(), "deployed");
        return new DeployResult(rdmRdd, warnings);
    }

    /**
     * Undeploy a gWLM Shared Resource Domain. Undeploy involves shutting down the local
     * ResourceDomain.
     * If no ResourceDomain exists an exception is thrown.
     * 
     * @param _rdd The gWLM Shared Resource Domain descriptor to undeploy.
     * @param _saveManualMoveData if false, manual process moves are cleared.
     * @throws NodeException If there isn't a local ResourceDomain or the 
     * undeploy failed.
     */
    public void unDeploy(ResourceDomainDescriptor _rdd, boolean _saveManualMoveData) throws NodeException {
        NodeException ne = null;
        ResourceDomainMgr rdMgr;
        synchronized (rdMgrMap) {
            Long rdid = new Long(_rdd.getID());
            if ((rdMgr = (ResourceDomainMgr) rdMgrMap.get(rdid)) == null) {
                ne = new NodeException(MessageKey.SRD_NOT_DEPLOYED, new Object[] { _rdd.getName(), hostName });
                Log.severe(ne.getLocalizedMessage());
                throw ne;
            } else
                undeployInProgress = true;
        }
        // Destruction is started outside the lock. The map entry is not removed here, so the entry
        // stays until clearClusterMember is called.
        try {
            rdMgr.predestruct(_saveManualMoveData);
        } catch (Exception ex) {
            // Do nothing here, as we don't mind if the predestruct fails
        }

        try {
            // The file is cleared before destruction so that a crash midway does not cause the
            // agent to restore a domain that is being removed.
            write(null, null, null);
            rdMgr.destruct();
            if (!_saveManualMoveData) {
                ApplMgr.clearManualMoves();
            }
            sendSrdEvent(EventStore.EV_SRD_UNDEPLOYED, _rdd.getName(), "undeployed");
        } catch (Exception ex) {
            ne = new NodeException(
                MessageKey.UNABLE_TO_SHUTDOWN_SRD_CORRECTLY,
                new Object[] { _rdd.getName(), ex.toString(), hostName });
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, ex);
            throw ne;
        } finally {
            synchronized (rdMgrMap) {
                undeployInProgress = false;
            }
        }
    }

    /**
     * Get a multiway tree of all objects available to a Node.
     * 
     * @param _persistentNodes A collection containing container descriptors that are used
     * as the root of discovery.
     * @return A multiway tree of all objects discovered. 
     */
    public MultiwayTree discover(Collection _persistentNodes) throws NodeException {
        try {
            return new DiscoveryTree(_persistentNodes).getTree();
        } catch (Exception e) {
            NodeException ne = new NodeException(MessageKey.DISCOVERY_FAILURE, new Object[] {hostName});
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, e);
            throw ne;
        }
    }

    public MultiwayTree discover() throws NodeException, RemoteException {
        MultiwayTree result;
        Vector rootNodes = new Vector();
        synchronized (rdMgrMap) {
            Iterator iter = rdMgrMap.values().iterator();
            while (iter.hasNext()) {
                ResourceDomainMgr rdMgr = (ResourceDomainMgr) iter.next();
                ContainerDescriptor[] list = rdMgr.getRDD().getContainerDescriptors();
                for (int i = 0; i < list.length; i++) {
                    rootNodes.add(list[i]);
                }

            }
            result = discover(rootNodes);
        }
        return result;
    }
    
    /**
     * Ancestors are always detached first and rediscovered only when the descriptor needs them;
     * the discovery starts from an empty root set.
     */
    public void addAncestors(ResourceDomainDescriptor rdd) throws RemoteException, NodeException{
        rdd.detachAncestors();
        if(rdd.needsAncestors()){
            MultiwayTree mwt = discover(new Vector<ContainerDescriptor>());
            ContainerDescriptor[] cds =
                (ContainerDescriptor[]) MultiwayTree.getUserObjectsArray(mwt, new ContainerDescriptor[0]);
            rdd.findAndAddAncestors(cds);
        }
    }
    
    /**
     * Creates a member for a peer-led deploy. The empty-map check already covers the same-id check
     * that follows.
     */
    public ClusterMemberOps newClusterMember(
        ResourceDomainDescriptor _rdd,
        Workload[] _wkls,
        boolean _createParent,
        String actCmsHost)
        throws RemoteException, NodeException, ValidationException {
        validateLicense(); //check the license first
        ClusterMember result = null;
        synchronized (rdMgrMap) {
            try {
                if (rdMgrMap.size() > 0) {
                    throw buildDeployException(_rdd, null, null);
                }
                if (rdMgrMap.get(new Long(_rdd.getID())) != null) {
                    throw buildDeployException(_rdd, null, null);
                }
    
                result = 
                        createNewClusterMember(
                        _rdd,
                        _wkls,
                        _createParent ? this : null,
                        actCmsHost);            
                rdMgrMap.put(new Long(_rdd.getID()), result);
                write(actCmsHost, _rdd, _wkls);
                rdMgrMap.notifyAll();        
            } catch (RemoteException re) {
                try {
                    Platform.os().releaseWorkloadManagementLock();
                } catch (PlatformException pe) {
                    //we have no way of telling at this stage
        
                }
                throw re;
        
            } 
        }
        return result;
    }

    public void clearClusterMember(ResourceDomainDescriptor _rdd)
        throws RemoteException, NodeException {
        synchronized (rdMgrMap) {
            rdMgrMap.remove(new Long(_rdd.getID()));
            write(null, null, null);
        }
    }

    /**
     * Reads the map without the lock and ignores the descriptor, returning whichever single member
     * is held, or null. Errors also give null.
     */
    public ClusterMemberOps getClusterMember(ResourceDomainDescriptor _rdd) throws RemoteException, NodeException {
        ClusterMemberOps result = null;
        try {
            if (rdMgrMap.size() == 0)
                return null;
            Long l = (Long) rdMgrMap.firstKey();
            result = (ClusterMemberOps) rdMgrMap.get(l);
        } catch (Exception pe) {
        }
        return result;
    }

    /**
     * Called only from the shutdown hook. Each failure is logged, and any failure skips the steps
     * that follow it.
     */
    private void shutdown() {
        try {
            Log.info(shutdownMsg);
            Security.unbind("GWLMNodeManager", new NodePort());
            Platform.os().releaseWorkloadManagementLock();
            new ResParMap().write(null, null, null);
        } catch (Throwable e) {
            Log.log(Level.SEVERE, e);
        }
    }
    
    /**
    * Sets the logging level of the node.
    */

    public void setLoggingLevel(String _lev) {
        Log.setLevel(_lev, Utils.getGwlmNodeProperties());
    }

    public NodeInfo getNodeInfo() {
        //All that we know unless we have a non-null shared ResourceDomain
        ResourceDomainDescriptor rdd = null;
        synchronized (rdMgrMap) {
            Iterator iter = rdMgrMap.values().iterator();
            // Stops at the first descriptor that can be read; a remote failure moves on to the
            // next entry.
            while (iter.hasNext()) { //Only one 'Possible' valid ResourceDomain
                ResourceDomainMgr node = (ResourceDomainMgr) iter.next();
                try {
                    rdd = node.getRDD();
                    break;
                } catch (RemoteException e1) {
                    Log.log(Level.WARNING, e1);
                }
            }
        }
        // The CMS host is resolved to its canonical name for reporting, and the raw name is kept
        // if resolution fails.
        String canonicalCmsHost = cmsHost;
        if (cmsHost != null) {
            try {
                canonicalCmsHost = Utils.getCanonicalHostName(cmsHost);
            } catch (UnknownHostException ex) {
                //If there is a name resolution failure - don't override the passed hostname.
                canonicalCmsHost = cmsHost;
            }
        }
        return new NodeInfo(hostName, canonicalCmsHost, getVersion(), rdd);
    }

    /**
    * Pushes the event configuration to the local event store.
    */
    public synchronized void pushEventConfig(Properties props) {
        EventStore.setProperties(props);
    }

    public void flushLocalDataCache() throws RemoteException, NodeException {
        String cmsHost = null;
        try {
            cmsHost = RemoteServer.getClientHost();
        } catch (ServerNotActiveException sna) {
            throw new RemoteException("Error locating CMS host.");
        }
        synchronized(rdMgrMap){
            Iterator it = rdMgrMap.values().iterator();
            while(it.hasNext())
                ((ResourceDomainMgr)it.next()).flushLocalDataCache(cmsHost);
        }
    }

    public void moveProcessesToWorkload(ArrayList pressParams, String target, boolean force)
        throws RemoteException, NodeException{
        synchronized(rdMgrMap){
            NodeException ne = null;
            // We can't allow a request in "undeploy" to go ahead !!
            if (undeployInProgress) {
                ne = new NodeException(
                    MessageKey.PLACE_SRD_REDEPLOY_IN_PROGRESS,
                    new Object[] { pressParams, target, hostName });
                Log.severe(ne.getLocalizedMessage());
                throw ne;
            }
            // A process move needs exactly one deployed domain; zero or more than one is an error.
            if (rdMgrMap.size() < 1) {
                ne = new NodeException(
                    MessageKey.PLACE_NO_SRD_DEPLOYED,
                    new Object[] { pressParams, target, hostName });
                Log.severe(ne.getLocalizedMessage());
                throw ne;
            }
            if (rdMgrMap.size() > 1) {
                // Only one local resource domain per system is supported.
                ne = new NodeException(
                    MessageKey.PLACE_TOO_MANY,
                    new Object[] {target, hostName});
                Log.severe(ne.getMessage());
                throw ne;
            }
            Long rdid = new Long(((Long)rdMgrMap.firstKey()).longValue());
            ResourceDomainMgr rdMgr = (ResourceDomainMgr) rdMgrMap.get(rdid);
            if(rdMgr == null) {
                ne = new NodeException(MessageKey.PLACE_RD_LOST, 
                    new Object[] {rdid, hostName});
                Log.severe(ne.getMessage());
                throw ne;
            }
            rdMgr.moveProcessesToWorkload(pressParams, target, force);
        }
        
    }

    /**
     * A hint can be pushed to the local cache to fine tune its database access.
     * @param props cache properties
     * @throws java.rmi.RemoteException
     */
    public synchronized void pushLocalCache(Properties props) throws RemoteException, NodeException {
        synchronized (rdMgrMap) {
            ResourceDomainMgr rdm;
            Iterator rdmIter = rdMgrMap.values().iterator();
            while (rdmIter.hasNext()) {
                rdm = (ResourceDomainMgr) rdmIter.next();
                rdm.setCacheProperties(props);
            }
        }
    }

    public LicenseResult checkLicense() throws NodeException {
        LicenseResult lResult = null;
        try {
            lResult = NodeLicense.getInstance().check();
        } catch (PlatformException pe) {
            NodeException ne = new NodeException(MessageKey.LICENSE_FAILURE, new Object[] {hostName});
            Log.severe(ne.getLocalizedMessage());
            Log.log(Level.SEVERE, pe);
            throw ne;
        }
        return lResult;
    }
    public Version getVersion() {
        return new Version();
    }

    /**
     * Throws when the license check reports the license invalid; checkLicense itself throws only
     * on a platform error.
     */
    private void validateLicense() throws NodeException {
        LicenseResult licResult = checkLicense();
        if (!licResult.isValid()) {
            NodeException ne =
                new NodeException(
                    MessageKey.LICENSE_INVALID,
                    new Object[] { hostName, licResult.getMsg()});
            Log.severe(ne.getLocalizedMessage());
            throw ne;
        }
    }

    /**
     * Main Executable Method
     * Node manager runs forever. 
     * @param args
     */

    public static void main(String[] args) {
        try {
            //Choose the simplest way of getting this info.
            InetAddress localInet = InetAddress.getLocalHost();
            Node nm = new Node(localInet.getHostName(), localInet);
            // Binding comes before restore, so a CMS can deploy while restore runs; restore checks
            // the map to detect this.
            Security.bind("GWLMNodeManager", nm, new NodePort());
            nm.restore();
        } catch (Throwable e) {
            Log.severe(Utils.getMessageText(MessageKey.AGT_RUN_ERR, null));
            Log.log(Level.SEVERE, e);
            // Any start-up failure ends the process with status 1.
            System.exit(1); // make sure we are dead!
        }
    }

}
