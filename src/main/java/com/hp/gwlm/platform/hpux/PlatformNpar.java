package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformNparInf;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopWatch;

/**
 ** This is the platform specific class for operations on an
 ** Nparition container.
 **/
public class PlatformNpar implements PlatformNparInf
{
    // Instance variables
    private static PlatformNpar instance;

    // Helper object
    private static PlatformNparHelper nparUtils;
    // Icap status object
    private static IcapHelper icapUtils;

    // Supported
    private static boolean supported;
    /**
     * When false, the next isAvailable call asks the helper again.
     */
    private static boolean supportedValid = false;

    // Commands for setcpu
    private static final String ICOD_SIZE = "-s";
    /**
     * icodmodify option to add CPUs, given as a relative count.
     */
    private static final String ICOD_MORE = "-a";
    /**
     * Option to remove CPUs, given as a relative count; ICOD_SIZE sets an absolute size.
     */
    private static final String ICOD_LESS = "-d";

    // Diagnostic tools
    private static ElapsedTimeLogger setCpuTimes;

    // Set when a cpu increase is left to the vpar
    private boolean deferToVpar;

    // Class initializer
    static {
        // Initialize the Helper objects
        nparUtils = new PlatformNparHelper();

        // Create icap status object
        icapUtils = new IcapHelper();

        // Diagnostic tools
        setCpuTimes = new ElapsedTimeLogger("npar setcpu");
    }

    /** singleton accessor */
    public synchronized static PlatformNpar getInstance()
    {
        // Synchronized, so one instance; the helpers are static and shared.
        if (instance == null) {
            instance = new PlatformNpar();
        }
        return instance;
    }

    /** disallow direct construction */
    private PlatformNpar() 
    {
        // nothing
    }
    
    /** Replace the npar helper object */
    void setHelper(PlatformNparHelper u) 
    {
        // Replaces the static helper for every caller.
        nparUtils = u;
        // force support to be rechecked with the new helper
        supportedValid = false; 
    }

    /** Replace the icap helper object */
    void setIcapHelper(IcapHelper u) 
    {
        // No cache to reset; icap state belongs to the helper itself.
        icapUtils = u;
    }

    /** 
     ** Is this container supported on this machine?  
     ** Refer to nparUtils and icapStatus helper classes 
     ** in this class for the definition of supported.
     **/
    public boolean isSupported()
    {
        // Support is the same as availability here.
        return isAvailable();
    }

    /**
     ** Is the class available, this will determine if the class
     ** is actually an npar
     **/
    boolean isAvailable()
    {        
        // Test supported
        if (!supportedValid) {
            // Cached after the first check; the cache is not synchronized.
            supported = nparUtils.isSupported();
            // Only setHelper clears this flag.
            supportedValid = true;
        }
        // The cached result, unless the helper was replaced.
        return supported;
    }

    /** 
     ** Is icod support available on this machine?
     **/
    public boolean isIcapSupported()
    {
        // Delegates to the icap helper.
        return icapUtils.isIcapSupported();
    }

    /** 
     ** Discover the name that is used for this npar container 
     **/
    public String discoverName()
        throws PlatformException
    {
        // Unsupported containers throw rather than return a name.
        if (!isSupported()) {
            throw new PlatformException(MessageKey.UNSUPP_CONTAINER,
                                        new Object[] {"npar"});
        }
        // The name comes from the npar helper.
        return nparUtils.getMyNparName();
    }

    /** {@inheritDoc} */
    public void computeUtilization( long[] used, long[] limit )
        throws PlatformException
    {
        // Npar compute utilization is identical to that of the OS
        PlatformOs.getInstance().computeUtilization(used, limit);
    }

    /** {@inheritDoc} */
    public long computeSize()
        throws PlatformException
    {
        // For Icap-able systems, return the Icap CPUs for the node
        if (icapUtils.isIcapSupported()) {
            // Icap takes precedence over vpar and OS sizes.
            return icapUtils.getNparCurCpus();
        }

        // For non-Icap-able systems that are Vpar-enabled, return the 
        // total CPUs from Vpar
        if (PlatformVpar.getInstance().isAvailable()) {
            // Used only when icap is unavailable.
            return (PlatformVpar.getInstance().getTotalCpus());
        }

        // For non-Iacp-able systems that are not Vpar-enabled, return
        // (naturally) the OS value
        return PlatformOs.getInstance().computeSize();
    }

    /** {@inheritDoc} */
    public boolean skipNparHierStep()
    {
        // A vpar in an npar running old vpar software skips the npar step
        if (icapUtils.inVparInNpar() &&
            PlatformVpar.getInstance().isOldVparSoftware()) {
            // Only a vpar in an npar that also runs old vpar software skips this step.
            return true;
        }
        // Every other case runs the npar step.
        return false;
    }

    /**
     * Read-once flag: the call clears it, so a second call returns false.
     */
    boolean deferredToVpar() { 
        // Also false when the npar is not available.
        boolean retVal = (deferToVpar && isAvailable());
        // Cleared whether or not it was set.
        deferToVpar = false;
        return retVal; 
    }
        
    /** 
     ** Set size    
     **/
    public void setCpu( final int cpus )
        throws PlatformException
    {
        // Cleared first so a stale deferral from an earlier call is not reported.
        deferToVpar = false;
        // Base the modify command on those parameters, then modify
        if (!icapUtils.inVparInNpar()) {
            // Not a vpar in an npar: set the size directly
            setCpuOs(cpus);
        } else {
            // Timed only when a reduction or no change happens; the deferred path returns before
            // logging.
            StopWatch setCpuTimer = new StopWatch();
            // The elapsed time covers the icap reads and the modify.
            setCpuTimer.start();
            // Positive means a grow, negative a shrink. For example, 6 requested with 8 current
            // gives -2.
            int difference = cpus - icapUtils.getNparCurCpus(); 
            // A shrink is done here with a relative count.
            if (difference < 0) {
                // Passes the positive count, while the check is made against the absolute target.
                nparSetCpu(ICOD_LESS, -difference, cpus);
            } else if (difference > 0) {
                // A grow is left to the vpar layer, which reads this flag through deferredToVpar.
                deferToVpar = true;
                // No icodmodify runs in this case.
                Log.finer("Npar:setCpu(" + cpus + ") deferred to Vpar");
                // Returns without logging elapsed time.
                return;
            } // else current == requested
            // Also reached when the size already matches, which logs a near-zero time.
            setCpuTimer.stop();
            // The elapsed time goes to the shared "npar setcpu" logger.
            setCpuTimes.logElapsedTime(setCpuTimer.getElapsedTime());
        }
    }

    /**
     * Sets the size absolutely, checked against the OS CPU count.
     */
    void setCpuOs( final int cpus )   
        throws PlatformException
    {
        // Times the whole modify, including retries.
        StopWatch setCpuTimer = new StopWatch();
        // Starts before the modify and its checks.
        setCpuTimer.start();
        // Quantity and target are the same for an absolute set.
        nparSetCpu(ICOD_SIZE, cpus, cpus);
        // Not reached if nparSetCpu throws, so failures are not timed.
        setCpuTimer.stop();
        // Logs only successful runs.
        setCpuTimes.logElapsedTime(setCpuTimer.getElapsedTime());
    }

    /**************************************************/
    /*** Helper Methods                                */
    /**************************************************/


    private long computeModifiedSize( String option )
        throws PlatformException
    {
        // An absolute set is checked against the OS CPU count; relative changes are checked
        // against the npar icap count.
        return ( (ICOD_SIZE.equals(option)) ?
                 PlatformOs.getInstance().computeSize() : 
                 icapUtils.getNparCurCpus() );
    }

    /**
     * requestedSize is the expected size after the change; quantity may be a relative count.
     */
    private void nparSetCpu( String type, int quantity, int requestedSize )
        throws PlatformException
    {
        // Two retries after the first failure, so at most 3 attempts.
        int retryCount = 2;

        // set the command, and try it a few times
        for (;;) {
            // Each retry reruns the same command, so a relative change could apply more than once
            // if an earlier attempt partly took effect.
            try {
                // Runs icodmodify with the given option and count.
                icapUtils.icodModify(type, quantity);
                // Success still goes on to verify the size.
                break;
            } catch (PlatformException pe) {
                // Logged at finer level, since the error may be harmless.
                Log.finer(pe.getMessage());
                // If the size already matches the target, the error is ignored.
                if (computeModifiedSize(type) == requestedSize) {
                    // The change took effect despite the error.
                    Log.finer("Ignoring icodmodify error");
                    // Returns without the size check below.
                    return;
                } 
                // Post-decrement gives two retries.
                if (retryCount-- > 0) {
                    // An interrupt only shortens the wait.
                    try { Thread.sleep(1000); } catch (InterruptedException e) { }
                    // Logged before each retry.
                    Log.finer("Retrying icodmodify");
                    // Runs the command again.
                    continue;
                }
                // invalidate the status because we changed it and
                // now don't know it.
                icapUtils.invalidateIcapStatus();
                // Rethrows the last error after the retries run out.
                throw pe;
            }
        }

        // verify the requested size
        long modifiedSize;
        // Checks the result even after a success, since the command can succeed without reaching
        // the target.
        modifiedSize = computeModifiedSize(type);
        // Any mismatch is an error.
        if (modifiedSize != requestedSize) {
            // invalidate status because it is out of sync with what is actually happening
            icapUtils.invalidateIcapStatus();
            // The message reports "local" for an absolute set and "global" for a relative one.
            throw new PlatformException(
                MessageKey.NPAR_UNREQUESTED_SIZE,  
                new Object[]{new Long(modifiedSize),
                             new Integer(requestedSize),
                             (ICOD_SIZE.equals(type) ? "local" : "global")});
        }
    }
 
    /*** Returns the number of utilization records for this entity ***/
    public int getUtilizationSize()
        throws PlatformException
    {
        // Npar utilization size is identical to that of the OS
        return PlatformOs.getInstance().getUtilizationSize();
    }

    /**
     ** This method returns the native id using the native name
     ** for this Instance
     **/
    public String discoverNativeId()
        throws PlatformException
    {
        // Unsupported containers throw rather than return an id.
        if (!isSupported()) {
            // Reports an unsupported npar.
            throw new PlatformException(MessageKey.UNSUPP_CONTAINER,
                                        new Object[] {"npar"});
        }
        // Discover the parent complex
        return PlatformComplex.getInstance().discoverNativeId() + "_P" + 
            nparUtils.getMyNparId();  
    }

    /** This method simply returns the CPU information for the npar */
    public void discoverCpu(long[] cpuMin, long[] cpuMax, long[] cpuCurrent)
        throws PlatformException
    {
        // The same precedence as computeSize: icap first, then vpar, then the OS.
        if (icapUtils.isIcapSupported()) {
            // return the current iCAP settings for this npar.
            cpuMin[0] = icapUtils.getNparMinCpus();
            // Min, max and current come from the icap helper.
            cpuMax[0] = icapUtils.getNparMaxCpus();
            // Report the icap cpu count for this Vpar/Npar.
            cpuCurrent[0] = icapUtils.getNparCurCpus();
        } else if (PlatformVpar.getInstance().isAvailable()) {
            // For non-Icap-able systems that are Vpar-enabled, return the 
            // total CPUs from Vpar as min, max and current
            long totalCpus = PlatformVpar.getInstance().getTotalCpus();
            // Without icap the vpar total is fixed, so min, max and current are equal.
            cpuCurrent[0] = totalCpus;
            // Same value for the maximum.
            cpuMax[0] = totalCpus;
            // Same value for the minimum.
            cpuMin[0] = totalCpus;
        } else {
            // For non-Iacp-able systems that are not Vpar-enabled, return
            // (naturally) the cpu count value
            PlatformOs.getInstance().discoverCpu(cpuMin, cpuMax, cpuCurrent);
        }
    }

    /**
     ** Update the ICAP status if supported 
     **/
    public boolean updateIcapStatus()
    {
        // Clears the cached status; validity is then checked through the helper.
        icapUtils.invalidateIcapStatus();
        // Is it valid now
        return icapUtils.isIcapStatusValid();
    }
    
    /**
     ** Discover icap cpus 
     **/
    public int discoverIcapCpus()
    {
        // Report the icap cpu count for this Vpar/Npar.
        return icapUtils.getIcapCpus();
    }

    /**
     ** Discover inactive cpus 
     **/
    public int discoverInactiveCpus()
    {
        // Report the inactive cpu count for this Vpar/Npar.
        return icapUtils.getInactiveCpus();
    }

    /**
     ** Discover total cpus 
     **/
    public int discoverTotalCpus()
    {
        // Report the total cpu count for this Vpar/Npar.
        return icapUtils.getTotalCpus();
    }

    /** Is ticap supported */
    public boolean isTicapSupported()
    {
        // Delegates to the icap helper.
        return icapUtils.isTicapSupported();
    }
    
    /** Discover ticap seconds */
    public long discoverTicapSeconds()
    {
        // Delegates to the icap helper.
        return icapUtils.getTicapSeconds();
   }

    /** nested psets need icap version 7 or later when icap is supported */
    public boolean isNestedPsetsSupported()
    {
        // Without icap there is no version limit.
        if (isIcapSupported()) {
            // Major version 7 or later is needed.
            return (icapUtils.getVersionMajor() >= 7);
        } else {
            // Systems without icap always allow nested psets.
            return true;
        }
    }
    
    // End of PlatformNpar class
}
