/*
 * Hands out a single PlatformHpvmInf that wraps the PlatformHpvm singleton in a MutexWrapper; the
 * interface's Class object is looked up by name on first use and cached.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.platform.PlatformHpvmInf;

/**
 ** Adds synchronization to PlatformHpvm by wrapping it
 ** in a MutexWrapper.
 **/
public class PlatformHpvmSync {
    private static PlatformHpvmInf instance;

    private static Class platformHpvmInfClass = null;

    /** singleton accessor */
    public static synchronized PlatformHpvmInf getInstance()
    {
        if (instance == null) {
            // Built once; later calls return the same wrapper.
            instance = (PlatformHpvmInf) MutexWrapper.create(
                               (platformHpvmInfClass == null ? (platformHpvmInfClass = loadClass("com.hp.gwlm.platform.PlatformHpvmInf")) : platformHpvmInfClass ), PlatformHpvm.getInstance());
        }
        return instance;
    }

    private PlatformHpvmSync()
    {
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error, keeping the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
