/*
 * Runs DataManager end to end against PostgreSQL on localhost:5432, database gwlm, user gwlm.
 * Class setup recreates the test schema and points the database URL property at it. It also picks
 * a free port for CmsPort, makes temporary etc and var directories, and starts one DataManager
 * that every test shares. The first configuration and its dates are recorded before any test
 * stores anything. Because the schema and the manager are shared, each test draws fresh ids, so
 * its rows stay apart from the others. Teardown shuts the manager down, unexports it and drops the
 * schema.
 */
package com.hp.gwlm.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOVersion;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.PropertyManager;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DataManager over the local PostgreSQL, as the server starts it, in a schema of its own
 * (gwlm_test_dm) so the default schema is left alone. Reads after a store clear the DAO caches
 * first (resetLastUpdateTime), so what is checked comes back from the database.
 */
public class DataManagerTest {

    /**
     * Used as it is by sql() for administrative statements, and with currentSchema appended as the
     * DataManager's URL.
     */
    private static final String BASE_URL = "jdbc:postgresql://localhost:5432/gwlm";
    private static final String SCHEMA = "gwlm_test_dm";

    // indexes of the fixture's ids
    private static final int W1 = 0, W2 = 1, PD = 2, RD = 3, C1 = 4, C2 = 5;

    /**
     * Shared by every test, so state stored by one test stays visible to the others.
     */
    private static DataManager dm;
    /**
     * Captured straight after startup, so these describe a newly created database that holds only
     * the default policies.
     */
    private static ConfigTransport firstConfig;
    private static long[] firstDates;

    @BeforeClass
    public static void startDataManager() throws Exception {
        // Dropping first removes what an aborted run left behind, so startup finds no schema and
        // writes the defaults anew.
        sql("drop schema if exists " + SCHEMA + " cascade; create schema " + SCHEMA);
        // Set before the DataManager is built so that its startup uses the test schema.
        System.setProperty(PropertyManager.DB_URL_KEY, BASE_URL + "?currentSchema=" + SCHEMA);
        // Port 0 lets the system choose a free port; the socket is closed again so the DataManager
        // can bind that port.
        ServerSocket s = new ServerSocket(0);
        System.setProperty(CmsPort.KEY, Integer.toString(s.getLocalPort()));
        s.close();
        File etc = Files.createTempDirectory("gwlm-etc").toFile();
        new File(etc, "conf").mkdir();
        System.setProperty("com.hp.gwlm.etc", etc.getPath());
        System.setProperty("com.hp.gwlm.var", Files.createTempDirectory("gwlm-var").toString());

        dm = new DataManager();
        dm.startup();
        // the state a new database starts with
        firstConfig = dm.getCurrentConfiguration();
        firstDates = dm.getConfigDates();
    }

    @AfterClass
    public static void stopDataManager() throws Exception {
        // dm stays null when setup failed before the DataManager was built.
        if (dm != null) {
            dm.shutdown();
            // Unexporting with force releases the remote object even if calls are in progress.
            UnicastRemoteObject.unexportObject(dm, true);
        }
        sql("drop schema if exists " + SCHEMA + " cascade");
    }

    private static void sql(String text) throws Exception {
        // The connection is in autocommit mode, as JDBC connections start, so each statement takes
        // effect at once.
        Connection con = DriverManager.getConnection(BASE_URL, "gwlm", "gwlm");
        try {
            Statement st = con.createStatement();
            st.execute(text);
            st.close();
        } finally {
            con.close();
        }
    }

    /**
     * The order matches the W1 to C2 indexes.
     */
    private static long[] newIDs() throws Exception {
        return new long[] { dm.createUniqueWkldID(), dm.createUniqueWkldID(),
                            dm.createUniquePDID(), dm.createUniqueRDDID(),
                            dm.createUniqueCDID(), dm.createUniqueCDID() };
    }

    /**
     * Workload 1 (named name) with a policy of its own, workload 2 with the default policy 5,
     * and a deployed SRD with one pset for each.
     */
    private static ConfigTransport config(long[] id, String name) {
        // Its target reads back as 2.0 CPU in storedConfigurationIsTheCurrentOne.
        PolicyDescriptor own = new PolicyDescriptor(id[PD], "fixed2", "Fixed", "", "",
                                                    Integer.valueOf(1), null, new BasicResource(2),
                                                    null, null, new BasicResource(2), null, 0);
        // Policy 5 is one of the defaults that createSchema stored.
        PolicyDescriptor dflt = firstConfig.getPolicy(5);
        Workload w1 = new Workload(name, id[W1]);
        w1.attachPolicy(own);
        Workload w2 = new Workload("other", id[W2]);
        w2.attachPolicy(dflt);
        ResourceDomainDescriptor rd = new ResourceDomainDescriptor(
            id[RD], "srd", ResourceDomainDescriptor.MANAGED_MODE, true, 0);
        rd.attachContainer(pset(id[C1], id[W1]));
        rd.attachContainer(pset(id[C2], id[W2]));

        // The default policy is added as well, so the stored configuration carries it; the
        // truncation test checks it is still there.
        ConfigTransport ct = new ConfigTransport();
        ct.addPolicy(own);
        ct.addPolicy(dflt);
        ct.addWorkload(w1);
        ct.addWorkload(w2);
        ct.addResourceDomain(rd);
        return ct;
    }

    /**
     * The last argument binds the pset to its workload, which the tests read back through
     * getWkldID.
     */
    private static ContainerDescriptor pset(long id, long wkldID) {
        return new ContainerDescriptor(new BasicResource(1), new BasicResource(4),
                                       new BasicResource(2), id, "pset" + id, "localhost",
                                       ContainerTypes.PSET, Long.toString(id), null, true, wkldID);
    }

    /**
     * The returned date is the configuration's timestamp, and the tests use it to fetch that
     * configuration again.
     */
    private static Date store(long[] id, String name) throws Exception {
        Date d = dm.storeConfiguration(config(id, name));
        dm.resetLastUpdateTime();
        return d;
    }

    /**
     * Sorting makes the result independent of the order returned; the expected array lists C1
     * before C2, so it relies on the id drawn first being the smaller.
     */
    private static long[] ids(ContainerDescriptor[] cds) {
        long[] ids = new long[cds.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = cds[i].getID();
        Arrays.sort(ids);
        return ids;
    }

    private static boolean contains(long[] values, long v) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == v)
                return true;
        return false;
    }

    // configurations

    @Test
    public void storedConfigurationIsTheCurrentOne() throws Exception {
        // Fresh ids keep this configuration apart from the ones other tests store.
        long[] id = newIDs();
        Date stored = store(id, "web");

        ConfigTransport ct = dm.getCurrentConfiguration();
        // The date returned by the store must equal the current configuration's date to the
        // millisecond.
        assertEquals(stored.getTime(), ct.getDate());
        Workload w1 = ct.getWorkload(id[W1]);
        assertEquals("web", w1.getName());
        assertEquals(1, w1.getPolicyDescriptors().length);
        assertEquals(id[PD], w1.getPolicyDescriptors()[0].getID());
        // Workload 2 keeps the shared default policy, id 5, instead of a copy.
        assertEquals(5, ct.getWorkload(id[W2]).getPolicyDescriptors()[0].getID());
        ResourceDomainDescriptor rd = ct.getResourceDomain(id[RD]);
        assertTrue(rd.isDeployed());
        assertArrayEquals(new long[] { id[C1], id[C2] }, ids(rd.getContainerDescriptors()));
        assertEquals(id[W1], ct.getContainer(id[C1]).getWkldID());
        assertEquals(id[W2], ct.getContainer(id[C2]).getWkldID());
        assertEquals(2.0, ct.getPolicy(id[PD]).getTarget().get("CPU"), 0.0);
    }

    @Test
    public void configurationAtADateIsTheNewestAtOrBeforeIt() throws Exception {
        long[] id = newIDs();
        Date first = store(id, "before");
        Date second = store(id, "after");

        assertEquals("before", dm.getConfiguration(first).getWorkload(id[W1]).getName());
        // One minute after the second store, the second configuration is still the newest at or
        // before the date.
        ConfigTransport later = dm.getConfiguration(new Date(second.getTime() + 60000));
        assertEquals(second.getTime(), later.getDate());
        assertEquals("after", later.getWorkload(id[W1]).getName());
        // One millisecond before the first store, an older configuration is in effect, and it
        // lacks this workload.
        assertNull(dm.getConfiguration(new Date(first.getTime() - 1)).getWorkload(id[W1]));
    }

    @Test
    public void configHistoryHoldsEachSnapshotOfTheWorkloadAlone() throws Exception {
        long[] id = newIDs();
        Date first = store(id, "v1");
        Date second = store(id, "v2");

        // Although each snapshot also stored workload 2, the history of workload 1 holds only that
        // workload, with its resource domain, in date order.
        ConfigTransport[] history = dm.getConfigHistory(id[W1]);
        assertEquals(2, history.length);
        assertEquals(first.getTime(), history[0].getDate());
        assertEquals(second.getTime(), history[1].getDate());
        assertEquals("v1", history[0].getWorkload(id[W1]).getName());
        assertEquals("v2", history[1].getWorkload(id[W1]).getName());
        assertEquals(1, history[1].getAllWorkloads().length);
        assertNotNull(history[1].getResourceDomain(id[RD]));
    }

    @Test
    public void defaultPoliciesAreInTheFirstConfiguration() throws Exception {
        // A new database has exactly one configuration date, that of the default policies, and no
        // workloads.
        assertEquals(1, firstDates.length);
        assertEquals(firstDates[0], firstConfig.getDate());
        assertEquals("Utilization", firstConfig.getPolicy(5).getType());
        assertEquals("OwnBorrow", firstConfig.getPolicy(13).getType());
        assertEquals(0, firstConfig.getAllWorkloads().length);
    }

    // samples

    private static SampleTransport sample(long wkld, long rd, long start, long end, double util) {
        return new SampleTransport(wkld, rd, 1, 5, new DateRange(start, end), new BasicResource(1),
                                   new BasicResource(util), new BasicResource(2),
                                   new BasicResource(1), new BasicResource(util),
                                   new BasicResource(1));
    }

    private static long[] starts(SampleTransport[] sts) {
        long[] starts = new long[sts.length];
        for (int i = 0; i < starts.length; i++)
            starts[i] = sts[i].getRange().getStartDate().getTime();
        return starts;
    }

    @Test
    public void samplesComeBackByWorkloadAndBySrdWithinTheRange() throws Exception {
        // A fresh workload id keeps other tests' samples out of these results.
        long wk = dm.createUniqueWkldID();
        long t = System.currentTimeMillis();
        dm.storeHistory(sample(wk, 1, t, t + 10, 0.5));
        dm.storeHistory(sample(wk, 2, t + 10, t + 20, 0.7));
        dm.storeHistory(sample(wk, 1, t + 100, t + 110, 0.9));

        // The range t to t+20 takes the samples starting at t and t+10 and excludes the one at
        // t+100.
        SampleTransport[] all = dm.getWorkloadHistory(wk, new DateRange(t, t + 20));
        assertArrayEquals(new long[] { t, t + 10 }, starts(all));
        assertEquals(0.7, all[1].getUtilization().get("CPU"), 0.0);
        assertEquals(2, all[1].getRDID());
        // Filtering on SRD 1 over a wider range gives t and t+100 and drops the t+10 sample of SRD
        // 2.
        SampleTransport[] srd1 = dm.getWorkloadHistory(wk, 1, new DateRange(t, t + 200));
        assertArrayEquals(new long[] { t, t + 100 }, starts(srd1));
    }

    @Test
    public void anOverlappingSampleReplacesTheOlderOne() throws Exception {
        long wk = dm.createUniqueWkldID();
        long t = System.currentTimeMillis();
        dm.storeHistory(sample(wk, 1, t - 10, t, 0.1));
        dm.storeHistory(sample(wk, 1, t, t + 10, 0.2));
        // This sample, t+5 to t+15, overlaps the t to t+10 one and replaces it; the t-10 to t
        // sample only touches it at t.
        dm.storeHistory(sample(wk, 1, t + 5, t + 15, 0.3));

        SampleTransport[] sts = dm.getWorkloadHistory(wk, new DateRange(t - 10, t + 15));
        // the adjacent sample stays
        assertArrayEquals(new long[] { t - 10, t + 5 }, starts(sts));
        assertEquals(0.3, sts[1].getUtilization().get("CPU"), 0.0);
    }

    // truncation

    @Test
    public void truncateHistoryDropsOlderSamplesAndKeepsTheRest() throws Exception {
        long wk = dm.createUniqueWkldID();
        long t = System.currentTimeMillis();
        dm.storeHistory(sample(wk, 1, t, t + 10, 0.5));
        dm.storeHistory(sample(wk, 1, t + 10, t + 20, 0.5));

        // The sample from t to t+10 lies wholly before the cut at t+15 and goes; the one from t+10
        // to t+20 reaches past the cut and stays.
        dm.truncateHistory(new Date(t + 15));
        assertArrayEquals(new long[] { t + 10 },
                          starts(dm.getWorkloadHistory(wk, new DateRange(t, t + 20))));
    }

    @Test
    public void truncateConfigsDropsOlderConfigurationsAndKeepsTheOneInEffect() throws Exception {
        long[] id = newIDs();
        Date a = store(id, "a");
        Date b = store(id, "b");
        Date c = store(id, "c");

        // b is the configuration in effect at the cut, so it stays
        dm.truncateConfigs(new Date(c.getTime() - 1));
        // truncateConfigs bypasses store(), so the caches are reset here before reading.
        dm.resetLastUpdateTime();
        long[] dates = dm.getConfigDates();
        assertTrue(!contains(dates, a.getTime()) && contains(dates, b.getTime())
                   && contains(dates, c.getTime()));
        // Everything older than b is gone, the default configuration included, so nothing is in
        // effect at a.
        assertNull(dm.getConfiguration(a));
        ConfigTransport kept = dm.getConfiguration(b);
        assertEquals("b", kept.getWorkload(id[W1]).getName());
        assertNotNull(kept.getPolicy(5));
        assertEquals(2, kept.getResourceDomain(id[RD]).getContainerDescriptors().length);
        assertEquals("c", dm.getCurrentConfiguration().getWorkload(id[W1]).getName());
    }

    // ids

    @Test
    public void uniqueIDsNeverRepeat() throws Exception {
        // Two rounds of draws must differ kind by kind, and within a round as well.
        long[] id = newIDs();
        long[] next = newIDs();
        for (int i = 0; i < id.length; i++)
            assertNotEquals(id[i], next[i]);
        assertNotEquals(id[W1], id[W2]);
        assertNotEquals(id[C1], id[C2]);
        // new policies never take a default policy's id
        assertNull(firstConfig.getPolicy(id[PD]));
        assertNull(firstConfig.getPolicy(next[PD]));
    }

    @Test
    public void aFailedCommitIsThrown() throws Exception {
        DAOFactory factory = DAOFactory.getFactory(DAOFactory.FACTORY_PGSQL);
        // The first statement opens a connection with autocommit off, which then stays idle in
        // transaction until commit.
        Transaction t = factory.createTransaction(false);
        factory.getVersion(t).setCurrentVersion(DAOVersion.SCHEMA_CURRENT);
        // the connection breaks before the commit
        sql("select pg_terminate_backend(pid) from pg_stat_activity where usename = current_user"
            + " and state = 'idle in transaction' and pid <> pg_backend_pid()");
        try {
            // Committing on the terminated connection fails, and PgsqlTransaction turns that
            // failure into a StorageException.
            t.commit();
            fail("a failed commit was not thrown");
        } catch (StorageException expected) {
        }
    }

    @Test
    public void aMissingDatabaseHasNoTableCount() throws Exception {
        DAODataStore store = DAOFactory.getFactory(DAOFactory.FACTORY_PGSQL).getDataStore();
        assertTrue(store.exists("gwlm"));
        // Connecting to a database that does not exist fails, so count reports -1.
        assertTrue(store.getTableCount("gwlm_no_such_database") < 0);
    }
}
