package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformVparInf;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopWatch;
import com.hp.gwlm.util.Utils;

/**
* This class is responsible for managing this vpar.  It uses the other classes for
* OS level interactions.  There is only one of these per partition.  This interface is
* used for a couple of reasons -- First, to keep other classes from having knowledge of
* native commands, and second to support testing.
*/
public class PlatformVpar implements PlatformVparInf {

    //Singleton support
    private static PlatformVpar instance = null;

    //Statics and Fields

    /**
     * Logs the elapsed time of each setCpu migration.
     */
    private static ElapsedTimeLogger setCpuTimes =
        new ElapsedTimeLogger("vpar setcpu");

    /**
     * Static and replaceable through setHelper, so a test can swap the helper for every caller of
     * the singleton.
     */
    private static PlatformVparHelper vparUtils = new PlatformVparHelper();
    /**
     * Fallback timeout in seconds when the vparstatus property is missing or not an integer.
     */
    private static int statusRetryTimeout = 150;
    
    /**
     * Seconds charged against the timeout per wait; they match the 100 ms and 500 ms snoozes
     * below.
     */
    private static final double COMPUTE_SIZE_SLEEP = 0.1;
    private static final double VPARSTATUS_SLEEP = 0.5;

    /**
     * Returns an instance of PlatformVpar for this class.
     *
     * @return PlatformVpar
     */
    public static synchronized PlatformVpar getInstance() {
        if (instance == null) {
            instance = new PlatformVpar();
        }
        return instance;
    }

    //Init
    static {
        System.loadLibrary("gwlmos");
    }

    private PlatformVpar() {
    }

    static void setHelper(PlatformVparHelper vparUtils) {
        PlatformVpar.vparUtils = vparUtils;
    }

    /**
     * Returns the previous value so a caller can restore it.
     */
    static int setStatusRetryLimit(int newTimeout) {
        int oldTimeout = statusRetryTimeout;
        statusRetryTimeout = newTimeout;
        return oldTimeout;
    }

    /**
     * Method isSupported.
     *
     * @return boolean
     */
    public boolean isSupported() {
        return isAvailable() && !PlatformHpvmhost.getInstance().isAvailable();
    }

    // Return if the current partition is vpar.
    public boolean isAvailable() {
        // Any PlatformException while reading the vpar name is taken to mean this is not a vpar.
        try {
            vparUtils.getMyVparName();
        }
        catch (PlatformException e) {
            return false;
        }
        return true;
    }

    boolean isOldVparSoftware() {
        return vparUtils.isOldVparSoftware();
    }

    /**
     * @see com.hp.gwlm.platform.PlatformVparInf#computeUtilization(long[], long[])
     */
    public void computeUtilization(long[] useful, long[] total)
        throws PlatformException {
        PlatformOs.getInstance().computeUtilization(useful, total);
    }

    /**
     * @see com.hp.gwlm.platform.PlatformVparInf#computeSize()
     */
    public long computeSize() throws PlatformException {
        return PlatformOs.getInstance().computeSize();
    }

    public void setCpu(int newCpus) throws PlatformException {
        // Growing beyond the current size is passed to the npar when it defers to the vpar;
        // shrinking always goes through vparmodify.
        if (PlatformNpar.getInstance().deferredToVpar() && newCpus > computeSize()) {
            Log.finer("Vpar:setCpu(" + newCpus + ") referred to Npar");
            PlatformNpar.getInstance().setCpuOs(newCpus);
        }
        else {
            StopWatch setCpuStopWatch = new StopWatch();
            setCpuStopWatch.start();
            // Migration is started first, then waited on; only the successful path records elapsed
            // time.
            initiateCpuMigration(newCpus);
            waitForCpusToMigrate(newCpus);
            setCpuStopWatch.stop();
            setCpuTimes.logElapsedTime(setCpuStopWatch.getElapsedTime());
        }
    }

    private void initiateCpuMigration(int newCpus) throws PlatformException {
        // Retry vparmodify a few times before giving up.
        int retryCount = 5;
        while (true) {
            try {
                // Passes the change, not the target: going from 4 to 6 CPUs sends +2. The size is
                // re-read on each retry so a partial earlier change is not applied twice.
                vparUtils.vparModify(newCpus - (int)computeSize());
                break;
            }
            catch (PlatformException e) {
                Log.finer(e.getMessage());
                // Up to six attempts in total, one second apart, before the last error is thrown.
                if (retryCount-- > 0) {
                    snooze(1000);
                    Log.finer("Retrying vparmodify");
                }
                else {
                    throw e;
                }
            }
        }
    }

    private void waitForCpusToMigrate(int newCpus) throws PlatformException {
        // An OS workaround for computeSize, to avoid vparstatus timing out.
        int[] cellCount = new int[1];
        boolean[] requestPending = new boolean[1];

        // Timeout is set in gwlm property: com.hp.gwlm.platform.timeout.vparstatus
        double timeout;
        try {
            // The property value is in seconds; a value of zero or less skips both wait loops.
            timeout = Integer.parseInt(
                Utils.getGwlmProperty("agent",
                        "com.hp.gwlm.platform.timeout.vparstatus"));
        }
        catch (Exception e) {
            timeout = statusRetryTimeout;
        }
        int retries = 0;
        // One shared budget: 150 seconds allows about 1500 polls here, and whatever remains is
        // spent polling vparstatus.
        while (computeSize() != newCpus && timeout > 0) {
            retries++;
            if ((retries % 10) == 0) {
                Log.finest("Retrying computeSize()");
            }
            snooze(100);
            timeout -= COMPUTE_SIZE_SLEEP;
        }
        
        // Wait for migration.
        do {
            try {
                vparUtils.getStatus(cellCount, requestPending);
                if (cellCount[0] == newCpus && !requestPending[0]) {
                    return; // We're done migrating.
                }
            }
            catch (PlatformException e) {
                Log.finer(e.getMessage());
            }

            // No sleep once the budget is used up, but the loop still makes at least one status
            // check.
            if (timeout > 0) {
                snooze(500);
                Log.finer("Retrying vparstatus");
            }
            timeout -= VPARSTATUS_SLEEP;
        } while (timeout > 0);

        // The error reports the last values read; if every status call failed these are still
        // false and zero.
        if (requestPending[0]) {
            throw new PlatformException(
                MessageKey.VPAR_MIGRATION_PENDING, null);
        }
        else {
            throw new PlatformException(
                MessageKey.VPAR_UNREQUESTED_SIZE,
                new Object[] {
                    new Integer(cellCount[0]),
                    new Integer(newCpus)});
        }
    }

    /**
     * Method discoverName.
     */
    public String discoverName() throws PlatformException {
        return vparUtils.getMyVparName();
    }

    /**
     * Method getTotal CPUs on partition
     */
    public long getTotalCpus() throws PlatformException {
        return vparUtils.getTotalCpus();
    }

    /**
    * @see com.hp.gwlm.platform.PlatformVparInf#getUtilizationSize()
    */
    public int getUtilizationSize() throws PlatformException {
        return PlatformOs.getInstance().getUtilizationSize();
    }

    /**
     * @see com.hp.gwlm.platform.PlatformVparInf#discoverNativeId()
     */
    public native String discoverNativeId() throws PlatformException;

    /**
    * @see com.hp.gwlm.platform.PlatformVparInf#discoverCpu(long[], long[], long[])
    * One problem with this -- we can't reliably tell if there are reservations -- vparstatus doesn't really
    * claim to support this.
    */
    public void discoverCpu(long[] min, long[] max, long[] count)
            throws PlatformException {

        long[] requested = new long[1];
        long[] number = new long[1];

        PlatformOs.getInstance().discoverCpu(min, max, count);
        vparUtils.getCpuValues(min, max, number, requested);

        // Caps the reported max at requested plus count plus number as returned by the two calls
        // above.
        max[0] = Math.min(max[0],requested[0] + count[0] + number[0]);
    }
    
    /**
     * @see com.hp.gwlm.platform.PlatformVparInf#isNestedPsetsSupported()
     */
    public boolean isNestedPsetsSupported() {
        // Nested psets count as supported everywhere except on a vpar running old vpar software.
        if (isSupported()) {
            return !vparUtils.isOldVparSoftware();
        }
        else {
            return true;
        }
    }

    public void clearState() {
        // The result is discarded; only the side effects of deferredToVpar are wanted here.
        PlatformNpar.getInstance().deferredToVpar();
    }

    /**
     * An interrupt ends the sleep early and the interrupt status is not restored, so the caller's
     * loop carries on.
     */
    private void snooze(long millis) {
        try {
            Thread.sleep(millis);
        } 
        catch (InterruptedException e) {
        }
    }

}
