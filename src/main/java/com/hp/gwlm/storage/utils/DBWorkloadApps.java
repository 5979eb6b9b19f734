/*
 * Gathers the applications recorded for one workload ID at one timestamp. The add methods append
 * in call order and check for neither duplicates nor nulls. getApps returns a new array on each
 * call, so changing that array leaves the stored list unchanged.
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class provides a convenience database for GWLM objects.
 */

public class DBWorkloadApps {

    private long wkid;
    private long time;
    private List apps;
    
    public DBWorkloadApps(long wkid, long time) {
	this.wkid=wkid;
	this.time=time;
	apps=new ArrayList();
    }

    public long getID() { return wkid; }
    public long getTimeStamp() { return time; }

    public Application[] getApps() {
	return (Application[])apps.toArray(new Application[apps.size()]);
    }
    
    public void addApp(Application app) {
	apps.add(app);
    }
    
    /**
     * Each element goes through addApp, so elements are appended in array order; an empty array
     * adds nothing.
     */
    public void addApps(Application[] apps) {
	for (int i=0; i<apps.length; i++)
	    addApp(apps[i]);
    }
    
    public static DBWorkloadApps[] toArray(Collection assocApps) {
	return (DBWorkloadApps[])assocApps.toArray(new DBWorkloadApps[assocApps.size()]);
    }

}
