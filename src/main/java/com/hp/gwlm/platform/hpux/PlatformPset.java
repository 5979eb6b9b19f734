/*
 * Singleton front end to native pset operations in the gwlmos library. It creates and destroys
 * psets, moves CPUs in and out, enumerates psets and their CPUs, measures size and utilization,
 * and binds processes. Psets count as supported only when the native layer is available and
 * PlatformHpvmhost is not. Utilization buffers are sized through PlatformOs, so the same size
 * applies system-wide.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformPsetInf;

/**
* This class should be the only thing that has a native interface to the HP-UX os if called from
* virtual host. It is responsible for managing Psets.
*/
public class PlatformPset implements PlatformPsetInf {

    //Singleton support
    private static PlatformPset instance = null;

    public static synchronized PlatformPset getInstance() {
        if (instance == null) {
            instance = new PlatformPset();
        }
        return instance;
    }

    //Init
    static {
        // Loaded in the static initializer so the native methods resolve before any instance
        // exists.
        System.loadLibrary("gwlmos");
    }

    private PlatformPset() {
    }


    /**
     * Method isSupported.
     * @return boolean
     */
    public boolean isSupported() {
        // Returns false on a host where PlatformHpvmhost is available, even if native psets exist.
        return isAvailable() && !PlatformHpvmhost.getInstance().isAvailable();
    }

    //Native Interface
    native boolean isAvailable();

    public native boolean exists(long pset);

    public native long create(long numerator) throws PlatformException;

    public native void destruct(long pset) throws PlatformException; 

    public native long computeSize(long psetId) throws PlatformException;

    public native void computeUtilization(long psetId, long [] result, long [] extended)
        throws PlatformException;

    /**
     * Callers size the arrays passed to computeUtilization from this value.
     */
    public int getUtilizationSize() throws PlatformException {
        return PlatformOs.getInstance().getUtilizationSize();
    }

    public native void acquireCpu(long pset, long numerator) throws PlatformException;

    public native void releaseCpu(long pset, long numerator) throws PlatformException;

    public native long discoverFirst() throws PlatformException;

    public native long discoverNext(long previous) throws PlatformException;

    public native void discoverCpu(long pset, long [] value, long [] fid, long [] flags)throws PlatformException;

    public native void adopt(long pset, long pid) throws PlatformException, NoSuchProcessPlatformException;
 
     
}
