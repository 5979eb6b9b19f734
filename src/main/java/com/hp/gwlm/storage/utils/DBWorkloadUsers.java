package com.hp.gwlm.storage.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class provides a convenience database for the stored objects: the users of
 * one workload at one configuration time.
 */

public class DBWorkloadUsers {

    private long wkid;
    private long time;
    private List users;

    public DBWorkloadUsers(long wkid, long time) {
	this.wkid=wkid;
	this.time=time;
	users=new ArrayList();
    }

    public long getID() { return wkid; }
    public long getTimeStamp() { return time; }

    /**
     * Returns a new array each time; changing it does not change the stored users.
     */
    public String[] getUsers() {
	return (String[])users.toArray(new String[users.size()]);
    }

    public void addUser(String user) {
	users.add(user);
    }

    /**
     * Appends in the given order; duplicates are kept.
     */
    public void addUsers(String[] users) {
	for (int i=0; i<users.length; i++)
	    addUser(users[i]);
    }

    public static DBWorkloadUsers[] toArray(Collection wkldUsers) {
	return (DBWorkloadUsers[])wkldUsers.toArray(new DBWorkloadUsers[wkldUsers.size()]);
    }

}
