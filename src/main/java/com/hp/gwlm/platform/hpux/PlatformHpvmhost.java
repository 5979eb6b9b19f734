package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.node.AgentGlobals;
import com.hp.gwlm.platform.PlatformHpvmhostInf;
import com.hp.gwlm.util.GranMath;
import com.hp.gwlm.util.Log;

import java.net.InetAddress;

/**
 ** Platform dependent code to support hpvm hosting.
 **/
public class PlatformHpvmhost implements PlatformHpvmhostInf 
{
    /* hpvm granularity */
    private static final GranMath HPVMMATH;

    /* HPVM support status */
    private static boolean hpvmInstalled = false;
    /**
     * Set at class load and reset by each isAvailable call.
     */
    private static boolean hpvmInitialized = false;

    /* hpvm version */
    private static String hpvmVersion = null;

    /* HPVM minimum version that support additional features */
    private static final double HPVM_MINIMUM_VERSION = 2.0;

    static {
        /* obtain granularity */
        BasicResource gran = ContainerTypes.getGranularity("hpvm");
        // Runs before the library loads because initialize needs the granularity.
        HPVMMATH = new GranMath(gran.get("CPU"));

        /*** Load shared library ***/
        System.loadLibrary("gwlmos");

        /*** Load VM specific shared library, trap incase not found ***/
        try {
            // If this load fails, hpvmInstalled stays false and the failure is only logged.
            System.loadLibrary("hpvm");
            // Set before initialize, so a PlatformException from initialize still leaves HPVM
            // marked as installed.
            hpvmInstalled = true;

            /* initialize the native library with the granularity */
            hpvmVersion = initialize(HPVMMATH);
            // Not reached if initialize throws; hpvmVersion then stays null.
            hpvmInitialized = true;

        } catch (java.lang.UnsatisfiedLinkError lle) {
            // A missing hpvm library is expected on hosts without HPVM, so it is logged at info
            // level.
            Log.info(lle.getLocalizedMessage());
        } catch (com.hp.gwlm.common.PlatformException pe) {
            // Installed but failed to initialize is logged as a warning.
            Log.warning(pe.getLocalizedMessage());
        }
    }

    /**
     * Created lazily after the static block has run.
     */
    private static PlatformHpvmhost instance;

    /** singleton accessor */
    public static synchronized PlatformHpvmhost getInstance() 
    {
        // Synchronized, so one instance.
        if (instance == null) {
            instance = new PlatformHpvmhost();
        }
        return instance;
    }

    /**
     * Get the Version of HPVM supported
     * @return true if nested vms can be managed, otherwise false
     */
    public boolean isNestedHpvmsSupported()
    {
        /* check if hpvm is installed */
        if (hpvmVersion == null) {
            // A null version means initialize never succeeded at class load.
            return false;
        }
        
        /* Version 2.0 and above support the required features */
        double vers;
        // Expects a plain decimal such as "2.0"; a string like "2.0.1" fails to parse and is
        // treated as unsupported.
        try {
            // Uses the version from class load, not a later isAvailable call.
            vers = Double.parseDouble(hpvmVersion);
        } catch (Exception e) {
            /* couldn't pull a version off of hpvm, don't support */
            return false;
        }
        
        // For example, "1.5" fails this check and "2.0" passes.
        if (vers < HPVM_MINIMUM_VERSION) {
            return false;
        }

        // Version is at least HPVM_MINIMUM_VERSION.
        return true;
    }
    /** Private Constructor:  singleton constructor */
    private PlatformHpvmhost() { }

    /** {@inheritDoc} */
    public boolean isSupported()
    {
        /* check if hpvm is installed */
        return hpvmInstalled;
    }

    /** {@inheritDoc} */
    public boolean isAvailable()
    {
        /* check if hpvm is installed */
        if (!isSupported()) {
            // Without the hpvm library, initialize cannot be called.
            return false;
        }

        /* check/try to initialize the container */
        synchronized (
                (platformHpvmhostClass == null ? (platformHpvmhostClass = loadClass("com.hp.gwlm.platform.hpux.PlatformHpvmhost")) : platformHpvmhostClass ) )
        {
            // Initializes again on every call, under the class lock so calls are serialized; the
            // returned version is discarded.
            try {
                // Each call repeats initialization, so the result reflects the current state.
                initialize(HPVMMATH);
                // Success reports HPVM as usable even if class-load initialization had failed.
                hpvmInitialized = true;
            } catch (com.hp.gwlm.common.PlatformException pe) {
                /* wasn't able to get initialized, log a warning */
                hpvmInitialized = false;
                // A failure is logged on every call.
                Log.warning(pe.getLocalizedMessage());
            }
        }

        /* return if initialized and usable or not */
        return hpvmInitialized;
    }

    /** {@inheritDoc} */
    public String discoverName()
        throws PlatformException
    {
        // The host's name and id are those of the OS.
        return PlatformOs.getInstance().discoverHostname();
    }

    /** {@inheritDoc} */
    public String discoverNativeId()
        throws PlatformException
    {
        // Same native id as the OS.
        return PlatformOs.getInstance().discoverNativeId();
    }

    /** {@inheritDoc} */
    public native long discoverCpu( long[] minimum, long[] maximum )
        throws PlatformException;

    /** {@inheritDoc} */
    public native int discover( Object[] guestName,
                                Object[] guestId, Object[] guestNumCpus,
                                Object[] guestMinMem, Object[] guestMaxMem,
                                Object[] guestState, Object[] guestAttr,
                                long[] guestSeconds, long[] guestHpvmcs )
        throws PlatformException;

    /** {@inheritDoc} */
    public String acquireExternalManagerLock( int [] lockSeconds )
        throws PlatformException
    {
        /* get install id, hostname and port from the agent startup arguments */
        String iid = (String) AgentGlobals.get(0);
        // Agent startup arguments: index 0 is the install id, 1 the hostname, 2 the port.
        String hostname = (String) AgentGlobals.get(1);
        // Used as a string in the URL.
        String port = (String) AgentGlobals.get(2);
                
        /* use the full host name on the http url */
        try {
            // Resolves to the canonical name when possible; any failure keeps the given name.
            InetAddress iaddr = InetAddress.getByName(hostname);
            // Falls back to the address text if no name is found.
            hostname = iaddr.getHostName();
        } catch (Exception e) {
            /* can't resolve: just use the given host name */
        }

        return acquireExternalManagerLock(lockSeconds,
                iid,
                hostname, 
                "http://" + hostname + ":" + port);
    }

    /**
     * Native; lockSeconds is an in/out array.
     */
    private native String acquireExternalManagerLock(
                                int [] lockSeconds,
                                String iid,
                                String hostname,
                                String httpUrl
                                )
        throws PlatformException;

    /** {@inheritDoc} */
    public native void releaseExternalManagerLock( int seconds )
        throws PlatformException;

    /* get the scheduler mode */
    public native long getSchedulerMode()
        throws PlatformException;

    /* set the scheduler mode */
    public native void setSchedulerMode(long mode)
        throws PlatformException;

    /* Initialize the native HPVM library */
    private static native String initialize( GranMath math )
        throws PlatformException;

    /** class object used as the lock in isAvailable */
    static Class platformHpvmhostClass = null;

    /** load a class by name */
    static Class loadClass(String className) {
        // A missing class becomes NoClassDefFoundError with its cause.
        try {
            // Resolves the class used as the lock in isAvailable.
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // The cast restores the error type from initCause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
