/*
 * Runs ConfigMediator against the live server and agent that EndToEnd starts once for the class
 * and stops afterwards. The tests cover three things: an SRD saved through an edit session, the
 * single edit session the server allows at a time, and a deploy that must show up both in the
 * repository and on the agent.
 */
package com.hp.gwlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ConfigMediator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ConfigMediator against the running server and agent. */
public class RepositoryEndToEndTest {

    @BeforeClass
    public static void up() throws Exception {
        EndToEnd.start();
    }

    @AfterClass
    public static void down() throws Exception {
        EndToEnd.stop();
    }

    @Test
    public void anSrdSavedInAnEditSessionIsReadBack() throws Exception {
        long sid = ConfigMediator.createEditSession("test");
        ResourceDomainDescriptor rdd = EndToEnd.savePsets("saved", sid);
        // The SRD is read only after the session is removed, so the assertions below check what
        // outlasts the session.
        ConfigMediator.removeEditSession(sid);

        ResourceDomainDescriptor back = ConfigMediator.getRDD("saved");
        assertEquals(rdd.getID(), back.getID());
        assertFalse(back.isDeployed());
        ContainerDescriptor[] cds = back.getContainerDescriptors();
        assertEquals(2, cds.length);
        // EndToEnd.savePsets builds two containers, and the second one's workload is expected to
        // be named after the SRD and to carry a Utilization policy.
        Workload w = ConfigMediator.getWkld(cds[1].getWkldID());
        assertTrue(w.getName().startsWith("saved.w"));
        assertEquals("Utilization", w.getPolicyDescriptors()[0].getType());
    }

    @Test
    public void aSecondEditSessionIsRefusedWhileTheFirstIsOpen() throws Exception {
        long sid = ConfigMediator.createEditSession("first");
        try {
            ConfigMediator.createEditSession("second");
            fail("two edit sessions");
        } catch (ConfigLockException e) {
            // the server's lock is held
        } finally {
            // The discard runs in finally so that the first session's lock is given back even when
            // the assertion fails.
            ConfigMediator.discardEditSession(sid);
        }
        // Opening and discarding a third session proves that discarding the first one released the
        // lock.
        ConfigMediator.discardEditSession(ConfigMediator.createEditSession("third"));
    }

    @Test
    public void deployReachesTheAgentAndMarksTheSrdDeployed() throws Exception {
        EndToEnd.deployPsets("deployed");
        assertTrue(ConfigMediator.getRDD("deployed").isDeployed());
        // The agent's own node info must name the SRD, which shows that the deploy reached it.
        assertEquals("deployed", EndToEnd.agent().getNodeInfo().getRdd().getName());
    }
}
