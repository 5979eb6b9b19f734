/*
 * Drives each resource control (pset, FSS, MRG, npar, vpar, OS, VM host) against the simulator and
 * checks the sizes it reports after acquire, release and destruct. Each test writes a simulator
 * configuration to a temporary file, points the simulator at it through a system property and
 * resets the simulator and the OS lock, so nothing carries over between tests. A control built
 * from a descriptor with a null native id creates its own container and writes the new id back
 * into the descriptor; destruct removes what the control created. The last test checks the
 * reference counting of WorkloadManagementLock with a stub.
 */
package com.hp.gwlm.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.platform.simulator.PlatformFss;
import com.hp.gwlm.platform.simulator.SimAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each control's resize against the simulator, and the workload management lock.
 */
public class ControlsTest {
    /**
     * The system property naming the simulator's configuration file.
     */
    private static final String PROPERTY = "com.hp.gwlm.os.sim.config";

    /** An npar with iCAP holding an OS with psets (pset 0 keeps 4 CPUs), FSS and MRGs. */
    private static final String OS_HOST =
        "<simulator>"
        + "<complex><id>C1</id><name>cplx</name></complex>"
        + "<npar><name>np0</name><id>0</id><cpumin>2</cpumin><cpumax>8</cpumax><cpus>6</cpus>"
        + "<icap>true</icap><ticap>false</ticap><ticap_seconds>0</ticap_seconds></npar>"
        + "<host type=\"os\"><name>simhost</name><cpus>6</cpus><psets>true</psets>"
        + "<fss>true</fss><mrg>true</mrg></host>"
        + "<pset id=\"1\" cpus=\"2\"><datasample useful=\"30\" total=\"100\"/></pset>"
        + "<totalshares>100</totalshares>"
        + "<fssgroup id=\"0\" shares=\"20\"/>"
        + "<fssgroup id=\"1\" shares=\"70\"><datasample useful=\"50\" total=\"100\"/></fssgroup>"
        + "<memory>1g</memory><mrg id=\"0\" size=\"512m\"/>"
        + "</simulator>";

    /**
     * A vpar with 4 CPUs, a minimum of 1 and a maximum of 6.
     */
    private static final String VPAR_HOST =
        "<simulator><host type=\"vpar\"><name>simhost</name><cpus>4</cpus><cpumax>6</cpumax>"
        + "<vparid>v1</vparid><vparname>vp1</vparname><cpumin>1</cpumin></host></simulator>";

    /**
     * A VM host with 4 CPUs; its HPVM_NONVM guest is enough to put a VM host's manager on the OS
     * lock.
     */
    private static final String HPVM_HOST =
        "<simulator><host type=\"hpvmhost\"><name>simhost</name><cpus>4</cpus><cpumin>1</cpumin>"
        + "</host><hpvmguest><nativeid>HPVM_NONVM</nativeid><vcpus>4</vcpus><cpus>2</cpus>"
        + "</hpvmguest></simulator>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void simulate(String xml) throws IOException {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        System.setProperty(PROPERTY, f.getPath());
        // The simulator re-reads its configuration only after a reset, so without it the previous
        // test's file would stay in use.
        SimAdapter.resetConfig();
        // Clears any holders left on the OS lock by an earlier test.
        OsWorkloadManagementLock.getInstance().reset();
    }

    @After
    public void tearDown() {
        System.clearProperty(PROPERTY);
        // Drops the cached configuration so later tests do not see this test's file.
        SimAdapter.resetConfig();
    }

    private static ContainerDescriptor[] cd(String type, String nativeId) {
        // One descriptor with a maximum of 8 CPUs on host simhost; a null native id makes the
        // control create a new container.
        return new ContainerDescriptor[] {
            new ContainerDescriptor(new BasicResource(), new BasicResource(8.0, 0.0),
                                    new BasicResource(), 1, "c1", "simhost", type, nativeId,
                                    null, true, -1) };
    }

    private static BasicResource cpus(double n) {
        return new BasicResource(n, 0.0);
    }

    private static double size(AbstractControl c) throws Exception {
        // Memory sizes are read from the same "CPU" component, as the MRG test shows.
        return c.getResourceInfo().getSize().get("CPU");
    }

    @Test
    public void psetMovesCpusFromAndToTheDefaultPset() throws Exception {
        simulate(OS_HOST);
        ContainerDescriptor[] cds = cd("pset", null);
        PsetControl c = new PsetControl(cds);
        // Pset 1 already exists, so the new pset gets id 2.
        assertEquals("2", cds[0].getNativeId());

        // The 3 CPUs come out of default pset 0, leaving it 1 of its 4.
        c.acquireResources(cpus(3));
        assertEquals(3.0, size(c), 0.0);
        assertEquals(1L, Platform.pset().computeSize(0));
        // Release takes a target size, not an amount: the pset goes from 3 to 1 and pset 0 goes
        // from 1 to 3.
        c.releaseResources(cpus(1));
        c.acquireResources(cpus(0));   // acquire only grows
        assertEquals(1.0, size(c), 0.0);
        assertEquals(3L, Platform.pset().computeSize(0));

        // Destroying a pset the control created returns its CPU, and pset 0 is back at 4.
        c.destruct();
        assertFalse(Platform.pset().exists(2));
        assertEquals(4L, Platform.pset().computeSize(0));
    }

    @Test
    public void psetUtilizationComesFromTheSamples() throws Exception {
        simulate(OS_HOST);
        PsetControl c = new PsetControl(cd("pset", "1"));
        c.resetUtilization();
        // The sample reports 30 useful out of 100, giving 0.3.
        assertEquals(0.3, c.getResourceInfo().getUtilization().get("CPU"), 1e-9);
        c.destruct();
        // A pset the control attached to by id is left in place by destruct.
        assertTrue(Platform.pset().exists(1));
    }

    @Test
    public void fssResizesSharesAndRunsTheScheduler() throws Exception {
        simulate(OS_HOST);
        PlatformFss fss = (PlatformFss) Platform.fss();
        // 4 CPUs for the 80 shares outside the system group: 0.05 CPU a share
        FssControl dflt = new FssControl(cd("fss", "1"));
        // Group 1's 70 shares at 0.05 CPU a share give 3.5 CPUs.
        assertEquals(3.5, size(dflt), 1e-9);
        dflt.resetUtilization();
        assertEquals(0.5, dflt.getResourceInfo().getUtilization().get("CPU"), 1e-9);

        ContainerDescriptor[] cds = cd("fss", null);
        FssControl c = new FssControl(cds);
        long key = Long.parseLong(cds[0].getNativeId());
        // Groups 0 and 1 exist, so the new group's key is 2.
        assertEquals(2L, key);
        assertTrue(fss.getSchedulerState());

        c.acquireResources(cpus(1.0));
        // 1.0 CPU at 0.05 CPU a share is 20 shares.
        assertEquals(20L, fss.computeSize(key));
        c.releaseResources(cpus(0.5));
        // Released to a target of 0.5 CPU, which is 10 shares.
        assertEquals(10L, fss.computeSize(key));

        c.destruct();
        assertFalse(fss.exists(key));
        // The scheduler stays on while the control for group 1 is still alive.
        assertTrue(fss.getSchedulerState());
        dflt.destruct();
        // Once the last FSS control is destroyed, the scheduler is off.
        assertFalse(fss.getSchedulerState());
    }

    @Test
    public void mrgIsRecreatedAtTheTargetSize() throws Exception {
        simulate(OS_HOST);
        // Bytes in one MiB; MRG sizes pass through the same CPU component used for CPUs.
        double mib = 1024 * 1024;
        ContainerDescriptor[] cds = cd("mrg", null);
        MrgControl c = new MrgControl(cds);
        long id = Long.parseLong(cds[0].getNativeId());

        c.acquireResources(cpus(64 * mib));
        assertEquals(64 * mib, size(c), 0.0);
        c.releaseResources(cpus(32 * mib));
        // Release shrinks the group to the 32 MiB target.
        assertEquals(32 * mib, size(c), 0.0);

        c.destruct();
        assertFalse(Platform.mrg().exists(id));
    }

    @Test
    public void nparAndVparTakeWholeCpus() throws Exception {
        simulate(OS_HOST);
        // The npar's native id joins the complex id C1 and npar id 0.
        NparControl n = new NparControl(cd("npar", "C1_P0"));
        n.acquireResources(cpus(7.6));
        // 7.6 is rounded up to 8 whole CPUs, the npar's maximum.
        assertEquals(8.0, size(n), 0.0);
        n.releaseResources(cpus(3));
        n.acquireResources(cpus(2));
        // After release to 3, acquiring 2 does not shrink it, so it stays at 3.
        assertEquals(3.0, size(n), 0.0);
        n.destruct();

        simulate(VPAR_HOST);
        VparControl v = new VparControl(cd("vpar", "v1"));
        v.acquireResources(cpus(6));
        // 6 is the vpar's configured maximum.
        assertEquals(6.0, size(v), 0.0);
        v.releaseResources(cpus(2));
        assertEquals(2.0, size(v), 0.0);
        v.destruct();
    }

    @Test
    public void osControlIsRefusedWhileAnotherManagerHoldsTheLock() throws Exception {
        simulate(HPVM_HOST);
        try {
            new OsControl(cd("os", "simhost"));
            fail("the VM host's manager holds the OS lock");
        } catch (AnotherWorkloadManagerException expected) {
        }
        HpvmhostControl h = new HpvmhostControl(cd("hpvmhost", "simhost"));
        h.acquireResources(cpus(1));
        // Acquire only grows, so the host keeps its 4 CPUs.
        assertEquals(4.0, size(h), 0.0);
        h.destruct();
    }

    @Test
    public void lockIsTakenByTheFirstAndGivenBackByTheLastHolder() throws Exception {
        // calls[0] counts concreteAcquire calls and calls[1] counts concreteRelease calls.
        // owner[0] is what concreteAcquire reports as the current holder, with null meaning the
        // lock was obtained.
        final int[] calls = new int[2];
        final String[] owner = new String[1];
        WorkloadManagementLock lock = new WorkloadManagementLock() {
            protected String concreteAcquire() {
                calls[0]++;
                return owner[0];
            }
            protected void concreteRelease() {
                calls[1]++;
            }
        };
        assertNull(lock.acquire());
        // A second acquire by a holder does not call concreteAcquire again; calls[0] is still 1
        // below.
        assertNull(lock.acquire());
        lock.release();
        // One of two holders releasing does not release the lock itself.
        assertEquals(0, calls[1]);
        lock.release();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);

        owner[0] = "other";
        // When another manager holds the lock, acquire returns its name instead of null.
        assertEquals("other", lock.acquire());
        lock.release();
        // A release after that refused acquire does not call concreteRelease.
        assertEquals(1, calls[1]);
    }
}
