/*
 * Checks the agent's remote operations on the simulated host, one step after another: discovery
 * and version answers on the idle host, deploying an SRD over both psets, reaching its cluster
 * member through the agent, restarting the agent with only the server's host in deployed.config,
 * and undeploying. The tests share one server, agent and SRD started in up(). NAME_ASCENDING runs
 * them in the order of their letter prefixes, so each later test relies on the state the earlier
 * ones left.
 */
package com.hp.gwlm;

import static com.hp.gwlm.EndToEnd.agent;
import static com.hp.gwlm.EndToEnd.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.NodeInfo;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.ClusterMemberOps;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The agent's remote operations on the simulated host of etc/sim/os-host.xml: 8 CPUs,
 * pset 1 of 2 CPUs besides the default pset, FSS groups 0 and 1. The tests build on each other:
 * deploy, restart, undeploy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgentEndToEndTest {

    private static final String SRD = "agentsrd";

    @BeforeClass
    public static void up() throws Exception {
        EndToEnd.start();
    }

    @AfterClass
    public static void down() throws Exception {
        EndToEnd.stop();
    }

    /** The discovered containers by "type nativeId". */
    private static Map<String, ContainerDescriptor> discover() throws Exception {
        // Keys are the type and native ID joined by a space, e.g. a pset with native ID 1 is found
        // as "pset 1".
        Map<String, ContainerDescriptor> m = new HashMap<String, ContainerDescriptor>();
        ContainerDescriptor[] cds = EndToEnd.discover();
        for (int i = 0; i < cds.length; i++)
            m.put(cds[i].getType() + " " + cds[i].getNativeId(), cds[i]);
        return m;
    }

    private static double cpus(ContainerDescriptor cd) {
        return cd.getSize().get("CPU");
    }

    /** The objects of <etc>/deployed.config: CMS host, SRD, workloads. */
    private static Object[] deployedConfig() throws Exception {
        ObjectInputStream in = new ObjectInputStream(
            new FileInputStream(new File(EndToEnd.etc, "deployed.config")));
        try {
            // The file holds three serialized objects, read in this order: the CMS host, the
            // deployed SRD and the workloads; test e writes them back in the same order.
            return new Object[] { in.readObject(), in.readObject(), in.readObject() };
        } finally {
            in.close();
        }
    }

    @Test
    public void a_discoverGivesTheSimulatedHost() throws Exception {
        Map<String, ContainerDescriptor> m = discover();
        ContainerDescriptor os = m.get("os " + EndToEnd.host);
        assertEquals(8.0, cpus(os), 0);
        assertEquals(EndToEnd.host, os.getHostName());
        // The default pset holds the 6 CPUs left after pset 1 takes 2 of the host's 8.
        assertEquals(6.0, cpus(m.get("pset 0")), 0);
        assertEquals(2.0, cpus(m.get("pset 1")), 0);
        assertTrue(m.get("pset 0").isDefault());
        assertTrue(m.containsKey("fss 0") && m.get("fss 1").isDefault());
    }

    @Test
    public void b_versionLicenseAndNodeInfoAnswer() throws Exception {
        NodeMgr n = agent();
        assertEquals(NodeMgr.CURRENT_VERSION, n.getVersion());
        assertTrue(n.getVersion().compareTo(new Version(2, 5, 0)) >= 0);
        assertTrue(n.checkLicense().getMsg(), n.checkLicense().isValid());
        NodeInfo info = n.getNodeInfo();
        assertEquals(EndToEnd.host, info.getAgentHost());
        assertNull(info.getRdd());
    }

    /** Deploy links both psets, writes deployed.config, and the arbiter then resizes the psets. */
    @Test
    public void c_deployManagesThePsetsAndTheLoadResizesThem() throws Exception {
        EndToEnd.deployPsets(SRD);
        assertEquals(SRD, agent().getNodeInfo().getRdd().getName());
        Map<String, ContainerDescriptor> m = discover();
        // After deploy both psets carry a workload ID of zero or more; test f expects negative IDs
        // once the SRD is undeployed.
        assertTrue(m.get("pset 0").getWkldID() >= 0 && m.get("pset 1").getWkldID() >= 0);
        assertEquals(SRD, ((ResourceDomainDescriptor) deployedConfig()[1]).getName());
        // Passes once pset 1 has left its starting size of 2 while the two psets still add up to
        // the host's 8 CPUs, e.g. 5 and 3; a discovery that throws in between counts as not yet.
        waitFor("pset resize", 20, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Map<String, ContainerDescriptor> now = discover();
                return cpus(now.get("pset 1")) != 2.0
                    && cpus(now.get("pset 0")) + cpus(now.get("pset 1")) == 8.0;
            }
        });
    }

    /** The deployed SRD's cluster member, through the agent's proxy as another agent asks it. */
    @Test
    public void d_clusterMemberAnswersThroughTheAgentsProxy() throws Exception {
        NodeMgr n = agent();
        ClusterMemberOps member = n.getClusterMember(n.getNodeInfo().getRdd());
        assertEquals(SRD, member.getRDD().getName());
    }

    /** A restarted agent that knows only its server gets the deployed SRD from the server. */
    @Test
    public void e_restartedAgentRestoresTheSrdFromTheServer() throws Exception {
        // The agent is stopped before deployed.config is rewritten, so on restart it reads a file
        // whose SRD and workload entries are null and only the server's host remains.
        EndToEnd.stopAgent();
        Object cmsHost = deployedConfig()[0];
        ObjectOutputStream out = new ObjectOutputStream(
            new FileOutputStream(new File(EndToEnd.etc, "deployed.config")));
        out.writeObject(cmsHost);
        out.writeObject(null);
        out.writeObject(null);
        out.close();
        EndToEnd.startAgent();
        // Until the agent has fetched the SRD, getRdd() may be null and the call throws, which
        // waitFor treats as not yet.
        waitFor("restored SRD", 30, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SRD.equals(agent().getNodeInfo().getRdd().getName());
            }
        });
        assertTrue(discover().get("pset 1").getWkldID() >= 0);
    }

    @Test
    public void f_unDeployReleasesEverything() throws Exception {
        NodeMgr n = agent();
        n.unDeploy(n.getNodeInfo().getRdd(), false);
        assertNull(n.getNodeInfo().getRdd());
        Map<String, ContainerDescriptor> m = discover();
        assertTrue(m.get("pset 0").getWkldID() < 0 && m.get("pset 1").getWkldID() < 0);
        // Undeploy also clears the SRD entry of deployed.config.
        assertNull(deployedConfig()[1]);
    }
}
