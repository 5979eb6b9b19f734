package com.hp.gwlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.gwlm.cms.Cms;
import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.ui.UiUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Purpose: The running system for the end-to-end tests: the management server (Cms.main) in the
 * test JVM, the agent (Node.main on the host simulator) as a process of its own, so that it can
 * be restarted and that ConfigMediator reaches it through RMI as every tool does. Each test class
 * runs in a JVM of its own (see pom.xml) and gets its own etc/var folders, free ports and
 * database schema. The command line runs as a process with the same settings.
 */
public final class EndToEnd {

    /**
     * Expected to be the project root, which holds etc/conf and etc/sim.
     */
    private static final String ROOT = System.getProperty("user.dir");
    /**
     * Connections for the server add currentSchema. sql() uses this base URL as it is.
     */
    private static final String DB = "jdbc:postgresql://localhost:5432/gwlm";

    /** This machine's name: the simulated host's name. */
    public static String host;
    public static File etc, var;
    private static File dir;
    private static String schema;
    /**
     * Each property set through set() is repeated here as -D, so the agent and command line
     * processes get the same settings as this JVM.
     */
    private static final List<String> opts = new ArrayList<String>();
    private static Process agent;

    private EndToEnd() {
    }

    /** What a finished process left: its exit code and output. */
    public static final class Result {
        public final int exit;
        public final String out, err;

        Result(int exit, String out, String err) {
            this.exit = exit;
            this.out = out;
            this.err = err;
        }

        public String toString() {
            return "exit " + exit + "\n--- stdout\n" + out + "--- stderr\n" + err;
        }
    }

    /** Sets everything up and starts the server and the agent. */
    public static void start() throws Exception {
        // The simulated host takes this machine's name, so the agent is reached under it.
        host = InetAddress.getLocalHost().getHostName();
        dir = Files.createTempDirectory("gwlm-e2e").toFile();
        etc = new File(dir, "etc");
        var = new File(dir, "var");
        Path conf = new File(etc, "conf").toPath();
        Files.createDirectories(conf);
        var.mkdirs();
        // listFiles() returns null if etc/conf is missing, and the loop then fails with
        // NullPointerException.
        File[] files = new File(ROOT, "etc/conf").listFiles();
        for (int i = 0; i < files.length; i++)
            Files.copy(files[i].toPath(), conf.resolve(files[i].getName()));
        // the history is aggregated every minute (the least there is)
        Files.write(conf.resolve("gwlmagent.cache.properties"),
            "com.hp.gwlm.node.cachesize=3\ncom.hp.gwlm.node.samples=1\n".getBytes("UTF-8"));

        // The process ID keeps schemas of test classes apart, since each class runs in its own
        // JVM.
        schema = "e2e_" + ProcessHandle.current().pid();
        // The schema must exist before the server connects with currentSchema set to it.
        sql("create schema " + schema);
        set("com.hp.gwlm.etc", etc.getPath());
        set("com.hp.gwlm.var", var.getPath());
        set(NodePort.KEY, Integer.toString(freePort()));
        set("com.hp.gwlm.cms.port", Integer.toString(freePort()));
        set("com.hp.gwlm.cms.db.url", DB + "?currentSchema=" + schema);
        set("com.hp.gwlm.os.sim.config", new File(ROOT, "etc/sim/os-host.xml").getPath());

        // Every property is set before the server starts and before startAgent() builds the
        // agent's command from opts.
        Cms.main(new String[0]);
        startAgent();
    }

    /** Stops the agent, drops the schema and the folders (the server stops with this JVM). */
    public static void stop() throws Exception {
        stopAgent();
        // The schema is null if start() failed before creating it.
        if (schema != null)
            sql("set lock_timeout = '5s'; drop schema " + schema + " cascade");
        delete(dir);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        // Children are deleted first because a directory must be empty to be deleted. listFiles()
        // returns null for a plain file, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        f.delete();
    }

    private static void set(String key, String value) {
        System.setProperty(key, value);
        opts.add("-D" + key + "=" + value);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick an unused port. The socket is closed again so the server or
        // agent can bind that port.
        ServerSocket s = new ServerSocket(0);
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }

    private static void sql(String statements) throws Exception {
        Connection con = DriverManager.getConnection(DB, "gwlm", "gwlm");
        try {
            con.createStatement().execute(statements);
        } finally {
            con.close();
        }
    }

    private static ProcessBuilder java(String mainClass, String... args) {
        List<String> cmd = new ArrayList<String>();
        // Child processes run on the same Java installation and class path as the tests.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-ea");
        cmd.addAll(opts);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Child processes run in the temporary folder, and relative paths resolve there.
        return new ProcessBuilder(cmd).directory(dir);
    }

    /** Starts the agent and waits until it answers. */
    public static void startAgent() throws Exception {
        // Output is appended, so all agent runs of a test class share one agent.log.
        agent = java("com.hp.gwlm.node.Node").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "agent.log"))).start();
        // Until the agent's registry is up, the lookup or the call throws, which waitFor treats as
        // not yet.
        waitFor("the agent answers", 30, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                agent().getVersion();
                return true;
            }
        });
    }

    /** Stops the agent as a user would (SIGTERM). */
    public static void stopAgent() throws Exception {
        if (agent != null) {
            agent.destroy();
            // Waiting for the exit ensures the old agent is gone before a later startAgent()
            // starts a new one.
            agent.waitFor();
            agent = null;
        }
    }

    /** The agent of this machine, through its registry. */
    public static NodeMgr agent() throws Exception {
        return (NodeMgr) Security.lookup(host, NodeMgr.SERVER_NAME, new NodePort());
    }

    /** Runs a program to its end. */
    public static Result run(String mainClass, String... args) throws Exception {
        // Output goes to files rather than pipes, so a child that writes a lot never blocks on a
        // full pipe.
        File out = File.createTempFile("out", ".txt", dir), err = File.createTempFile("err", ".txt", dir);
        Process p = java(mainClass, args).redirectOutput(out).redirectError(err).start();
        // A process still running after 60 s is killed and the test fails.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail(mainClass + " " + Arrays.asList(args) + " did not end");
        }
        return new Result(p.exitValue(), new String(Files.readAllBytes(out.toPath()), "UTF-8"),
                          new String(Files.readAllBytes(err.toPath()), "UTF-8"));
    }

    /** Runs the command line. */
    public static Result gwlm(String... args) throws Exception {
        return run("com.hp.gwlm.ui.cli.Gwlm", args);
    }

    /** Polls until the condition holds (an exception counts as not yet). */
    public static void waitFor(String what, int seconds, Callable<Boolean> cond) throws Exception {
        // Multiplying by 1000L keeps the arithmetic in long. Example: 20 gives 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                // The condition is retried every 500 ms. The last exception becomes the cause of
                // the final failure.
                if (cond.call())
                    return;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(500);
        }
        // Example message: "no pset resize in 20 s".
        throw new AssertionError("no " + what + " in " + seconds + " s", last);
    }

    /** The containers of the agent's discovery tree. */
    public static ContainerDescriptor[] discover() throws Exception {
        return (ContainerDescriptor[]) MultiwayTree.getUserObjectsArray(
            agent().discover(), new ContainerDescriptor[0]);
    }

    /**
     * Saves in the edit session an SRD of this host's two psets (the default one and pset 1),
     * each with a workload (name.w0, name.w1) under the default Utilization policy, at the
     * shortest interval (1 s).
     */
    public static ResourceDomainDescriptor savePsets(String name, long sid) throws Exception {
        MultiwayTree[] forest = new Discovery(new String[] { host }).get();
        // Only the first host's pset containers are used, and there must be exactly the two psets
        // of the simulated host.
        ContainerDescriptor[] cds = UiUtils.getCommuneContainers(forest, "pset")[0];
        assertEquals(2, cds.length);
        long time = System.currentTimeMillis();
        // Container IDs use the same time stamp as the SRD built below.
        UiUtils.addContainerIds(cds, time);
        PolicyDescriptor util = null;
        PolicyDescriptor[] pds = PDFactory.getDefaults();
        // The last Utilization default wins. If there is none, util stays null.
        for (int i = 0; i < pds.length; i++)
            if ("Utilization".equals(pds[i].getType()))
                util = pds[i];
        for (int i = 0; i < cds.length; i++) {
            Workload w = new Workload(name + ".w" + i);
            w.attachPolicy(util);
            // Each workload is saved in the session before its container is linked to it.
            ConfigMediator.saveAs(w, sid);
            cds[i].link(w);
        }
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(-2, name, cds, time);
        rdd.setMode(ResourceDomainDescriptor.MANAGED_MODE);
        // 1000 ms, the 1 s interval named above.
        rdd.setInterval(1000);
        ConfigMediator.saveAs(rdd, sid);
        return rdd;
    }

    /** Saves (see savePsets) and deploys an SRD through ConfigMediator, as the tools do. */
    public static ResourceDomainDescriptor deployPsets(String name) throws Exception {
        long sid = ConfigMediator.createEditSession("EndToEnd");
        ResourceDomainDescriptor rdd = savePsets(name, sid);
        ConfigMediator.deploy(rdd, sid);
        // The edit session is removed only when deploy returns without an exception.
        ConfigMediator.removeEditSession(sid);
        return rdd;
    }
}
