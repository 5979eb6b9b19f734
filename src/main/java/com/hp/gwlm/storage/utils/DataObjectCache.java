package com.hp.gwlm.storage.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Purpose: in-memory copy of one storage table, keyed by object id and configuration time.
 * It holds every entry it is given, so a miss means the object does not exist (isFull() is
 * false). A key may map to null. Not synchronized: callers lock on the cache object.
 */
public class DataObjectCache
{
    private Map map = new HashMap();

    public boolean contains(long id, long ts)
    {
        return map.containsKey(new Key(id, ts));
    }

    public Object get(long id, long ts)
    {
        // null means either no entry or an entry mapped to null; contains tells the two apart.
        return map.get(new Key(id, ts));
    }

    public void put(long id, long ts, Object value)
    {
        map.put(new Key(id, ts), value);
    }

    public void remove(long id, long ts)
    {
        map.remove(new Key(id, ts));
    }

    public void clear()
    {
        map.clear();
    }

    /**
     * Remove the entries older than the given date, as the table truncation does. Entries at
     * negative times (-1 marks the default policies) are kept.
     */
    public void truncate(Date d)
    {
        long limit = d.getTime();
        // Removal goes through the iterator so that changing the map mid-loop does not throw.
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Key key = (Key) it.next();
            // ts >= 0 keeps -1 and every other negative time, while the table truncation keeps
            // only -1.
            if (key.ts >= 0 && key.ts < limit)
                it.remove();
        }
    }

    /**
     * @return true if entries were left out, so a miss must be checked in the store; this cache
     *         keeps everything and answers false
     */
    public boolean isFull()
    {
        return false;
    }

    private static final class Key
    {
        private final long id;
        private final long ts;

        Key(long id, long ts) { this.id = id; this.ts = ts; }

        public boolean equals(Object o)
        {
            return o instanceof Key && ((Key) o).id == id && ((Key) o).ts == ts;
        }

        public int hashCode()
        {
            // Each long is folded to an int the way Long.hashCode does, then the two are combined.
            return (int) (id ^ (id >>> 32)) * 31 + (int) (ts ^ (ts >>> 32));
        }
    }
}
