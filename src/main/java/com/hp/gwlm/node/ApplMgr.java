/*
 * Keeps the links between workloads and containers and a user-to-uid table built once, plus a
 * Properties map of manual moves that is shared between the worker thread and the remote-call path
 * and mirrored to a file. The constructor loads that map and starts the Placer thread, which calls
 * place. Both place and moveProcessesToWorkload are synchronized on this object, so a manual move
 * never interleaves with a pass. Both walk the full process list, choose a target ContainerMgr and
 * call adopt on it.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.platform.PlatformOsInf;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Purpose: places processes into the container of their workload. A worker
 * thread walks the processes of this OS every PLACEMENT_INTERVAL and moves
 * each one into the container of the workload it belongs to:
 * <ul>
 * <li>a process moved by hand (moveProcessesToWorkload) stays with that
 *     workload while it lives; these moves are kept in
 *     <var>/applmgr.moves (pid = workload name);</li>
 * <li>else the first workload with an application matching the process
 *     name (its path, or one of its alternate names when it has any);</li>
 * <li>else the first workload with a user owning the process;</li>
 * <li>else, when the process sits in one of the workload containers, the
 *     default container.</li>
 * </ul>
 * Processes in containers outside this domain that match no workload
 * are left where they are.
 */
class ApplMgr {

    /**
     * Ten seconds in milliseconds; it is both the sleep between passes and the value given to the
     * thread's shutdown.
     */
    static final long PLACEMENT_INTERVAL = 10000L;

    static final String MANUAL_MOVES_FILE = "applmgr.moves";

    private ContainerMgr[] containers;
    private Workload[] workloads;
    /**
     * Filled only by the constructor, with one message per workload that has no container.
     */
    private List warnings = new ArrayList();
    /** workload -> uids of its users */
    private Map uids = new HashMap();
    /** pid -> workload name */
    private Properties manualMoves;
    private Placer placer;

    ApplMgr(ContainerMgr[] containers, Workload[] linkedWorkloads) {
        this.containers = containers;
        this.workloads = linkedWorkloads;
        for (int i = 0; i < workloads.length; i++) {
            // A workload without a container is kept; later lookups return null for it, and its
            // processes are skipped.
            if (findContainer(workloads[i]) == null) {
                warnings.add(Utils.getMessageText(MessageKey.APPL_NO_CNTR_FOR_WRKLD,
                                                  new Object[] { workloads[i].getName() }));
            }
            // Users are resolved to uids once here; a user that cannot be resolved now is not
            // retried later.
            uids.put(workloads[i], findUids(workloads[i]));
        }
        // The moves are loaded before the thread starts, so the first pass already honors moves
        // saved in the file.
        manualMoves = readManualMoves();
        placer = new Placer();
        // The thread starts last, after every field it reads is set, and it may run place before
        // the constructor returns.
        placer.start();
    }

    List getWarnings() {
        return warnings;
    }

    void shutdown() {
        Log.fine(Utils.getMessageText(MessageKey.APPL_MGR_SHUTDOWN_START, null));
        try {
            // An interrupt while waiting for the thread is only logged.
            placer.shutdown(PLACEMENT_INTERVAL);
        } catch (InterruptedException e) {
            Log.log(Level.FINE, e);
        }
    }

    /**
     * Deletes the record of the manual moves.
     */
    static void clearManualMoves() {
        // File.delete returns false when there is no file, so clearing twice is harmless.
        new File(getManualMovesFile()).delete();
    }

    /**
     * Moves the given processes (pid strings) into the container of the
     * workload at once and records them as manual moves. Unless moveSingle
     * is set, their descendants move with them.
     */
    synchronized void moveProcessesToWorkload(ArrayList pids, String wlName, boolean moveSingle)
        throws RemoteException, NodeException {
        // An unknown name or a workload without a container fails before any process is touched.
        Workload wkld = findWorkload(wlName);
        if (wkld == null) {
            throw new NodeException(MessageKey.APPL_UNK_WRKLD, new Object[] { wlName });
        }
        ContainerMgr target = findContainer(wkld);
        if (target == null) {
            throw new NodeException(MessageKey.APPL_NO_CNTR_FOR_WRKLD, new Object[] { wlName });
        }
        List procs;
        try {
            procs = walkProcesses();
        } catch (PlatformException e) {
            throw new NodeException(MessageKey.APPL_NO_PROC_LIST, null, e);
        }
        Map byPid = new HashMap();
        for (Iterator it = procs.iterator(); it.hasNext();) {
            Proc p = (Proc) it.next();
            byPid.put(new Long(p.pid), p);
        }
        Set selected = new HashSet();
        List notFound = new ArrayList();
        for (Iterator it = pids.iterator(); it.hasNext();) {
            // String.valueOf accepts elements of any type; the set below merges duplicate pids,
            // and a pid that does not parse stays null and is reported as not found.
            String arg = String.valueOf(it.next());
            Long pid = null;
            try {
                pid = new Long(Platform.os().parseProcessId(arg));
            } catch (NumberFormatException e) {
                // reported as not found
            }
            if (pid != null && byPid.containsKey(pid)) {
                selected.add(pid);
            } else {
                notFound.add(arg);
            }
        }
        if (!moveSingle) {
            // Parents are expanded here, before the moves, so descendants are moved and recorded
            // as manual moves too.
            addDescendants(selected, procs);
        }
        List notMoved = new ArrayList();
        for (Iterator it = selected.iterator(); it.hasNext();) {
            Proc p = (Proc) byPid.get(it.next());
            try {
                target.adopt(p.pid, p.nativeId);
                // The move is recorded only after adopt succeeds, so a failed pid does not stay
                // pinned to the workload.
                manualMoves.setProperty(String.valueOf(p.pid), wlName);
                Log.info(Utils.getMessageText(MessageKey.APPL_MAN_MOVED_PROC,
                                              new Object[] { String.valueOf(p.pid), wlName }));
            } catch (NoSuchProcessPlatformException e) {
                notMoved.add(new Long(p.pid));
                Log.info(Utils.getMessageText(MessageKey.APPL_FAILED2MOVE_PROC_GONE,
                                              new Object[] { String.valueOf(p.pid), wlName }));
            } catch (PlatformException e) {
                notMoved.add(new Long(p.pid));
                Log.warning(Utils.getMessageText(MessageKey.APPL_FAILED2MOVE_PROC_UNKNOWN,
                    new Object[] { String.valueOf(p.pid), wlName, e.getLocalizedMessage() }));
                Log.log(Level.FINE, e);
            }
        }
        // The file is written before any error is thrown, so the successful moves persist; when
        // pids are both missing and unmovable, only the not-found error is raised.
        writeManualMoves();
        if (!notFound.isEmpty()) {
            throw new NodeException(MessageKey.APPL_PIDS_NOT_FOUND,
                                    new Object[] { toList(notFound) });
        }
        if (!notMoved.isEmpty()) {
            throw new NodeException(MessageKey.APPL_PIDS_NOT_MOVED,
                                    new Object[] { toList(notMoved) });
        }
    }

    /**
     * One placement pass over all processes.
     */
    synchronized void place() {
        List procs;
        try {
            procs = walkProcesses();
        } catch (PlatformException e) {
            Log.fine(Utils.getMessageText(MessageKey.APPL_NO_PROC_LIST, null));
            Log.log(Level.FINE, e);
            return;
        }
        ContainerMgr deflt = null;
        Set ours = new HashSet();   // native ids of the workload containers
        for (int i = 0; i < containers.length; i++) {
            // If several containers report isDefault, the last one in the array wins.
            if (containers[i].isDefault()) {
                deflt = containers[i];
            } else if (findWorkloadOf(containers[i]) != null) {
                // Native ids of the containers linked to a workload, used to tell which unmatched
                // processes must go back to the default container.
                ours.add(containers[i].getLastContainerDescriptor().getNativeId());
            }
        }
        Set alive = new HashSet();
        for (Iterator it = procs.iterator(); it.hasNext();) {
            Proc p = (Proc) it.next();
            alive.add(String.valueOf(p.pid));
            String manual = manualMoves.getProperty(String.valueOf(p.pid));
            // A manual entry overrides matching; an entry naming a workload that no longer exists
            // gives null and falls through to the native-id test.
            Workload wkld = (manual != null) ? findWorkload(manual) : match(p);
            ContainerMgr target;
            if (wkld != null) {
                target = findContainer(wkld);
            } else if (ours.contains(p.nativeId)) {
                target = deflt;
            } else {
                continue;
            }
            // Null when the workload has no container, or when there is no default container.
            if (target == null) {
                continue;
            }
            try {
                // The message is logged only when adopt returns true.
                if (target.adopt(p.pid, p.nativeId)) {
                    Log.fine(wkld != null
                        ? Utils.getMessageText(MessageKey.APPL_MOVED_PROC,
                              new Object[] { String.valueOf(p.pid), wkld.getName() })
                        : Utils.getMessageText(MessageKey.APPL_NOWRKLD_DEF_CNTR,
                              new Object[] { String.valueOf(p.pid) }));
                }
            } catch (PlatformException e) {
                // gone meanwhile, or not movable; the next pass tries again
                Log.log(Level.FINEST, e);
            }
        }
        // retainAll returns true only when entries for dead pids were removed, so the file is
        // rewritten only then; with moves {100, 200} and only 100 alive, 200 is dropped and the
        // file is rewritten.
        if (manualMoves.keySet().retainAll(alive)) {
            writeManualMoves();
        }
    }

    /**
     * The workload a process belongs to by its applications or users, or null.
     */
    Workload match(Proc p) {
        PlatformOsInf os = Platform.os();
        // Applications of every workload are tried before any user, so a name match in a later
        // workload beats a user match in an earlier one.
        for (int i = 0; i < workloads.length; i++) {
            Application[] apps = workloads[i].getApplications();
            for (int j = 0; j < apps.length; j++) {
                if (matches(os, apps[j], p.name)) {
                    return workloads[i];
                }
            }
        }
        for (int i = 0; i < workloads.length; i++) {
            long[] u = (long[]) uids.get(workloads[i]);
            for (int j = 0; j < u.length; j++) {
                if (u[j] == p.uid) {
                    return workloads[i];
                }
            }
        }
        return null;
    }

    /**
     * An application with alternate names matches by those names only, so
     * that two applications sharing an interpreter path stay apart.
     */
    private static boolean matches(PlatformOsInf os, Application app, String name) {
        String[] alts = app.getAltNames();
        // Without alternate names the path is matched against the process name with fnmatch flags
        // 0.
        if (alts.length == 0) {
            return os.fnmatch(app.getPath(), name, 0);
        }
        for (int k = 0; k < alts.length; k++) {
            if (os.fnmatch(alts[k], name, 0)) {
                return true;
            }
        }
        return false;
    }

    private static long[] findUids(Workload w) {
        String[] users = w.getUsers();
        long[] ids = new long[users.length];
        // n counts only resolved users; with three users of which one is unknown, the result has
        // length 2.
        int n = 0;
        for (int i = 0; i < users.length; i++) {
            try {
                long uid = Platform.os().getUid(users[i]);
                ids[n++] = uid;
            } catch (PlatformException e) {
                Log.fine("Unknown user " + users[i] + " of workload " + w.getName());
            }
        }
        long[] result = new long[n];
        System.arraycopy(ids, 0, result, 0, n);
        return result;
    }

    private Workload findWorkload(String name) {
        for (int i = 0; i < workloads.length; i++) {
            if (workloads[i].getName().equals(name)) {
                return workloads[i];
            }
        }
        return null;
    }

    private ContainerMgr findContainer(Workload w) {
        for (int i = 0; i < containers.length; i++) {
            // The first container for which runsIn is true wins.
            if (containers[i].runsIn(w)) {
                return containers[i];
            }
        }
        return null;
    }

    private Workload findWorkloadOf(ContainerMgr c) {
        for (int i = 0; i < workloads.length; i++) {
            if (c.runsIn(workloads[i])) {
                return workloads[i];
            }
        }
        return null;
    }

    /**
     * Adds the descendants of the selected pids (Long) to the set.
     */
    private static void addDescendants(Set selected, List procs) {
        boolean grown = true;
        // The pass repeats until nothing is added, so the list order does not matter: with
        // selected {10} and processes 30 (parent 20) and 20 (parent 10), the first pass adds 20,
        // the second adds 30 and the third ends the loop.
        while (grown) {
            grown = false;
            for (Iterator it = procs.iterator(); it.hasNext();) {
                Proc p = (Proc) it.next();
                // Set.add returns false for a pid that is already present, so the loop ends once
                // no new child is found.
                if (selected.contains(new Long(p.ppid)) && selected.add(new Long(p.pid))) {
                    grown = true;
                }
            }
        }
    }

    /**
     * All processes of this OS.
     */
    static List walkProcesses() throws PlatformException {
        PlatformOsInf os = Platform.os();
        long[] pid = new long[1], ppid = new long[1], uid = new long[1], genId = new long[1];
        String[] name = new String[1], key = new String[1], nativeId = new String[1];
        List procs = new ArrayList();
        // A negative handle ends the walk; the one-element out arrays are reused for every
        // process, so their values are copied into a Proc at once.
        for (long h = os.getFirstProcess(pid, ppid, uid, name, key, nativeId, genId); h >= 0;
             h = os.getNextProcess(h, pid, ppid, uid, name, key, nativeId, genId)) {
            procs.add(new Proc(pid[0], ppid[0], uid[0], name[0], nativeId[0]));
        }
        return procs;
    }

    private static String toList(List l) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = l.iterator(); it.hasNext();) {
            // Elements are joined with single spaces and no separator before the first.
            sb.append(sb.length() > 0 ? " " : "").append(it.next());
        }
        return sb.toString();
    }

    private static String getManualMovesFile() {
        return Utils.getGwlmVar() + File.separator + MANUAL_MOVES_FILE;
    }

    private static Properties readManualMoves() {
        Properties props = new Properties();
        File file = new File(getManualMovesFile());
        // A missing file gives an empty map; a read error is only logged.
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(in);
            } catch (IOException e) {
                Log.log(Level.FINE, e);
            } finally {
                close(in);
            }
        }
        return props;
    }

    private void writeManualMoves() {
        // An empty map deletes the file instead of writing an empty one.
        if (manualMoves.isEmpty()) {
            clearManualMoves();
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getManualMovesFile());
            manualMoves.store(out, " Processes moved by hand: pid=workload");
        } catch (IOException e) {
            Log.warning("Unable to write " + getManualMovesFile() + ": " + e);
            Log.log(Level.FINE, e);
        } finally {
            close(out);
        }
    }

    /**
     * A null stream is skipped, and a failure to close is only logged.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            Log.log(Level.FINE, e);
        }
    }

    /**
     * A process as seen by one walk.
     */
    static class Proc {
        final long pid;
        final long ppid;
        final long uid;
        final String name;
        final String nativeId;

        Proc(long pid, long ppid, long uid, String name, String nativeId) {
            this.pid = pid;
            this.ppid = ppid;
            this.uid = uid;
            this.name = name;
            this.nativeId = nativeId;
        }
    }

    /**
     * Runs a placement pass at start and then every PLACEMENT_INTERVAL.
     */
    class Placer extends StopableThread {
        Placer() {
            setName("ApplMgr");
            // As a daemon, the thread does not keep the JVM alive.
            setDaemon(true);
        }

        public void doRun() throws InterruptedException {
            // The do-while runs one pass before the first sleep and continues while lockedSleep
            // returns true.
            do {
                place();
            } while (lockedSleep(PLACEMENT_INTERVAL));
        }

        public void onShutdown() {
            Log.fine(Utils.getMessageText(MessageKey.APPL_MGR_SHUTDOWN_DONE, null));
        }
    }
}
