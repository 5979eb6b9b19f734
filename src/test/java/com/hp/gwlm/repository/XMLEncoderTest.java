/*
 * Tests XMLEncoder by writing one workload and one resource domain to a temporary file and reading
 * the file back with JDOM. References are expected by name: the workload gets a policyRef but no
 * policy element is written. The container tied to the workload carries the workload's name, and
 * the unlinked container has no workload attribute.
 */
package com.hp.gwlm.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.io.File;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class XMLEncoderTest {

    /** As discover --file writes it: no policies, a workload with a temporary id. */
    @Test
    public void writesWorkloadsAndSrdsWithReferencesByName() throws Exception {
        Workload w = new Workload("host1.OTHER");
        // The workload's id -2 matches the last argument of the first container below, which links
        // that container to it.
        w.assignID(-2);
        w.attachPolicy(new PolicyDescriptor(5, "Utilization", "Utilization", "", "",
            new Integer(1000), null, null, null, null, null, null, 0));
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(-1, "host1.srd", 0);
        rdd.attachContainer(new ContainerDescriptor(new BasicResource(1.0, 0.0),
            new BasicResource(4.0, 0.0), new BasicResource(2.0, 0.0), -3, "OTHER", "host1",
            "pset", "0", null, true, -2));
        rdd.attachContainer(new ContainerDescriptor(new BasicResource(1.0, 0.0),
            new BasicResource(4.0, 0.0), new BasicResource(2.0, 0.0), -4, "pset1", "host1",
            "pset", "1", null, false, -1));
        File f = File.createTempFile("xmlencoder", ".xml");
        f.deleteOnExit();

        // The policy array is null, so only the workload and the domain are given to the encoder.
        new XMLEncoder(f.getPath()).writeObject(
            new XMLConfigData(null, new Workload[] { w }, new ResourceDomainDescriptor[] { rdd }));

        Element root = new SAXBuilder().build(f).getRootElement();
        // No policy element is expected, even though the workload has a policy attached.
        assertEquals(0, root.getChildren("policy").size());
        Element wl = root.getChild("workload");
        assertEquals("host1.OTHER", wl.getAttributeValue("name"));
        assertEquals("Utilization", wl.getChild("policyRef").getAttributeValue("name"));
        List cds = root.getChild("srd").getChildren("container");
        assertEquals(2, cds.size());
        assertEquals("host1.OTHER", ((Element) cds.get(0)).getAttributeValue("workload"));
        // The third BasicResource of the first container, 2.0, is expected as its size, written as
        // "2.0".
        assertEquals("2.0", ((Element) cds.get(0)).getChild("size").getAttributeValue("CPU"));
        // The second container's workload id, -1, matches no given workload, so no workload
        // attribute is written.
        assertNull(((Element) cds.get(1)).getAttributeValue("workload"));
    }
}
