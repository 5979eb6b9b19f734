/*
 * Checks that DataObjectCache keys values by an id and a time, keeps a stored null apart from a
 * missing entry, supports remove and clear, and that truncate drops entries older than a date.
 */
package com.hp.gwlm.storage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DataObjectCacheTest {

    @Test
    public void keysByIdAndTimeAndKeepsNullValues() {
        DataObjectCache cache = new DataObjectCache();
        cache.put(1, 100, "a");
        // get returns null both here and on a miss, so only contains tells a stored null from an
        // absent key.
        cache.put(1, 200, null);

        assertEquals("a", cache.get(1, 100));
        assertTrue(cache.contains(1, 200));
        assertNull(cache.get(1, 200));
        assertFalse(cache.contains(2, 100));
        // a miss is authoritative
        assertFalse(cache.isFull());

        cache.remove(1, 100);
        assertFalse(cache.contains(1, 100));
        cache.clear();
        assertFalse(cache.contains(1, 200));
    }

    @Test
    public void truncateDropsOlderEntriesButKeepsNewerAndDefaults() {
        DataObjectCache cache = new DataObjectCache();
        cache.put(5, -1, "default");
        cache.put(7, 100, "old");
        cache.put(7, 200, "kept");

        // Truncating at time 200 drops the entry at 100, keeps the one at exactly 200, and keeps
        // the entry stored at time -1.
        cache.truncate(new Date(200));
        assertTrue(cache.contains(5, -1));
        assertFalse(cache.contains(7, 100));
        assertTrue(cache.contains(7, 200));
    }
}
