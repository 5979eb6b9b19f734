/*
 * Checks how ApplMgr.match picks the workload of a process from three workloads: one matched by a
 * path pattern, one by an application with an alternate name, and one by user. Four processes are
 * matched against them. The manager is shut down in a finally block, so a failed assertion does
 * not leave it running.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.ContainerMgr;

import org.junit.Test;

/**
 * ApplMgr's rule for the workload of a process: applications first (by
 * alternate names when an application has them), then users.
 */
public class ApplMgrTest {

    /**
     * A null app or user leaves that list empty, so a workload can be matched by applications only
     * or by users only.
     */
    private static Workload workload(String name, Application app, String user) {
        Workload w = new Workload(name);
        if (app != null) {
            w.addApplication(new Application[] { app });
        }
        if (user != null) {
            w.addUser(new String[] { user });
        }
        return w;
    }

    /**
     * Only the name and the uid vary; the other Proc arguments are the same fixed values for every
     * process.
     */
    private static ApplMgr.Proc proc(String name, long uid) {
        return new ApplMgr.Proc(100, 1, uid, name, "0");
    }

    @Test
    public void processBelongsToApplicationsBeforeUsers() throws Exception {
        Workload web = workload("web", new Application("/opt/web/bin/*", null), null);
        Workload report = workload("report",
            new Application("/usr/bin/perl", new String[] { "report.pl" }), null);
        Workload batch = workload("batch", null, "root");
        ApplMgr mgr = new ApplMgr(new ContainerMgr[0], new Workload[] { web, report, batch });
        try {
            assertSame(web, mgr.match(proc("/opt/web/bin/httpd", 5)));
            // A process run as uid 0 (root) would also fit the batch workload's user; expecting
            // report shows that applications are tried before users.
            assertSame(report, mgr.match(proc("report.pl", 0)));
            // The report application has alternate names, so its bare path is expected not to
            // match, and uid 7 matches no user, giving null.
            assertNull(mgr.match(proc("/usr/bin/perl", 7)));
            assertSame(batch, mgr.match(proc("/bin/sh", 0)));
        } finally {
            mgr.shutdown();
        }
    }
}
