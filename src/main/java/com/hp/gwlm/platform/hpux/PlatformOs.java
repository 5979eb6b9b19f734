package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformOsInf;
import com.hp.gwlm.platform.UnixOs;

/**
* This class is responsible for OS tasks on this partition
*/
public class PlatformOs extends UnixOs implements PlatformOsInf {

    //HPux fields
    private static PlatformOs instance = null;

    /**
     * Set once when the class loads: true only if the prmext library loaded, which decides whether
     * the lock methods touch PRM at all.
     */
    private static boolean prmInstalled;
    static {
        // gwlmos is required; if it is missing the UnsatisfiedLinkError is not caught and the
        // class cannot be initialised.
        System.loadLibrary("gwlmos");
        try {
            System.loadLibrary("prmext");
            prmInstalled = true;
        } catch (UnsatisfiedLinkError e) {
            prmInstalled = false;
        }
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized PlatformOs getInstance() {
        if (instance == null) {
            instance = new PlatformOs();
        }
        return instance;
    }

    private PlatformOs() {
    }

    //Native Methods
    public native long computeSize() throws PlatformException;

    public native int getUtilizationSize() throws PlatformException;

    public native void computeUtilization(long [] result, long [] extended)
            throws PlatformException;

    /*
     * Return the cpuId of the given cpu in cpuId[0].
     *        the parentId of the given cpu in value[0]
     *        the PCT utilization of the given cpu in flags[0], the time is measured in
     *         1/(FREQUENCY * 10ths of a second), most applications want a percent computed
     *         and multiplied by 10
     */
    public native void discoverCpu(long [] cpuId, long [] value, long [] flags)
            throws PlatformException;

    /*
     * Return in pids[0 : s.length] values requested in the syscall struct pst_status and
     * in pid[0] the pid requested.
     *
     * @param s String[4]; if s.length = 4 then return the following information
     *                     s[i] & 1 == 1 then return pst_proc_args in s[0] else set s[0] = ""
     *                     s[1] = handle
     *                     s[2] = pst_state string
     *                     s[3] = pst_gname if PST_GLOGIN else pst_uname
     *        non zero elements of pids correspond to non null elements of s whenever the same
     *        index
     *        returns as a long, the start time of the process
     */
    public native long getFirstProcess(long [] pids, long [] ppids,
            long [] handleAndUtilization, String [] s, String [] e, String [] f,
            long [] extended) throws PlatformException;

    /*
     * Return in pids[0 : s.length] values requested in the syscall struct
     * pst_status and in pid[0] the pid requested. Observe that an active
     * process may be ambiguously identified by the pair di,handle = pids[0],
     * return value. To avoid cralling getFirstProcess when following multiple
     * lists of processes, getNextProcess will reset the list upon encountering
     * an ID with the pst_fid field set.
     *
     * @param s String[4]; if s.length = 4 then return the following information
     *                     s[i] & 1 == 1 then return pst_proc_args in s[0] else set s[0] = ""
     *                     s[1] = handle
     *                     s[2] = pst_state string
     *                     s[3] = pst_gname if PST_GLOGIN else pst_uname
     *        non zero elements of pids correspond to non null elements of s whenever the same
     *        index
     *        returns as a long, the start time of the process
     */
    public native long getNextProcess(long handle, long[] pids, long [] ppids,
            long [] handleAndUtilization, String[] names,
            String[] cmds, String[] users, long[] extended)
            throws PlatformException;

    //Vpar Hooks
    public String acquireWorkloadManagementLock() throws PlatformException {
        // Returns null without PRM, the PRM lock string when one is held, or "PRM" when no lock
        // string came back but PRM is enabled.
        if (prmInstalled) {
            String rc = getPrmLock();
            // The native lock may still be held in that case, so it is released before returning
            // "PRM"; a caller that later calls releaseWorkloadManagementLock will release it a
            // second time.
            if (rc == null && isPrmEnabled()) {
                //If we acquired the nativeLock because PRM is unpopulated that get_prm_lock invode module
                // unload but does not free the lock.  So we have to explicitly release it here.
                relPrmLock();

                // Just in case PRM gets populated after we've released the lock, return a 'special'
                // string that we can theoretically use to determine that 'PRM was unpopulated at
                //  the time that we checked for the lock.  For now -- we'll ignore it.  Otherwise,
                //   we'd need a os-independent way to represent this information.  However, if this
                //   feature not only uses prm but actually resides in prm -- then we'll need to
                //   revisit later.
                return "PRM";
            }
            // Null here with PRM disabled means no lock, the same as when PRM is not installed.
            return rc;
        }

        return null;
    }

    /**
     * Does nothing when prmext did not load, matching the acquire side.
     */
    public void releaseWorkloadManagementLock() throws PlatformException {
        if (prmInstalled) {
            relPrmLock();
        }
    }

    private native String getPrmLock() throws PlatformException;

    private native void relPrmLock() throws PlatformException;

    private native boolean isPrmEnabled() throws PlatformException;

}
