/*
 * Runs the VSERepositoryManager made by VSEFactory against RMI objects bound under
 * "GWLMConfigManager" and "GWLMDeployedConfigMgr" on a port chosen when the class loads. setUp
 * binds a fresh in-memory store and a DeployedConfigMgrImpl lock before creating the repository,
 * and tearDown unbinds and unexports both so the next test can bind the same names again. seed
 * stores a snapshot of workloads and SRDs, and srd builds a managed SRD linked to one workload.
 * The tests check which workloads may be deleted and how SRD states are reported per workload.
 */
package com.hp.gwlm.vse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DeployedConfigMgrImpl;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.ConfigManager;
import com.hp.gwlm.storage.utils.ConfigTransport;

import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * VSERepositoryManagerImpl's rules over the real ConfigMediator and the server's real lock
 * (DeployedConfigMgrImpl), bound in this process on a free port. The stored configuration is
 * kept in memory by a small ConfigManager, which holds the last snapshot stored.
 */
public class VSERepositoryManagerImplTest {

    /**
     * The port is fixed once per class because the static block below and every setUp reuse it.
     */
    private static final int PORT = freePort();

    static {
        // before GwlmCmsRemoteObject loads: it reads the port once
        System.setProperty(CmsPort.KEY, Integer.toString(PORT));
    }

    static class MemoryConfigManager extends UnicastRemoteObject implements ConfigManager {
        private ConfigTransport config = new ConfigTransport();
        /**
         * The shared counter starts at 100, so the first id handed out of any kind is 101, above
         * the seeded ids.
         */
        private long lastID = 100;

        MemoryConfigManager() throws RemoteException {
            super(0);
        }

        /**
         * The whole snapshot is replaced, and the current time is returned as the store time.
         */
        public synchronized Date storeConfiguration(ConfigTransport ct) {
            config = ct;
            return new Date();
        }

        /**
         * All four id makers share one counter, so successive calls return 101, 102 and onward,
         * unique across kinds.
         */
        public synchronized long createUniqueWkldID() { return ++lastID; }
        public synchronized long createUniquePDID() { return ++lastID; }
        public synchronized long createUniqueCDID() { return ++lastID; }
        public synchronized long createUniqueRDDID() { return ++lastID; }

        // a removed object is left out of the next snapshot
        public void remove(Workload workload) { }
        public void remove(PolicyDescriptor pd) { }
        public void remove(ResourceDomainDescriptor rd) { }

        public Date getLastUpdateTime() { return new Date(); }

        /**
         * Returns the stored snapshot object itself, the one seed last stored.
         */
        public synchronized ConfigTransport getCurrentConfiguration() { return config; }
    }

    private MemoryConfigManager store;
    private DeployedConfigMgrImpl lock;
    private VSERepositoryManager repo;

    private static int freePort() {
        try {
            // Binding port 0 lets the system pick an unused port; the socket is closed so RMI can
            // use that port.
            ServerSocket s = new ServerSocket(0);
            int port = s.getLocalPort();
            s.close();
            return port;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Set again on each run because tearDown clears the property.
        System.setProperty(CmsPort.KEY, Integer.toString(PORT));
        store = new MemoryConfigManager();
        lock = new DeployedConfigMgrImpl();
        Security.bind("GWLMConfigManager", store, new CmsPort());
        Security.bind("GWLMDeployedConfigMgr", lock, new CmsPort());
        // The repository is created only after both objects are bound under the names it looks up.
        repo = VSEFactory.getFactory().create();
    }

    @After
    public void tearDown() throws Exception {
        Security.unbind("GWLMConfigManager", new CmsPort());
        Security.unbind("GWLMDeployedConfigMgr", new CmsPort());
        // Forced unexport ends the exports even with calls in progress, so the next setUp can
        // export new objects.
        UnicastRemoteObject.unexportObject(store, true);
        UnicastRemoteObject.unexportObject(lock, true);
        System.clearProperty(CmsPort.KEY);
    }

    /** Stores the workloads and SRDs as the current configuration. */
    private void seed(Workload[] wklds, ResourceDomainDescriptor[] rdds) {
        ConfigTransport ct = new ConfigTransport();
        for (int i = 0; i < wklds.length; i++)
            ct.addWorkload(wklds[i]);
        for (int i = 0; i < rdds.length; i++)
            ct.addResourceDomain(rdds[i]);
        store.storeConfiguration(ct);
    }

    /** An SRD with one pset container linked to the workload. */
    private static ResourceDomainDescriptor srd(long id, boolean deployed, long wkldID) {
        // The SRD takes id and its container id + 1, so srd(10, ...) holds container 11 and
        // srd(20, ...) container 21.
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(
            id, "srd" + id, ResourceDomainDescriptor.MANAGED_MODE, deployed, 0);
        BasicResource one = new BasicResource(1.0);
        rdd.attachContainer(new ContainerDescriptor(one, one, one, id + 1, "pset" + id, "localhost",
                                                    "pset", "1", null, true, wkldID));
        return rdd;
    }

    @Test
    public void deleteWorkloadRefusesADeployedWorkloadAndRemovesAnUndeployedOne() throws Exception {
        // Workload 1 sits in deployed SRD 10 and workload 2 in undeployed SRD 20.
        seed(new Workload[] { new Workload("web", 1), new Workload("batch", 2) },
             new ResourceDomainDescriptor[] { srd(10, true, 1), srd(20, false, 2) });

        try {
            // The deployed workload must be refused with a VSERepositoryException keyed
            // VSE_DELETE_WKLD.
            repo.deleteWorkload(repo.findWorkloadByID(1));
            fail("a deployed workload was deleted");
        } catch (VSERepositoryException e) {
            assertSame(MessageKey.VSE_DELETE_WKLD, e.getKey());
        }
        repo.deleteWorkload(repo.findWorkloadByID(2));

        // The refused delete left workload 1 in place, while the undeployed workload 2 is gone.
        assertNotNull(repo.findWorkloadByID(1));
        assertNull(repo.findWorkloadByID(2));
    }

    @Test
    public void findSRDStateForWkldGivesTheStateOfEachSRDHoldingTheWorkload() throws Exception {
        // Workload 1 is in both SRDs, the first deployed and the second not, and the states are
        // expected in that order; workload 2 is in neither, which yields an empty array.
        seed(new Workload[] { new Workload("web", 1), new Workload("batch", 2) },
             new ResourceDomainDescriptor[] { srd(10, true, 1), srd(20, false, 1) });

        assertArrayEquals(new String[] { ResourceDomainDescriptor.DEPLOYED_STATUS,
                                         ResourceDomainDescriptor.UNDEPLOYED_STATUS },
                          repo.findSRDStateForWkld(1));
        assertEquals(0, repo.findSRDStateForWkld(2).length);
    }
}
