package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: data rendezvous, through which outside programs hand in custom metric values.
 */
public interface PlatformDRInf {

    /** Creates a rendezvous of the given type and returns its key. */
    public long createRendezvous(String type) throws PlatformException;

    /**
     * Removal takes the type as well as the key; the simulator drops the key's value and timestamp
     * too.
     */
    public void destructRendezvous(long key, String type) throws PlatformException;

    /**
     * True when any rendezvous of that type exists, whatever its key.
     */
    public boolean rendezvousExists(String type);

    /** Last value handed in. */
    public double getValue(long key);

    /** Time of the last value, 0 when there is none yet. */
    public long getTimestamp(long key);

    /** Waits for a value; returns an error code, 0 when fine. */
    public int listenRendezvous(long key) throws PlatformException;
}
