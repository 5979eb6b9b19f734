package com.hp.gwlm.storage.utils;

import com.hp.gwlm.util.Utils;

import java.util.Collection;

/**
 * This class keeps track of association (i.e. transient) changes:
 * WD<->RD<->CD<->PD
 *
 * Useful for determining what changed in the environment over
 * a period of time, and for comparing 2 different environments.
 */

public class DBAssociations {

    private long wkid;
    private long rdid;
    private long cdid;
    private long pdid;
    private long time;
    
    public DBAssociations(long wkid,long rdid,long cdid,long pdid,long time) {
	this.wkid=wkid;
	this.rdid=rdid;
	this.cdid=cdid;
	this.pdid=pdid;
	this.time=time;
    }

    public long getWDID() { return wkid; }
    public long getRDID() { return rdid; }
    public long getCDID() { return cdid; }
    public long getPDID() { return pdid; }

    /**
     * The ID used for grouping is the workload ID, so several records can share one getID value.
     */
    public long getID() { return getWDID(); }

    public long getTimeStamp() { return time; }
    
    /**
     * Hashes the workload ID only; equals compares all five fields, so records that differ only in
     * time share a bucket but stay distinct.
     */
    public int hashCode() {
	return Utils.hashLong(wkid);
    }

    public boolean equals(Object o) {
	if (o instanceof DBAssociations) {
	    DBAssociations assoc = (DBAssociations)o;
	    return
		assoc.wkid==wkid && assoc.rdid==rdid &&
		assoc.cdid==cdid && assoc.pdid==pdid &&
		assoc.time==time;
	}
	return false;
    }

    public String toString() {
	return new StringBuffer().append("[").append(wkid).append(", ").append(time).append("]").toString();
    }
    
    public static DBAssociations[] toArray(Collection assocsL) {
	return (DBAssociations[])assocsL.toArray(new DBAssociations[assocsL.size()]);
    }

}
