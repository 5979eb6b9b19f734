/*
 * Tests the simulator, whose configuration file is named by the Simulator.CONFIG_PROPERTY system
 * property. load sets the property and resets the configuration; loadXml first writes an inline
 * document to a temporary file, and tearDown clears both so no test inherits another's
 * configuration. The cases load the shipped files under etc/sim, check the messages for malformed
 * input, move CPUs between psets, keep FSS shares, read cumulative samples from
 * DataSampleCollection and walk the simulated process list.
 */
package com.hp.gwlm.platform.simulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;

import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The simulator's rules: loading a configuration, pset CPU moves, FSS shares, cumulative
 * utilisation samples and the process walk.
 */
public class SimulatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The property is set before resetConfig; the tests expect the file to be read on the next
     * getInstance, which is where load errors surface.
     */
    private void load(String path) {
        System.setProperty(Simulator.CONFIG_PROPERTY, path);
        Simulator.resetConfig();
    }

    /**
     * The TemporaryFolder rule removes the file after the test.
     */
    private void loadXml(String xml) throws IOException {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        load(f.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(Simulator.CONFIG_PROPERTY);
        Simulator.resetConfig();
    }

    @Test
    public void shippedConfigsLoadAsThisHost() throws Exception {
        load(new File("etc/sim/os-host.xml").getPath());
        Simulator sim = Simulator.getInstance();
        // Expected: the host name is this machine's, with 8 CPUs split 6 and 2 between psets 0 and
        // 1, two FSS groups, pset and FSS support, and no HPVM host support.
        assertEquals(InetAddress.getLocalHost().getHostName(), sim.getHost().getHostName());
        assertEquals(8, sim.getHost().getCpuCount());
        assertEquals(6, sim.getPset(0).computeSize());
        assertEquals(2, sim.getPset(1).computeSize());
        assertEquals(2, sim.getFssIDs().size());
        assertTrue(PlatformPset.getInstance().isSupported() && PlatformFss.getInstance().isSupported());
        assertFalse(PlatformHpvmhost.getInstance().isSupported());

        // The guests ask the simulator for their host while it is still loading.
        load(new File("etc/sim/hpvm-host.xml").getPath());
        // hpvm-host.xml is expected to give three guests, vm1 with one CPU, and the checked PRM
        // lock owner on the host.
        sim = Simulator.getInstance();
        assertEquals(3, sim.getHpvmIDs().size());
        assertEquals(1.0, sim.getHpvm("vm1").getCpus(), 1e-9);
        assertEquals("vm_fssagt:1234", sim.getHost().getPrmLockOwner());
    }

    @Test
    public void malformedElementIsReportedAndNothingStaysLoaded() throws Exception {
        // A datasample with only total is rejected; the message is the first of the exception's
        // arguments.
        loadXml("<simulator><host><cpus>2</cpus><datasample total=\"100\"/></host></simulator>");
        try {
            Simulator.getInstance();
            fail();
        } catch (SimException e) {
            assertEquals("Malformed <datasample> element", e.getArgs()[0]);
        }
        // A pset asking for 3 CPUs on a 2-CPU host fails, and the message names the pset's id.
        loadXml("<simulator><host><cpus>2</cpus></host><pset id=\"1\" cpus=\"3\"/></simulator>");
        try {
            Simulator.getInstance();
            fail();
        } catch (SimException e) {
            assertEquals("Not enough CPUs for <pset> id 1", e.getArgs()[0]);
        }
    }

    @Test
    public void psetCpusMoveThroughPsetZero() throws Exception {
        load(new File("etc/sim/os-host.xml").getPath());
        PlatformPset pp = PlatformPset.getInstance();
        // Psets 0 and 1 come from the file, so the new pset gets id 2 and starts with no CPUs.
        long id = pp.create(0);
        assertEquals(2, id);
        assertEquals(0, pp.computeSize(id));

        // Trace: acquiring 3 takes pset 0 from 6 to 3 and pset 2 to 3; releasing 1 returns one
        // CPU, giving 2 and 4.
        pp.acquireCpu(id, 3);
        pp.releaseCpu(id, 1);
        assertEquals(2, pp.computeSize(id));
        assertEquals(4, pp.computeSize(0));
        // Pset 0 holds only 4 CPUs now, so asking for 5 must fail.
        try {
            pp.acquireCpu(id, 5);
            fail();
        } catch (SimException e) {
            // pset 0 ran dry
        }

        // Destroying pset 2 is expected to return its 2 CPUs, bringing pset 0 back to 6.
        pp.destruct(id);
        assertFalse(pp.exists(id));
        assertEquals(6, pp.computeSize(0));
    }

    @Test
    public void fssGroupsKeepTheirShares() throws Exception {
        load(new File("etc/sim/os-host.xml").getPath());
        PlatformFss pf = PlatformFss.getInstance();
        // Group 2 is created with 20 shares and resized to 35; computeTotal is expected to be 100
        // after the resize.
        pf.create(2, 20);
        pf.resize(2, 35);
        assertEquals(35, pf.computeSize(2));
        assertEquals(100, pf.computeTotal());
        try {
            pf.create(2, 5);
            fail();
        } catch (SimException e) {
            // duplicate id
        }
        try {
            // Group 0 cannot be destroyed.
            pf.destruct(0, 0);
            fail();
        } catch (SimException e) {
            // the system group stays
        }
        pf.destruct(2, 2);
        assertFalse(pf.exists(2));
    }

    @Test
    public void samplesAddUpAndTheLastRepeats() throws Exception {
        DataSampleCollection c = new DataSampleCollection();
        // Two samples: the first has delay 1, the second has no delay.
        c.parseXML(new SAXBuilder().build(new StringReader(
            "<pset><datasample useful=\"10\" total=\"100\" delay=\"1\"/>"
            + "<datasample useful=\"50\" total=\"100\"/></pset>")).getRootElement());
        long[] useful = new long[4];
        long[] total = new long[4];
        for (int i = 0; i < 4; i++) {
            useful[i] = c.getUsefulTicks();
            total[i] = c.getTotalTicks();
        }
        // Each read adds to running totals. The useful increments are 10, 10, 50, 50, so the first
        // sample (delay 1) serves two reads and the last repeats from then on; total grows by 100
        // each time.
        assertArrayEquals(new long[] {10, 20, 70, 120}, useful);
        assertArrayEquals(new long[] {100, 200, 300, 400}, total);

        // Without samples a container still has a load.
        c = new DataSampleCollection();
        // With no samples, the second read gives 100 useful of 200 total, so each read adds 100 to
        // both.
        c.getUsefulTicks();
        assertEquals(100, c.getUsefulTicks());
        assertEquals(200, c.getTotalTicks());
    }

    @Test
    public void processWalkTakesOneSampleAndSeesAdoption() throws Exception {
        // Two process samples: the first lists init and app, the second only app; pset 1 has one
        // CPU.
        loadXml("<simulator><host><cpus>2</cpus><psets>true</psets>"
            + "<processsamples><process pid=\"1\" ppid=\"0\" name=\"init\"/>"
            + "<process pid=\"7\" ppid=\"1\" name=\"app\"/></processsamples>"
            + "<processsamples><process pid=\"7\" ppid=\"1\" name=\"app\"/></processsamples>"
            + "</host><pset id=\"1\" cpus=\"1\"/></simulator>");
        PlatformOs os = PlatformOs.getInstance();
        long[] pid = new long[1], ppid = new long[1], uid = new long[1], gen = new long[1];
        String[] name = new String[1], key = new String[1], nid = new String[1];

        // One-element arrays act as output parameters filled with the current process; the
        // returned handle is passed to getNextProcess.
        long it = os.getFirstProcess(pid, ppid, uid, name, key, nid, gen);
        assertEquals(1, pid[0]);
        // getNextProcess is expected to return the same handle while processes remain and -1 at
        // the end; app reports nid "0" before adoption.
        assertEquals(it, os.getNextProcess(it, pid, ppid, uid, name, key, nid, gen));
        assertEquals("app", name[0]);
        assertEquals("0", nid[0]);
        assertEquals(-1, os.getNextProcess(it, pid, ppid, uid, name, key, nid, gen));

        // After pid 7 is adopted into pset 1, the next walk starts from the second sample, which
        // holds only app, now with nid "1"; so each getFirstProcess takes one sample.
        PlatformPset.getInstance().adopt(1, 7);
        it = os.getFirstProcess(pid, ppid, uid, name, key, nid, gen);
        assertEquals(7, pid[0]);
        assertEquals("1", nid[0]);
        assertEquals(-1, os.getNextProcess(it, pid, ppid, uid, name, key, nid, gen));
    }
}
