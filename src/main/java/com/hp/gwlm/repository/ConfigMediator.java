package com.hp.gwlm.repository;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DeployedConfigMgr;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DeployResult;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.ConfigManager;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.util.Log;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Purpose: The configuration repository as one static API for the command line, the SRD
 * editor, the VSE API and the management server.
 * <p>
 * The stored configuration is the newest snapshot of the management server's ConfigManager: all
 * workloads, policies and SRDs. Changes are made in an edit session: createEditSession takes the
 * configuration lock and a working copy of the configuration, the writes change the working
 * copy, removeEditSession stores it as a new snapshot and releases the lock, and
 * discardEditSession drops it. While a session is open, the reads of this process see its
 * working copy. Deploy and undeploy change the agents at once, so they store at once too.
 * <p>
 * The lock is the one the management server's DeployedConfigMgr keeps (acquireLock and
 * releaseLock), which agents take as well when they restore an SRD, so every process that edits
 * excludes the others.
 */
public final class ConfigMediator {

    /** The RMI name of the server object that keeps the configuration lock. */
    private static final String LOCK_NAME = "GWLMDeployedConfigMgr";

    /** The edit session of this process, null when none is open. */
    private static volatile Session session;

    private ConfigMediator() {
    }

    /** A configuration: workloads, policies and SRDs by id (Long), in the order read. */
    private static class Config {
        /**
         * LinkedHashMap keeps the repository's order for lists and for commit. A replaced entry
         * keeps its position and a new one goes last.
         */
        final Map wklds = new LinkedHashMap();
        final Map pds = new LinkedHashMap();
        final Map rdds = new LinkedHashMap();

        Config(ConfigTransport ct) {
            // A null transport gives an empty configuration.
            if (ct == null)
                return;
            Workload[] w = ct.getAllWorkloads();
            for (int i = 0; i < w.length; i++)
                wklds.put(new Long(w[i].getID()), w[i]);
            PolicyDescriptor[] p = ct.getAllPolicies();
            for (int i = 0; i < p.length; i++)
                pds.put(new Long(p[i].getID()), p[i]);
            ResourceDomainDescriptor[] r = ct.getAllResourceDomains();
            for (int i = 0; i < r.length; i++)
                rdds.put(new Long(r[i].getID()), r[i]);
        }
    }

    /** An edit session: its working copy, the workloads to remove and the warnings gathered. */
    private static class Session extends Config {
        final long sid;
        final String name;
        /**
         * The removed workloads are kept so commit can delete them from the store. Leaving them
         * out of the snapshot alone does not delete them.
         */
        final List removed = new ArrayList();
        final List warnings = new ArrayList();
        /**
         * commit stores nothing while this is false.
         */
        boolean changed;

        Session(long sid, String name, ConfigTransport ct) {
            super(ct);
            this.sid = sid;
            this.name = name;
        }
    }

    /* ===================== reads ===================== */

    public static ResourceDomainDescriptor[] listRDDs() throws ConfigException {
        // Without an open session every read fetches the stored configuration again.
        return ResourceDomainDescriptor.toArray(view().rdds.values());
    }

    /** @return the SRD of that name, null if there is none */
    public static ResourceDomainDescriptor getRDD(String name) throws ConfigException {
        return (ResourceDomainDescriptor) byName(view().rdds, name);
    }

    /** @return the SRDs with a container linked to the workload, never null */
    public static ResourceDomainDescriptor[] getRDDs(Workload w) throws ConfigException {
        List l = new ArrayList();
        for (Iterator it = view().rdds.values().iterator(); it.hasNext();) {
            ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
            if (rdd.hasWorkload(w))
                l.add(rdd);
        }
        return ResourceDomainDescriptor.toArray(l);
    }

    public static Workload[] listWklds() throws ConfigException {
        return Workload.toArray(view().wklds.values());
    }

    /** @return the workload of that name, null if there is none */
    public static Workload getWkld(String name) throws ConfigException {
        return (Workload) byName(view().wklds, name);
    }

    /** @return the workload of that id, null if there is none */
    public static Workload getWkld(long id) throws ConfigException {
        return (Workload) view().wklds.get(new Long(id));
    }

    /** @return the workloads that use the policy */
    public static Workload[] getWklds(PolicyDescriptor pd) throws ConfigException {
        List l = new ArrayList();
        for (Iterator it = view().wklds.values().iterator(); it.hasNext();) {
            Workload w = (Workload) it.next();
            PolicyDescriptor[] pds = w.getPolicyDescriptors();
            for (int i = 0; i < pds.length; i++)
                if (pds[i].getID() == pd.getID()) {
                    l.add(w);
                    break;
                }
        }
        return Workload.toArray(l);
    }

    /** @return the workloads of the host (its whole OS, OTHER and VM guest workloads) */
    public static Workload[] getWklds(String host) throws ConfigException {
        List l = new ArrayList();
        for (Iterator it = view().wklds.values().iterator(); it.hasNext();) {
            Workload w = (Workload) it.next();
            // Host names are compared case-insensitively.
            if (w.getHostname().equalsIgnoreCase(host))
                l.add(w);
        }
        return Workload.toArray(l);
    }

    public static PolicyDescriptor[] listPDs() throws ConfigException {
        return PolicyDescriptor.toArray(view().pds.values());
    }

    /** @return the policy of that name, null if there is none */
    public static PolicyDescriptor getPD(String name) throws ConfigException {
        return (PolicyDescriptor) byName(view().pds, name);
    }

    /** @return the policies of the workload, null if there is no such workload */
    public static PolicyDescriptor[] getPDforWkld(long id) throws ConfigException {
        Workload w = getWkld(id);
        return (w == null) ? null : w.getPolicyDescriptors();
    }

    /** @return the container of the workload in a deployed SRD, null if none */
    public static ContainerDescriptor getCDforWkld(long id) throws ConfigException {
        // A placeholder workload carrying only the id is the lookup key.
        Workload key = new Workload("", id);
        ResourceDomainDescriptor rdd = deployedRDD(view(), key);
        return (rdd == null) ? null : rdd.getCDs(key)[0];
    }

    /** @return true if a deployed SRD has a container linked to the workload */
    public static boolean isWorkloadDeployed(Workload w) throws ConfigException {
        return deployedRDD(view(), w) != null;
    }

    /** @return the stored SRDs of the family of cd, see the two-argument form */
    public static ResourceDomainDescriptor[] findFamilyRDD(ContainerDescriptor cd)
        throws ConfigException {
        return findFamilyRDD(listRDDs(), cd);
    }

    /**
     * @return the SRDs among rdds that have a sibling of cd (the same type under the same
     *         parent), i.e. that share its partitions with it; an SRD holding cd itself counts
     */
    public static ResourceDomainDescriptor[] findFamilyRDD(ResourceDomainDescriptor[] rdds,
                                                           ContainerDescriptor cd) {
        List family = new ArrayList();
        // The break lists an SRD once even if several of its containers match.
        for (int i = 0; i < rdds.length; i++) {
            ContainerDescriptor[] cds = rdds[i].getContainerDescriptors();
            for (int j = 0; j < cds.length; j++)
                if (cds[j].isSiblingOf(cd)) {
                    family.add(rdds[i]);
                    break;
                }
        }
        return ResourceDomainDescriptor.toArray(family);
    }

    /* ===================== edit sessions ===================== */

    /**
     * Takes the configuration lock and opens an edit session on a working copy.
     *
     * @return the session id (greater than 0)
     * @throws ConfigLockException when another party holds the lock
     */
    public static synchronized long createEditSession(String name) throws ConfigException {
        // synchronized keeps two threads of this process from opening sessions at once. The server
        // lock excludes other processes.
        long sid;
        try {
            sid = lock().acquireLock(InetAddress.getLocalHost());
        } catch (Exception e) {
            // error() passes a ConfigException, and so a ConfigLockException, through unchanged
            // and wraps anything else.
            throw error(e);
        }
        try {
            // The working copy is read after the lock is taken, so no other editor can change the
            // store between the read and the commit.
            session = new Session(sid, name, current());
        } catch (ConfigException ce) {
            // If the copy cannot be read, the lock is released so a failed open leaves nothing
            // held.
            release(sid);
            throw ce;
        }
        Log.fine("Edit session " + sid + " opened: " + name);
        return sid;
    }

    /**
     * Commits the session: stores the working copy and releases the lock.
     *
     * @return the warnings gathered in the session (deploys, redeploys)
     */
    public static String[] removeEditSession(long sid) throws ConfigException {
        Session s = session(sid);
        // The session is closed and the lock released even when commit fails. Unstored changes are
        // then lost.
        try {
            commit(s);
        } finally {
            session = null;
            release(sid);
        }
        Log.fine("Edit session " + sid + " committed: " + s.name);
        // Warnings are returned only when the commit succeeds.
        return (String[]) s.warnings.toArray(new String[s.warnings.size()]);
    }

    /** Drops the working copy and releases the lock. */
    public static void discardEditSession(long sid) throws ConfigException {
        Session s = session(sid);
        // The session is cleared before the release, so it is closed here even if the release
        // fails.
        session = null;
        release(sid);
        Log.fine("Edit session " + sid + " discarded: " + s.name);
    }

    /* ===================== writes (in the working copy) ===================== */

    /** Stores a new SRD; it and its new containers get their ids. */
    public static void saveAs(ResourceDomainDescriptor rdd, long sid) throws ConfigException {
        Session s = session(sid);
        // The name is checked before an id is taken, so a name clash uses no id.
        checkName(s.rdds, rdd.getName(), rdd.getID());
        try {
            // Only a negative id counts as new. A non-negative id is kept, so its entry is
            // replaced.
            if (rdd.getID() < 0)
                rdd.assignID(store().createUniqueRDDID());
        } catch (Exception e) {
            throw error(e);
        }
        assignCdIds(rdd);
        put(s, s.rdds, rdd.getID(), rdd);
    }

    /** Replaces a stored SRD; its new containers get their ids. */
    public static void save(ResourceDomainDescriptor rdd, long sid) throws ConfigException {
        Session s = session(sid);
        // This must be stored already; an unknown id fails and reports the name.
        stored(s.rdds, rdd.getID(), rdd.getName());
        checkName(s.rdds, rdd.getName(), rdd.getID());
        assignCdIds(rdd);
        put(s, s.rdds, rdd.getID(), rdd);
    }

    /** Renames the stored SRD of rdd's id, and rdd. */
    public static void rename(ResourceDomainDescriptor rdd, String name, long sid)
        throws ConfigException {
        Session s = session(sid);
        ResourceDomainDescriptor old =
            (ResourceDomainDescriptor) stored(s.rdds, rdd.getID(), rdd.getName());
        checkName(s.rdds, name, rdd.getID());
        // Both the stored object and the caller's are renamed so they agree even when they are
        // different objects. The map entry stays in place, so changed is set directly.
        old.rename(name);
        rdd.rename(name);
        s.changed = true;
    }

    /** Stores a new workload; a workload without a real id (negative) gets one. */
    public static void saveAs(Workload w, long sid) throws ConfigException {
        Session s = session(sid);
        checkName(s.wklds, w.getName(), w.getID());
        try {
            if (w.getID() < 0)
                w.assignID(store().createUniqueWkldID());
        } catch (Exception e) {
            throw error(e);
        }
        putWkld(s, w);
    }

    /** Replaces a stored workload. */
    public static void saveOnly(Workload w, long sid) throws ConfigException {
        Session s = session(sid);
        stored(s.wklds, w.getID(), w.getName());
        checkName(s.wklds, w.getName(), w.getID());
        putWkld(s, w);
    }

    /** Renames w and stores it in place of the stored workload of its id. */
    public static void rename(Workload w, String name, long sid) throws ConfigException {
        Session s = session(sid);
        stored(s.wklds, w.getID(), w.getName());
        checkName(s.wklds, name, w.getID());
        w.setName(name);
        putWkld(s, w);
    }

    /** Removes the workload; the repository marks it deleted at commit. */
    public static void remove(Workload w, long sid) throws ConfigException {
        Session s = session(sid);
        // Only a workload in the working copy is queued for deletion, so removing it twice does
        // nothing. SRDs and policies that refer to it are left as they are.
        if (s.wklds.remove(new Long(w.getID())) != null) {
            s.removed.add(w);
            s.changed = true;
        }
    }

    /**
     * Saves a stored workload from the VSE API; with redeploy, a deployed SRD holding it is
     * deployed again so that its agents get the changes.
     */
    public static void saveVse(Workload w, long sid, boolean redeploy)
        throws ConfigException, NodeException, ValidationException {
        // The workload is saved first so that the deployed-SRD lookup and the workload list see
        // the new version.
        saveOnly(w, sid);
        Session s = session(sid);
        ResourceDomainDescriptor rdd = deployedRDD(s, w);
        if (redeploy && rdd != null) {
            // Validation errors throw before the undeploy, so a rejected change leaves the SRD
            // deployed. The warnings are returned by removeEditSession.
            s.warnings.addAll(Arrays.asList(validate(rdd, workloadsOf(s, rdd))));
            // undeploy and deploy each store at once. If deploy fails after undeploy, the SRD
            // stays stored as undeployed.
            undeploy(rdd, sid);
            deploy(rdd, sid);
        }
    }

    /**
     * Saves a new workload from the VSE API. It is in no SRD yet, so there is nothing to
     * redeploy.
     */
    public static void saveVseCLI(Workload w, long sid, boolean redeploy)
        throws ConfigException, NodeException, ValidationException {
        // redeploy is not used, since a new workload belongs to no SRD.
        saveAs(w, sid);
    }

    /* ===================== deploy ===================== */

    /**
     * Deploys the SRD with its workloads through the agent of its first host, which assembles
     * the agents of the other hosts; then stores it marked deployed.
     */
    public static void deploy(ResourceDomainDescriptor rdd, long sid)
        throws ConfigException, NodeException, ValidationException {
        Session s = session(sid);
        // The first host's agent does the deploy. An SRD without hosts fails here on nodes[0].
        NodeMgr[] nodes = new NodeMgrs(rdd.getAllHosts()).getNodeMgrs();
        DeployResult res;
        try {
            res = nodes[0].deploy(rdd, workloadsOf(s, rdd));
        } catch (RemoteException e) {
            throw new NodeException(MessageKey.DEPLOY_FAILURE, new Object[] { rdd.getName() }, e);
        }
        // The agent may return null warnings.
        if (res.getWarnings() != null)
            s.warnings.addAll(Arrays.asList(res.getWarnings()));
        // The SRD is marked deployed only after the agent accepted it. A RemoteException leaves
        // both the SRD and the store as they were.
        rdd.markAsDeployed();
        // This commits the whole working copy, so every pending edit of the session is stored
        // along with the deploy.
        storeAtOnce(s, rdd);
    }

    /**
     * Undeploys the SRD through the agent of its first host (every agent must be reachable);
     * then stores it marked undeployed.
     */
    public static void undeploy(ResourceDomainDescriptor rdd, long sid)
        throws ConfigException, NodeException {
        Session s = session(sid);
        try {
            new NodeMgrs(rdd.getAllHosts()).getNodeMgrs()[0].unDeploy(rdd, false);
        } catch (RemoteException e) {
            throw new NodeException(e);
        }
        rdd.markAsUndeployed();
        storeAtOnce(s, rdd);
    }

    /**
     * Undeploys the SRD on every agent that can be reached, ignoring all errors; then stores it
     * marked undeployed.
     */
    public static void forceUndeploy(ResourceDomainDescriptor rdd, long sid)
        throws ConfigException, NodeException {
        Session s = session(sid);
        NodeMgr[] nodes = new NodeMgrs(rdd.getAllHosts(), false).getNodeMgrs();
        // Each agent is tried separately, so one failure does not stop the others.
        for (int i = 0; i < nodes.length; i++)
            try {
                nodes[i].unDeploy(rdd, false);
            } catch (Exception e) {
                Log.log(Level.FINE, e);
            }
        // The SRD is always marked undeployed, even if every agent failed.
        rdd.markAsUndeployed();
        storeAtOnce(s, rdd);
    }

    /**
     * Runs the deploy checks (ValidateDeploy and ValidateDeployCompatibility).
     *
     * @return the warnings
     * @throws ValidationException with the errors and warnings of both, if there are errors
     */
    public static String[] validate(ResourceDomainDescriptor rdd, Workload[] wklds)
        throws ValidationException {
        List errors = new ArrayList();
        List warnings = new ArrayList();
        // Both checks always run, so the errors of both are reported together.
        try {
            warnings.addAll(new DeployCheck(rdd, wklds).warningList());
        } catch (ValidationException ve) {
            errors.addAll(Arrays.asList(ve.getErrors()));
            warnings.addAll(Arrays.asList(ve.getWarnings()));
        }
        try {
            // The object is built only for the checks its constructor makes. Its warnings on
            // success are not collected.
            new ValidateDeployCompatibility(rdd, wklds);
        } catch (ValidationException ve) {
            errors.addAll(Arrays.asList(ve.getErrors()));
            warnings.addAll(Arrays.asList(ve.getWarnings()));
        }
        if (!errors.isEmpty())
            throw new ValidationException(errors, warnings);
        return (String[]) warnings.toArray(new String[warnings.size()]);
    }

    /** ValidateDeploy, whose warnings are read here. */
    private static class DeployCheck extends ValidateDeploy {
        /**
         * This subclass exists only to read the warnings field ValidateDeploy fills.
         */
        DeployCheck(ResourceDomainDescriptor rdd, Workload[] wklds) throws ValidationException {
            super(rdd, wklds);
        }

        List warningList() {
            return warnings;
        }
    }

    /* ===================== helpers ===================== */

    /** The working copy of the open session, else the stored configuration. */
    private static Config view() throws ConfigException {
        // The volatile field is read once so that a session closing meanwhile cannot yield null
        // halfway.
        Session s = session;
        return (s != null) ? s : new Config(current());
    }

    private static ConfigTransport current() throws ConfigException {
        try {
            return store().getCurrentConfiguration();
        } catch (Exception e) {
            throw error(e);
        }
    }

    private static ConfigManager store() throws StorageException {
        return ConfigManagerFactory.create(true);
    }

    private static DeployedConfigMgr lock() throws Exception {
        // The lock server is looked up on the local host on every call.
        return (DeployedConfigMgr) Security.lookup("localhost", LOCK_NAME, new CmsPort());
    }

    private static void release(long sid) throws ConfigException {
        try {
            lock().releaseLock(sid);
        } catch (Exception e) {
            throw error(e);
        }
    }

    private static ConfigException error(Exception e) {
        if (e instanceof ConfigException)
            return (ConfigException) e;
        return new ConfigException(MessageKey.REPOSITORY_ERROR, new Object[] { e.getMessage() }, e);
    }

    /** @return the open session, if sid is its id */
    private static Session session(long sid) throws ConfigException {
        Session s = session;
        // Any sid other than the open session's is refused, so a stale id cannot write or close.
        if (s == null || s.sid != sid)
            throw new ConfigException(MessageKey.REPOSITORY_LOCK_SESSION,
                                      new Object[] { new Long(sid) });
        return s;
    }

    /** Stores the working copy as a new snapshot, after removing what the session removed. */
    private static void commit(Session s) throws ConfigException {
        // An unchanged session stores no snapshot.
        if (!s.changed)
            return;
        try {
            ConfigManager cm = store();
            // Removals go first. The list is cleared right after, so a later commit in the same
            // session does not delete them again.
            for (Iterator it = s.removed.iterator(); it.hasNext();)
                cm.remove((Workload) it.next());
            s.removed.clear();
            // The snapshot holds the whole working copy, not only the changes.
            ConfigTransport ct = new ConfigTransport();
            for (Iterator it = s.wklds.values().iterator(); it.hasNext();)
                ct.addWorkload((Workload) it.next());
            for (Iterator it = s.pds.values().iterator(); it.hasNext();)
                ct.addPolicy((PolicyDescriptor) it.next());
            for (Iterator it = s.rdds.values().iterator(); it.hasNext();)
                ct.addResourceDomain((ResourceDomainDescriptor) it.next());
            cm.storeConfiguration(ct);
            // changed is reset only after a successful store, so the next commit retries a failed
            // one.
            s.changed = false;
        } catch (Exception e) {
            throw error(e);
        }
    }

    /** Puts the SRD, whose state the agents have just changed, and stores at once. */
    private static void storeAtOnce(Session s, ResourceDomainDescriptor rdd) throws ConfigException {
        put(s, s.rdds, rdd.getID(), rdd);
        commit(s);
    }

    private static void put(Session s, Map m, long id, Object o) {
        m.put(new Long(id), o);
        s.changed = true;
    }

    /** Puts the workload, and its policies the working copy lacks. */
    private static void putWkld(Session s, Workload w) {
        PolicyDescriptor[] pds = w.getPolicyDescriptors();
        for (int i = 0; i < pds.length; i++)
            if (!s.pds.containsKey(new Long(pds[i].getID())))
                s.pds.put(new Long(pds[i].getID()), pds[i]);
        put(s, s.wklds, w.getID(), w);
    }

    /** Gives the containers that still have a temporary (negative) id a real one. */
    private static void assignCdIds(ResourceDomainDescriptor rdd) throws ConfigException {
        // The containers are reattached in finally, so the SRD keeps them even if id creation
        // fails partway. Ids already assigned stay assigned.
        ContainerDescriptor[] cds = rdd.detachContainers();
        try {
            for (int i = 0; i < cds.length; i++)
                if (cds[i].getID() < 0)
                    cds[i].assignID(store().createUniqueCDID());
        } catch (Exception e) {
            throw error(e);
        } finally {
            rdd.attachContainers(cds);
        }
    }

    /** @return the stored object of that id; REPOSITORY_NAME_NOT_FOUND if there is none */
    private static Object stored(Map m, long id, String name) throws ConfigException {
        Object o = m.get(new Long(id));
        if (o == null)
            throw new ConfigException(MessageKey.REPOSITORY_NAME_NOT_FOUND, new Object[] { name });
        return o;
    }

    /** REPOSITORY_NAME_EXISTS if an object other than the one of that id has the name. */
    private static void checkName(Map m, String name, long id) throws ConfigException {
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // A match on the same id is allowed, so an object can be saved under its own name.
            // Names are compared case-sensitively, and a null name throws.
            if (name.equals(nameOf(e.getValue())) && ((Long) e.getKey()).longValue() != id)
                throw new ConfigException(MessageKey.REPOSITORY_NAME_EXISTS, new Object[] { name });
        }
    }

    private static Object byName(Map m, String name) {
        for (Iterator it = m.values().iterator(); it.hasNext();) {
            Object o = it.next();
            if (name.equals(nameOf(o)))
                return o;
        }
        return null;
    }

    private static String nameOf(Object o) {
        if (o instanceof Workload)
            return ((Workload) o).getName();
        if (o instanceof PolicyDescriptor)
            return ((PolicyDescriptor) o).getName();
        // Anything that is neither a workload nor a policy is cast to an SRD, so other types fail
        // the cast.
        return ((ResourceDomainDescriptor) o).getName();
    }

    /** @return the deployed SRD with a container linked to w, null if none */
    private static ResourceDomainDescriptor deployedRDD(Config c, Workload w) {
        for (Iterator it = c.rdds.values().iterator(); it.hasNext();) {
            ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) it.next();
            // The first match in map order is returned.
            if (rdd.isDeployed() && rdd.hasWorkload(w))
                return rdd;
        }
        return null;
    }

    /** @return the workloads of the working copy linked to the SRD's containers */
    private static Workload[] workloadsOf(Config c, ResourceDomainDescriptor rdd) {
        // The LinkedHashSet keeps a workload linked to several containers only once, in
        // first-container order. Containers whose workload is not in the working copy are skipped.
        Set set = new LinkedHashSet();
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i = 0; i < cds.length; i++) {
            Object w = c.wklds.get(new Long(cds[i].getWkldID()));
            if (w != null)
                set.add(w);
        }
        return Workload.toArray(set);
    }
}
