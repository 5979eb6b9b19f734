/*
 * Pairs a timestamp with a resource domain descriptor. getID reads the ID from the wrapped
 * descriptor, so a descriptor must be supplied at construction. Equality is not overridden, so it
 * falls back to object identity.
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.util.Collection;

/**
 * This class provides a convenience database for GWLM objects.
 */

public class DBResourceDomain {

    private long time;
    private ResourceDomainDescriptor rdd;
    
    public DBResourceDomain(long time, ResourceDomainDescriptor rdd) {
	this.time=time;
	this.rdd=rdd;
    }

    public long getID() { return rdd.getID(); }

    public long getTimeStamp() { return time; }

    public ResourceDomainDescriptor getRDD() {
	return rdd;
    }

    public static DBResourceDomain[] toArray(Collection rddsL) {
	return (DBResourceDomain[])rddsL.toArray(new DBResourceDomain[rddsL.size()]);
    }

}
