/*
 * Checks the management server's outward services while a real agent runs a deployed pset SRD:
 * monitoring callbacks over RMI, the event record written for the deploy, and the history store
 * filled from the agent's samples. The class set-up starts the server and agent and deploys the
 * SRD once, so all tests share that state. Each test polls with EndToEnd.waitFor until a condition
 * holds or the limit passes, because the server does its work asynchronously.
 */
package com.hp.gwlm;

import static com.hp.gwlm.EndToEnd.waitFor;
import static org.junit.Assert.assertEquals;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DataCollection;
import com.hp.gwlm.cms.MonitoringMgr;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;

import java.io.File;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management server serving a running agent with a deployed pset SRD. (The
 * agent's restore through DeployedConfigMgr is tested in AgentEndToEndTest.)
 */
public class ServerEndToEndTest {

    /**
     * The SRD deployed in the set-up; the tests look up its name, its events and its workload
     * "serversrd.w1".
     */
    private static final String SRD = "serversrd";

    @BeforeClass
    public static void up() throws Exception {
        EndToEnd.start();
        EndToEnd.deployPsets(SRD);
    }

    @AfterClass
    public static void down() throws Exception {
        EndToEnd.stop();
    }

    /** A monitoring client, recording the names of the SRDs of its updates. */
    public static class Client extends UnicastRemoteObject implements DataCollection {
        /**
         * Updates arrive on RMI threads while the test thread polls the list, so a copy-on-write
         * list lets both sides use it without locking.
         */
        final CopyOnWriteArrayList<String> updates = new CopyOnWriteArrayList<String>();

        Client() throws Exception {
            // Exports the client on an anonymous port, so the server can call back into it
            // remotely.
            super(0);
        }

        public void update(ResourceDomainDescriptor[] rdds) {
            // Only the first descriptor of each update is recorded.
            updates.add(rdds[0].getName());
        }

        public void shutdown(ResourceDomainDescriptor rdd) {
        }
    }

    @Test
    public void aRegisteredDataCollectionGetsUpdates() throws Exception {
        MonitoringMgr mgr = (MonitoringMgr) Security.lookup("localhost", "GWLMMonitoringMgr",
                                                            new CmsPort());
        final Client client = new Client();
        mgr.startMonitoring(client);
        waitFor("two updates", 15, new Callable<Boolean>() {
            public Boolean call() {
                // The condition is met once there are at least two updates and the second one
                // names the deployed SRD.
                return client.updates.size() >= 2 && client.updates.get(1).equals(SRD);
            }
        });
        // Unregisters the client so the server stops calling it after the test.
        mgr.stopMonitoring(client);
    }

    /** The deploy of the SRD reaches the SOAP stand-in's record as one event. */
    @Test
    public void theDeployedSrdsEventsReachTheRecord() throws Exception {
        final File record = new File(EndToEnd.var, "events/soap.log");
        final String event = "The SRD " + SRD + " was deployed";
        waitFor("event of " + SRD, 15, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new String(Files.readAllBytes(record.toPath()), "UTF-8").contains(event);
            }
        });
        // an accepted event is not added again
        Thread.sleep(1000);
        String text = new String(Files.readAllBytes(record.toPath()), "UTF-8");
        // With a limit of -1, split keeps trailing empty strings, so the piece count minus one
        // equals the number of matches even when the event ends the log, e.g. "x E y E" gives 3
        // pieces, hence 2. The text is passed as the message so a failure prints the whole log.
        assertEquals(text, 1, text.split(event, -1).length - 1);
    }

    /** The agent aggregates each minute; flushed samples then come back from the history. */
    @Test
    public void flushedSamplesComeBackFromTheHistory() throws Exception {
        final HistoryManager hm = HistoryManagerFactory.create("localhost", new CmsPort());
        final long id = ConfigMediator.getWkld(SRD + ".w1").getID();
        waitFor("history of " + SRD + ".w1", 90, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Flushing on every poll pushes the aggregated samples to the server instead of
                // waiting for the agent's own flush.
                EndToEnd.agent().flushLocalDataCache();
                // The range from 0 to now covers every sample stored so far.
                return hm.getWorkloadHistory(id, new DateRange(0, System.currentTimeMillis()))
                    .length > 0;
            }
        });
    }
}
