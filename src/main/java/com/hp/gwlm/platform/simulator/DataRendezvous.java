package com.hp.gwlm.platform.simulator;

import java.util.HashMap;
import java.util.Map;

/**
 * The simulated rendezvous through which outside programs hand custom metrics to the agent. Only
 * simulator code (PlatformDR.setValue) can put a value in; until then the timestamp reads 0, which
 * callers take as "no reading".
 */
class DataRendezvous {
    /**
     * Created lazily in getInstance, so every caller shares one set of maps.
     */
    private static DataRendezvous instance;

    private long nextKey = 0;
    /** Long key -> String type. */
    private Map types = new HashMap();
    /** Long key -> Double value. */
    private Map values = new HashMap();
    /** Long key -> Long seconds of the last setValue. */
    private Map secs = new HashMap();

    static synchronized DataRendezvous getInstance() {
        if (instance == null) {
            instance = new DataRendezvous();
        }
        return instance;
    }

    private DataRendezvous() {
    }

    synchronized long create(String type) {
        // Keys start at 0 and are never reused, even after destruct.
        long key = nextKey++;
        types.put(new Long(key), type);
        return key;
    }

    /**
     * type is not compared with the stored type; the key alone decides what is removed.
     */
    synchronized void destruct(long key, String type) {
        Long k = new Long(key);
        types.remove(k);
        values.remove(k);
        secs.remove(k);
    }

    synchronized boolean exists(String type) {
        // containsValue scans every key, so this is true when any key has this type.
        return types.containsValue(type);
    }

    synchronized double getValue(long key) {
        Double v = (Double)values.get(new Long(key));
        // An unknown key, or one with no value yet, reads 0.0.
        return (v == null) ? 0.0 : v.doubleValue();
    }

    synchronized void setValue(long key, double value) {
        values.put(new Long(key), new Double(value));
        // Whole seconds, not milliseconds: 1234567 ms is stored as 1234.
        secs.put(new Long(key), new Long(System.currentTimeMillis() / 1000));
    }

    synchronized long getSecs(long key) {
        Long s = (Long)secs.get(new Long(key));
        return (s == null) ? 0 : s.longValue();
    }
}
