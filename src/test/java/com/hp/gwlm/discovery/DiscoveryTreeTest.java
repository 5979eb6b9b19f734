/*
 * Builds DiscoveryTree over simulator configurations and walks the resulting tree of
 * ContainerDescriptors, checking its parent and child shape and the fields taken from the
 * simulator. The first test also passes a previously deployed descriptor to check that the
 * matching discovered node takes its ID, workload and managed flag, while the other nodes stay
 * unmanaged with ID -1. The simulator set-up and tear-down follow the same property-and-reset
 * steps as the controls tests.
 */
package com.hp.gwlm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.platform.simulator.SimAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DiscoveryTree's tree shape and its reuse of persistent nodes.
 */
public class DiscoveryTreeTest {
    private static final String PROPERTY = "com.hp.gwlm.os.sim.config";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void simulate(String xml) throws IOException {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(xml);
        w.close();
        System.setProperty(PROPERTY, f.getPath());
        SimAdapter.resetConfig();
    }

    @After
    public void tearDown() {
        System.clearProperty(PROPERTY);
        SimAdapter.resetConfig();
    }

    /**
     * Each tree node holds its ContainerDescriptor as its user object.
     */
    private static ContainerDescriptor cd(MultiwayTree t) {
        return (ContainerDescriptor) t.getUserObject();
    }

    /** The node's only child of the given type, after checking that it points at the node. */
    private static MultiwayTree child(MultiwayTree parent, String type, String nativeId) {
        MultiwayTree[] kids = parent.getChildren();
        for (int i = 0; i < kids.length; i++) {
            if (cd(kids[i]).getType().equals(type) && cd(kids[i]).getNativeId().equals(nativeId)) {
                // The child's parent id must equal the parent's native id, so every lookup also
                // checks the back link.
                assertEquals(cd(parent).getNativeId(), cd(kids[i]).getParentId());
                return kids[i];
            }
        }
        // Reached when no child matches both the type and the native id.
        throw new AssertionError(type + " " + nativeId + " not under " + cd(parent));
    }

    @Test
    public void nparHostWithPsetsAndFssGroupsReusingADeployedPset() throws Exception {
        simulate("<simulator><complex><id>C1</id><name>cplx</name></complex>"
                 + "<npar><name>np0</name><id>0</id><cpumin>2</cpumin><cpumax>8</cpumax>"
                 + "<cpus>6</cpus><icap>true</icap><ticap>false</ticap>"
                 + "<ticap_seconds>0</ticap_seconds></npar>"
                 + "<host type=\"os\"><name>simhost</name><cpus>6</cpus><psets>true</psets>"
                 + "<fss>true</fss></host><pset id=\"1\" cpus=\"2\"/>"
                 + "<fssgroup id=\"0\" shares=\"20\"/><fssgroup id=\"1\" shares=\"80\"/>"
                 + "</simulator>");
        // The deployed pset: ID 42, workload ID 7, native id "1" on simhost, as it would come back
        // from the repository.
        ContainerDescriptor deployed = new ContainerDescriptor(
            new BasicResource(1.0, 0.0), new BasicResource(3.0, 0.0), new BasicResource(1.0, 0.0),
            42, "web", "simhost", "pset", "1", "simhost", true, 7);
        List persistent = new ArrayList();
        persistent.add(deployed);

        MultiwayTree root = new DiscoveryTree(persistent).getTree();
        assertEquals("complex", cd(root).getType());
        // The npar's native id joins the complex id C1 and npar id 0.
        MultiwayTree npar = child(root, "npar", "C1_P0");
        assertTrue(cd(npar).isIcapSupported());
        assertEquals(6.0, cd(npar).getSize().get("CPU"), 0.0);
        MultiwayTree os = child(npar, "os", "simhost");
        // The OS node's two children are psets 0 and 1; the FSS groups sit under pset 0.
        assertEquals(2, os.getChildren().length);
        MultiwayTree pset0 = child(os, "pset", "0");
        MultiwayTree fss1 = child(pset0, "fss", "1");
        child(pset0, "fss", "0");
        // Group 1 holds all 80 shares outside group 0, so it maps to all 4 of pset 0's CPUs.
        assertEquals(4.0, cd(fss1).getSize().get("CPU"), 1e-9);
        assertFalse(cd(fss1).isManaged());

        ContainerDescriptor pset1 = cd(child(os, "pset", "1"));
        assertTrue(pset1.isManaged());
        assertEquals(42, pset1.getID());
        assertEquals(7, pset1.getWkldID());
        // The size comes from the simulator's 2 CPUs, not from the persistent descriptor.
        assertEquals(2.0, pset1.getSize().get("CPU"), 0.0);
        // Pset 0 has no persistent match, so it keeps ID -1 and stays unmanaged.
        assertEquals(-1, cd(pset0).getID());
        assertFalse(cd(pset0).isManaged());
    }

    @Test
    public void vmHostListsItsGuestsWithTheStoppedOnesMarked() throws Exception {
        simulate("<simulator><host type=\"hpvmhost\"><name>simhost</name><cpus>4</cpus>"
                 + "<cpumin>1</cpumin></host>"
                 + "<hpvmguest><nativeid>HPVM_NONVM</nativeid><vcpus>4</vcpus><cpus>2</cpus>"
                 + "</hpvmguest>"
                 + "<hpvmguest><nativeid>vm1</nativeid><name>g1</name><vcpus>2</vcpus>"
                 + "<cpus>1</cpus><state>on</state></hpvmguest>"
                 + "<hpvmguest><nativeid>vm2</nativeid><name>g2</name><vcpus>2</vcpus>"
                 + "<cpus>1</cpus><state>off</state></hpvmguest></simulator>");
        // No persistent descriptors are passed, so none are reused.
        MultiwayTree root = new DiscoveryTree(Collections.EMPTY_LIST).getTree();
        assertEquals("hpvmhost", cd(root).getType());
        // All three guests are listed, including HPVM_NONVM.
        assertEquals(3, root.getChildren().length);
        assertFalse(cd(child(root, "hpvm", "vm1")).isStopped());
        // The guest whose state is "off" is marked stopped; the one that is "on" is not.
        assertTrue(cd(child(root, "hpvm", "vm2")).isStopped());
        child(root, "hpvm", "HPVM_NONVM");
    }
}
