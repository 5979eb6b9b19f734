package com.hp.gwlm.storage.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Purpose: keeps the configuration snapshots DataManager rebuilt, keyed by configuration time.
 * Only the most recently used ones are kept, since a prefetch loads every snapshot. Not
 * synchronized: callers lock on the cache object.
 */
public class HistConfigCache
{
    /** Snapshots kept at most. */
    private static final int CAPACITY = 64;

    /**
     * Access order (the third argument true) makes get() count as a use. So once a put goes past
     * 64 entries, removeEldestEntry drops the least recently used snapshot.
     */
    private Map map = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > CAPACITY;
            }
        };

    public boolean contains(long configTime)
    {
        return map.containsKey(Long.valueOf(configTime));
    }

    public Object get(long configTime)
    {
        return map.get(Long.valueOf(configTime));
    }

    public void put(long configTime, ConfigTransport config)
    {
        map.put(Long.valueOf(configTime), config);
    }
}
