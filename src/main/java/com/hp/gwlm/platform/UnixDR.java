package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: native data rendezvous of Unix systems. The subclass loads the native library.
 */
public abstract class UnixDR {

    /**
     * Only a subclass can be made; until it loads the native library, the native methods throw
     * UnsatisfiedLinkError.
     */
    protected UnixDR() {
    }

    public native long createRendezvous(String type) throws PlatformException;

    public native void destructRendezvous(long key, String type) throws PlatformException;

    public native boolean rendezvousExists(String type);

    public native double getValue(long key);

    public native long getTimestamp(long key);

    public native int listenRendezvous(long key) throws PlatformException;
}
