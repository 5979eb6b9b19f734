package com.hp.gwlm.node;

import com.hp.gwlm.common.DateRange;

import java.io.Serializable;
import java.util.Date;

/**
 * Purpose: an object held by a DataCache together with the time it was
 * added. Written to the history file, so its form must stay stable.
 */
class CacheEntry implements Serializable {

    /**
     * The fixed serialVersionUID lets entries already written to the history file read back after
     * this class changes.
     */
    private static final long serialVersionUID = -4420911326781190851L;

    private Object cachedObject;
    private Date added;

    CacheEntry(Object obj, Date added) {
        this.cachedObject = obj;
        this.added = added;
    }

    Object getCachedObject() {
        return cachedObject;
    }

    /**
     * True when the entry was added within the given range.
     */
    boolean addedInRange(DateRange range) {
        return range.inRange(added);
    }
}
