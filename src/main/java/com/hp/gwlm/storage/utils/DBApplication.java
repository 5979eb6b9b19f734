/*
 * Pairs a numeric ID with an Application. Equality and hashCode both use only the ID, so two
 * wrappers with the same ID but different applications are equal and collapse into one entry in a
 * hash set or map.
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.util.Utils;

import java.util.Collection;

/**
 * This class provides a convenience database for GWLM objects.
 */

public class DBApplication {

    private long id;
    private Application app;
    
    public DBApplication(long id, Application app) {
	this.id=id;
	this.app=app;
    }

    public long getID() {
	return id;
    }

    public Application getApplication() {
	return app;
    }

    /**
     * Uses Utils.hashLong on the ID, which keeps the hash consistent with equals.
     */
    public int hashCode() {
	return Utils.hashLong(id);
    }

    public boolean equals(Object o) {
	if (o instanceof DBApplication)
	    return ((DBApplication)o).id == id;
	return false;
    }
    
    public String toString() {
	return new StringBuffer().append("[").append(id).append("]").toString();
    }

    public static DBApplication[] toArray(Collection appsL) {
	return (DBApplication[])appsL.toArray(new DBApplication[appsL.size()]);
    }

}
