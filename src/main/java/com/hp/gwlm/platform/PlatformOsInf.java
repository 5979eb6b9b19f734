package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the operating system instance this agent runs on: its size and utilization, the
 * process walk, user and name look-ups and the workload management lock.
 */
public interface PlatformOsInf {

    /** Native id of this OS instance. */
    public String discoverNativeId() throws PlatformException;

    /** Host name of this OS instance. */
    public String discoverHostname() throws PlatformException;

    /** Number of CPUs of this OS instance. */
    public long computeSize() throws PlatformException;

    /** Length of the arrays computeUtilization fills. */
    public int getUtilizationSize() throws PlatformException;

    /** Fills cumulative useful and total CPU time. */
    public void computeUtilization(long[] useful, long[] total) throws PlatformException;

    /** Fills min[0], max[0] and count[0] with the CPU counts. */
    public void discoverCpu(long[] min, long[] max, long[] count) throws PlatformException;

    /** fnmatch(3): true when string matches the shell pattern. */
    public boolean fnmatch(String pattern, String string, int flags);

    /** Puts the key of an executable name into key[0]. */
    public void getKey(String name, String[] key) throws PlatformException;

    /** The uid of a user name. */
    public long getUid(String name) throws PlatformException;

    /**
     * Starts a process walk and fills the arrays with its first process. Returns the walk's
     * handle for getNextProcess, or -1 when there is no process.
     */
    public long getFirstProcess(long[] pid, long[] ppid, long[] uid, String[] name,
            String[] key, String[] nativeId, long[] genId) throws PlatformException;

    /** Fills the arrays with the walk's next process; returns -1 when the walk is done. */
    public long getNextProcess(long id, long[] pid, long[] ppid, long[] uid, String[] name,
            String[] key, String[] nativeId, long[] genId) throws PlatformException;

    /** Shell of the current user, or null. */
    public String getUserShell() throws PlatformException;

    /** Returns null when the lock is taken, else the current owner. */
    public String acquireWorkloadManagementLock() throws PlatformException;

    /**
     * Pairs with acquireWorkloadManagementLock.
     */
    public void releaseWorkloadManagementLock() throws PlatformException;

    /**
     * parseProcessId and renderProcessId convert a pid between text and long. UnixOs uses base 10,
     * so "123" becomes 123 and back, and non-numeric text throws NumberFormatException. Process
     * walk results come back in slot 0 of each array, and the handle from getFirstProcess goes to
     * getNextProcess until -1.
     */
    public long parseProcessId(String processId);

    public String renderProcessId(long processId);

    /** True for a path an application may be named by. */
    public boolean isValidGwlmAppPath(String path);

    /** True for a valid alternate application name. */
    public boolean isValidGwlmAppAltPath(String path);

    /**
     * UnixOs returns the name unchanged.
     */
    public String getGwlmAppPath(String appName);
}
