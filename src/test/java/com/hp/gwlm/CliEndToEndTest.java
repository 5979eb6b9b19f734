/*
 * Runs each command-line command as a process of its own against one server and agent, with an SRD
 * over both psets deployed once in up(). The tests run in name order and later ones depend on
 * earlier ones: g undeploys the shared SRD, h then expects monitor to find nothing deployed, and i
 * deploys a new SRD only to remove it with reset. Each check reads the exit code and the captured
 * stdout or stderr of the finished process.
 */
package com.hp.gwlm;

import static com.hp.gwlm.EndToEnd.gwlm;
import static com.hp.gwlm.EndToEnd.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.EndToEnd.Result;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The command line, one test per command through the dispatcher (Gwlm) run as a
 * process. An SRD is deployed first; monitor, undeploy and reset follow in that order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CliEndToEndTest {

    private static final String SRD = "clisrd";

    @BeforeClass
    public static void up() throws Exception {
        EndToEnd.start();
        EndToEnd.deployPsets(SRD);
    }

    @AfterClass
    public static void down() throws Exception {
        EndToEnd.stop();
    }

    /**
     * A refused command must exit non-zero and print the usage line of that command on stderr.
     */
    private static void assertRefused(Result r, String usage) {
        assertNotEquals(r.toString(), 0, r.exit);
        assertTrue(r.toString(), r.err.contains("Usage: " + usage));
    }

    @Test
    public void a_helpListsTheCommands() throws Exception {
        Result r = gwlm("help");
        assertEquals(r.toString(), 0, r.exit);
        // Each command is expected as its own entry of the help list, indented by two spaces and
        // followed by a space.
        String[] cmds = { "discover", "help", "monitor", "reset", "undeploy" };
        for (int i = 0; i < cmds.length; i++)
            assertTrue(r.out, r.out.contains("  " + cmds[i] + " "));
    }

    @Test
    public void b_discoverPrintsTheSrdsAndTheirContainers() throws Exception {
        Result r = gwlm("discover", host);
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("SRD: " + host + ".pset"));
        assertTrue(r.out, r.out.contains("pset: default\thost: " + host + "\tCPUs: "));
        // The shared SRD's second workload, clisrd.w1, is the one savePsets linked to pset 1.
        assertTrue(r.out, r.out.contains("\tworkload: " + SRD + ".w1"));
        assertTrue(r.out, r.out.contains("fss: default\thost: " + host));
    }

    @Test
    public void c_discoverTypeNarrowsToThatType() throws Exception {
        Result r = gwlm("discover", "--type=pset", host);
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("pset: pset1"));
        assertFalse(r.out, r.out.contains("fss:"));
    }

    @Test
    public void d_discoverFileWritesTheXml() throws Exception {
        // The XML goes into the test's var folder, which stop() deletes with the rest.
        File xml = new File(EndToEnd.var, "x.xml");
        Result r = gwlm("discover", "--file=" + xml, host);
        assertEquals(r.toString(), 0, r.exit);
        String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(text, text.contains("<gwlmConfig>") && text.contains("type=\"pset\""));
    }

    @Test
    public void e_discoverRefusesAnUnknownHostOrType() throws Exception {
        assertRefused(gwlm("discover", "no-such-host.invalid"), "discover");
        assertRefused(gwlm("discover", "--type=disk", host), "discover");
    }

    /**
     * Runs before its sibling e test, since name order puts Fails ahead of Refuses.
     */
    @Test
    public void e_discoverFailsForAHostWithoutAnAgent() throws Exception {
        EndToEnd.stopAgent();
        Result r = gwlm("discover", host);
        // The agent is restarted before any assertion, so that a failure here cannot leave the
        // later tests without an agent.
        EndToEnd.startAgent();
        assertEquals(r.toString(), 1, r.exit);
        // the command line names the host by its canonical name
        assertTrue(r.err, r.err.contains("Discovery failed: ")
                   && r.err.contains(Utils.getCanonicalHostName(host)));
    }

    @Test
    public void f_monitorPrintsTheTable() throws Exception {
        Result r = gwlm("monitor", "--count=1");
        assertEquals(r.toString(), 0, r.exit);
        assertTrue(r.out, r.out.contains("Number of SRDs: 1"));
        // (?s) lets .* cross line breaks, so this finds a line that starts with the SRD name
        // followed by a CPU figure and 8.00 CPU.
        assertTrue(r.out, r.out.matches("(?s).*\n" + SRD + " +[0-9.]+ CPU +8\\.00 CPU .*"));
    }

    @Test
    public void g_undeployUndeploysTheSrdAndRefusesAnUnknownOne() throws Exception {
        Result r = gwlm("undeploy", "--srd=nosuch");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("SRD nosuch not found."));

        r = gwlm("undeploy", "--srd=" + SRD);
        assertEquals(r.toString(), 0, r.exit);
        // Both the repository and the agent must show the SRD as no longer deployed.
        assertFalse(ConfigMediator.getRDD(SRD).isDeployed());
        assertNull(EndToEnd.agent().getNodeInfo().getRdd());
    }

    @Test
    public void h_monitorSaysWhenNoSrdIsDeployed() throws Exception {
        Result r = gwlm("monitor", "--count=1");
        assertEquals(r.toString(), 1, r.exit);
        assertTrue(r.err, r.err.contains("No SRD is deployed."));
    }

    @Test
    public void i_resetUndeploysTheAgentsSrd() throws Exception {
        // A fresh SRD is deployed because test g already removed the shared one.
        EndToEnd.deployPsets("resetsrd");
        Result r = gwlm("reset", "--host=" + host);
        assertEquals(r.toString(), 0, r.exit);
        assertNull(EndToEnd.agent().getNodeInfo().getRdd());
    }
}
