package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Purpose: A workload: a named set of users and applications with the policies that size its
 * container. Its ID is -1 until the repository assigns one. Workloads order by name. The flags
 * tell which kind of container a workload stands for (whole OS, the OTHER container of a host, or
 * a VM guest); ContainerDescriptor.link sets them.
 */
public class Workload implements Serializable, Cloneable, Comparable {

    private static final long serialVersionUID = -2716620245937815209L;

    /**
     * The ID is -1 until assignID is called with the repository's ID.
     */
    private long id = -1;
    private String name;
    /**
     * The string fields start empty rather than null, but setDescription and setUUID store a null
     * as given.
     */
    private String hostname = "";
    private String description = "";
    private String uuid = "";
    private boolean wholeOS;
    private boolean other;
    private boolean vmGuest;
    private long timeStamp;
    private ArrayList policies = new ArrayList();
    private ArrayList users = new ArrayList();
    private ArrayList applications = new ArrayList();

    public Workload(String name) {
        this.name = name;
    }

    /** A workload known by its ID only, e.g. as a look-up key. */
    public Workload(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public static Workload[] toArray(Collection c) {
        return (Workload[]) c.toArray(new Workload[c.size()]);
    }

    public long getID() {
        return id;
    }

    public void assignID(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Workloads compare by name.
     */
    public int compareTo(Object o) {
        // The order is case-sensitive String order. A null name on either side throws
        // NullPointerException.
        return name.compareTo(((Workload) o).getName());
    }

    /** @return the host name in lower case, "" if none */
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        // Host names are stored in lower case so they compare without regard to case; null becomes
        // an empty string.
        this.hostname = (hostname == null) ? "" : hostname.toLowerCase();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The native ID of the VM guest this workload stands for. */
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public boolean isWholeOS() {
        return wholeOS;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isVMGuest() {
        return vmGuest;
    }

    public void setIsWholeOS(boolean b) {
        wholeOS = b;
    }

    public void setIsOther(boolean b) {
        other = b;
    }

    public void setIsVMGuest(boolean b) {
        vmGuest = b;
    }

    /**
     * Clears all three kinds at once, so that link can set exactly one afresh.
     */
    public void clearFlags() {
        wholeOS = false;
        other = false;
        vmGuest = false;
    }

    /** The configuration time this copy belongs to. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public PolicyDescriptor[] getPolicyDescriptors() {
        // Each call returns a new array; changing that array does not change the attached
        // policies.
        return PolicyDescriptor.toArray(policies);
    }

    /**
     * Attaches a policy unless it is null or a policy with its ID is attached already.
     */
    public void attachPolicy(PolicyDescriptor pd) {
        if (pd == null)
            return;
        // Duplicates are detected by ID alone. A later policy with the same ID is dropped even if
        // its other fields differ, and the first one stays.
        for (Iterator it = policies.iterator(); it.hasNext();)
            if (((PolicyDescriptor) it.next()).getID() == pd.getID())
                return;
        policies.add(pd);
    }

    public void clearPolicy() {
        policies.clear();
    }

    public String[] getUsers() {
        return (String[]) users.toArray(new String[users.size()]);
    }

    public void addUser(String[] names) {
        // Users stay unique: a name already present, or repeated within names, is added only once.
        for (int i = 0; i < names.length; i++)
            if (!users.contains(names[i]))
                users.add(names[i]);
    }

    public void removeUser(String[] names) {
        // ArrayList.remove removes only the first match, which is enough because addUser keeps
        // names unique.
        for (int i = 0; i < names.length; i++)
            users.remove(names[i]);
    }

    public Application[] getApplications() {
        return (Application[]) applications.toArray(new Application[applications.size()]);
    }

    public void addApplication(Application[] apps) {
        // Unlike users, applications are not deduplicated, so the same path can appear twice.
        for (int i = 0; i < apps.length; i++)
            applications.add(apps[i]);
    }

    /**
     * Removes the applications with the paths of the given ones.
     */
    public void removeApplication(Application[] apps) {
        // Every application with a matching path is removed, not just the first one.
        for (int i = 0; i < apps.length; i++)
            for (Iterator it = applications.iterator(); it.hasNext();)
                if (((Application) it.next()).getPath().equals(apps[i].getPath()))
                    it.remove();
    }

    /**
     * @return a copy with lists of its own (the policies themselves are shared)
     */
    public Object clone() {
        try {
            // The new lists let the copy attach or remove entries without changing this workload's
            // lists.
            Workload w = (Workload) super.clone();
            w.policies = (ArrayList) policies.clone();
            w.users = (ArrayList) users.clone();
            w.applications = (ArrayList) applications.clone();
            return w;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
