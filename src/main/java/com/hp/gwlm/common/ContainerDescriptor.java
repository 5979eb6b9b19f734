package com.hp.gwlm.common;

import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class ContainerDescriptor implements Serializable, Comparable, Cloneable {
    protected boolean icapSupported = false;
    protected boolean ticapSupported = false;
    protected boolean isStopped = false;

    // ancestor status
    protected boolean ancestor = false;
    // failure - transient problem recorded for this cd
    protected Exception failure;
        
    // entitlement will lag nextEntitlement - it only gets updated
    // when updateEntitlement is called
    protected BasicResource entitlement = new BasicResource();
    private BasicResource nextEntitlement = new BasicResource();
    
    // data members
    //
    // actual resource assignment
    protected BasicResource size;
    // resource upper bound
    protected BasicResource maximum;
    // resource lower bound
    protected BasicResource minimum;
    protected String containerName;
    // time stamp of this cd
    private long timeStamp;
    protected long id = -1;

    protected BasicResource granularity;

    protected long wkldID = -1;

    protected TreeMap pds = new TreeMap();

    protected BasicResource utilization;
    protected String nativeId;
    protected String type;
    protected String parentId;
    protected String hostName;
    protected boolean isManaged;
    
    private static final long serialVersionUID = 1140139058280377497L;

    /**
     * Set all the transient values to their default state.
     */
    public void resetTransientValues() {
	ancestor = false;
	isStopped = false;
	icapSupported = false;
	ticapSupported = false;
	utilization = new BasicResource();
	failure = null;
    }
    
    /**
     * Find the index of the parent of this container descriptor
     * 
     * @param cds - a list of cds to search through
     *
     * @return the index of this cd's parent or -1 if it has no parent
     */
    public int findParentIndex(ContainerDescriptor[] cds) {
	if (cds != null)
	    for(int i=0;i<cds.length;i++) {
		ContainerDescriptor cd=cds[i];
		if (cd != null && cd.isParentOf(this))
		    return i;
	    }
	return -1;
    }
    /**
     * Find the cd of the parent of this container descriptor
     * 
     * @param cds - a list of cds to search through
     *
     * @return the cd of this cd's parent or null if it has no parent
     */
    public ContainerDescriptor findParent(ContainerDescriptor[] cds) {
	int parentIndex=findParentIndex(cds);
	if (parentIndex >= 0) 
	    return cds[parentIndex];
	return null;
    }
    /**
     * @param desiredAncestorState - the state to set the ancestor state to
     * @param details - the ContainerDescriptors to set/clear ancestor state in.
     */
    public static void setAncestorState(boolean desiredAncestorState, ContainerDescriptor[] details) {
        if (details != null)
            for(int i=0;i<details.length;i++) {
		ContainerDescriptor cd=details[i];
                if (cd != null) 
                    cd.setAncestor(desiredAncestorState);
            }
    }
    /**
     * @param children an array Containers which are initial roots
     * @param containers an array of all Containers
     *
     * @return number of containers whose ancestor states were changed from false to true
     */
 
    public static int markAncestors(ContainerDescriptor[] children, ContainerDescriptor[] containers) {
        int marked=0;
        for(int cdc=0;cdc<children.length;cdc++) {
            ContainerDescriptor child=children[cdc];
            
            // The walk stops at the first container that is already marked. That container's
            // ancestors were marked by an earlier child, so each ancestor is counted only once.
            while(true) {
                ContainerDescriptor parent=
                    child.findParent(containers);
                            
                if (parent == null) 
                    break;
                
                if (parent.isAncestor()) 
                    break;
                
                parent.setAncestor(true);
                marked+=1;
                
                child=parent;
            }
        }
        return marked;
    }
    /**
     * @param details - A list of ContainerDetails
     * @param state - true or false
     *
     * @return a new array of all the ContainerDetails in details with the requested ancestor state
     */
    public static ContainerDescriptor[] extractAncestorCds(ContainerDescriptor[] details, boolean state) {
        ArrayList ancestorContainers = new ArrayList();
        if (details != null) {
	    for(int i=0;i<details.length;i++)  {
		ContainerDescriptor cd=details[i];
		if (cd != null && details[i].isAncestor() == state) {
		    ancestorContainers.add(cd);
		}
	    }
	}
        return (ContainerDescriptor [])
            ancestorContainers.toArray(new ContainerDescriptor[ancestorContainers.size()]);
            
    }
    /**
     *
     * @param children - a list of children cds to find ancestors
     * @param all - a list of all cds
     *
     * @return a list of containers that are ancestors of the list of children provided
     */
    public static ContainerDescriptor[] findAncestors(ContainerDescriptor[] children, ContainerDescriptor[] all) {
	// Ancestor flags are cleared before and after the walk. This keeps markAncestors' early stop
	// from seeing stale marks, and leaves no marks behind for later calls.
	setAncestorState(false,all);
	markAncestors(children,all);
	ContainerDescriptor []ancestors=extractAncestorCds(all, true);
	setAncestorState(false,all);
	return ancestors;
    }

    /**
     * @return true if this is the default container type.
     */
    private boolean isDefault(String defaultNativeID) {
        return defaultNativeID != null && defaultNativeID.equals(getNativeId());
    }

    /**
     * @return true if this is the default container type.
     */
    public boolean isDefault() {
        return isDefault(ContainerTypes.getDefaultNativeID(getType()));
    }

    /**
     * Assign new ContainerDescriptor IDs to an array of ContainerDescriptors
     * Also assign the array a new time stamp
     */
    static public void addContainerIdsWithSkip(ContainerDescriptor[] cds, long ts, int skip, String defaultContainerName) {
      for(int i=0;i<cds.length;i++) {
        // Each slot is replaced by a new copy carrying the new time stamp. Callers holding the old
        // objects do not see these changes.
        cds[i]=new ContainerDescriptor(cds[i], ts);
        
        // The default container is renamed by building yet another copy. That copy keeps the same
        // id and native id but does not copy entitlement or nextEntitlement.
        if (defaultContainerName != null && cds[i].isDefault())
            cds[i]=new ContainerDescriptor(cds[i], cds[i].getID(), 
                                           defaultContainerName, 
                                           cds[i].getNativeId());
        
        if (cds[i].getID() < 0)
           try {
              // A descriptor that already has a non-negative id throws, and that is ignored here,
              // so existing ids stay as they are.
              cds[i].assignID(-1 - i - skip);
           }
           catch(IllegalArgumentException iae) {
	   }
      }
    }

    /**
     * Remove a ContainerDescriptor from an array
     */
    static public ContainerDescriptor[] removeCdFromArray(long id, ContainerDescriptor [] oldArray) {
        ContainerDescriptor []newArray=null;
        if (oldArray != null) {
	    ArrayList newList=new ArrayList();
	    int oldArrayCount=oldArray.length;
	    for(int i=0;i<oldArrayCount;i++) {
		// A null element here throws NullPointerException. A null input array returns null, not an
		// empty array.
		if (oldArray[i].getID() != id)
		    newList.add(oldArray[i]);
	    }

	    int newArrayCount = newList.size();
	    newArray=new ContainerDescriptor[newArrayCount];
	    if (newArrayCount > 0) 
		newArray=(ContainerDescriptor[])newList.toArray(newArray);
	}
        return newArray;
    }

    /**
     * Get a list of all the ContainerDescriptor's which are children of this one
     *
     * @param all - and array of all cds
     *
     * @return list of decendant cds
     */
    public ArrayList getDescendants(ContainerDescriptor[] all) {
        ArrayList descendants = new ArrayList();
        if (all != null) {
	    for(int i=0, iCount = all.length; i<iCount; i++) {
		// This recursion assumes the parent links form no cycle. A container reachable by two
		// paths is listed twice.
		if (isParentOf(all[i])) {
		    descendants.add(all[i]);
		    descendants.addAll(all[i].getDescendants(all));
		}
	    }
	}
        return descendants;
    }
    
    /**
     * Get a set of all the hosts of a container's descendants
     *
     * @param all - and array of all cds
     *
     * @return list of descendants' hosts
     */
    public HashSet getDescendantsHosts(ContainerDescriptor all[]) {
	ArrayList descendants;
	HashSet hosts=new HashSet();
	String hostName;
	InetAddress addr = null;

	descendants = getDescendants(all);
	for (Iterator it = descendants.iterator(); it.hasNext();) {
	    ContainerDescriptor cd = (ContainerDescriptor) it.next();
	    
	    hostName = cd.getHostName();
	    // A null host name here throws NullPointerException. An empty one is skipped.
	    if (hostName.length() == 0) {
		continue;
	    }
	    // Names are resolved to addresses so that different names for one host count once. If
	    // resolution fails, the lower-cased name itself is used.
	    try {
		addr= InetAddress.getByName(hostName);
		hostName=addr.getHostAddress();
	    } catch (Exception e) {
	    }
	    hosts.add(hostName);
	}

	return hosts;
    }
    protected int getDescendantsHostCount(ContainerDescriptor all[]) {
	return getDescendantsHosts(all).size();
    }


    /**
     * @param all - and array of all cds
     *
     * @return true if all of the descendants of this cd have the same host name
     */
    public boolean isLocalAncestor(ContainerDescriptor all[]) {
        // A count of 0, meaning no descendants or none with a host, makes a container neither
        // local nor global.
        return getDescendantsHostCount(all) == 1;
    }
    /**
     * @param all - and array of all cds
     *
     * @return true if the descendants of this cd span multiple hosts
     */
    public boolean isGlobalAncestor(ContainerDescriptor all[]) {
        return getDescendantsHostCount(all) > 1;
    }

    /** 
     * @return true if icap is supported for this cd
     */
    public boolean isIcapSupported() {
        return icapSupported;
    }
    /**
     * @return true if ticap is supported for this cd
     */
    public boolean isTicapSupported() {
        return ticapSupported;
    }
    /** 
     * @return true if the cd has been stopped
     */
    public boolean isStopped() {
        return isStopped;
    }
    /** 
     * @return the failure transient data member
     */
    public Exception getFailure() {
	return failure;
    }
    /**
     * @return current ancestor state
     */
    public boolean isAncestor() {
        return ancestor;
    }

    /** 
     * Set icap support for this cd
     */
    public void setIcapSupported(boolean s) {
        icapSupported = s;
    }
    /** 
     * Set ticap support for this cd
     */
    public void setTicapSupported(boolean s) {
        ticapSupported = s;
    }
    /** 
     * Set stopped state for this cd
     */
    public void setStopped(boolean s) {
        isStopped = s;
    }
    public void setFailure(Exception failure) {
	this.failure=failure;
    }
    /** 
     * Set ancestor for this cd
     */
    public void setAncestor(boolean s) {
        ancestor = s;
    }

    /**
     * @return value of entitlement 
     *
     * @see com.hp.gwlm.common.ContainerDescriptor#nextEntitlement
     */
    public BasicResource getEntitlement () {
        return entitlement;
    }
     /**
     * @return value of nextEntitlement 
     * 
     * A new Entitlement passed to updateEntitlement does not become 
     * visible via getEntitlement() until the following call to
     * updateEntitlement.
     *
     * @see com.hp.gwlm.common.ContainerDescriptor#getEntitlement
     */
    public BasicResource getNextEntitlement () {
	return nextEntitlement;
    }

    /**
     * Replace the current value of the nextEntitlement with new value 
     */
    public void updateEntitlement(BasicResource newEntitlement) {
        // make sure we don't clean up current Entitlement
        // it's getting used for adjustments, algorithm
        entitlement = new BasicResource(nextEntitlement);
        nextEntitlement = new BasicResource(newEntitlement);
    }

    /** 
     * Retrieve resource granularity.
     *
     * Granularity depends on Container Type. If
     * this has been overridden in the container descriptor then use
     * this value instead.
     */
    public BasicResource getGranularity() {
        if (granularity == null) {
            return ContainerTypes.getGranularity(getType());
        } else {
            return granularity;
        }
    }

    /**
     * Get the current resource assignment of this cd 
     */
    public BasicResource getSize() {
        return size;
    }

    public String getHostName() {
	// Lower-casing keeps host comparisons and unique id strings case-insensitive on this side.
	return (hostName != null?hostName.toLowerCase():hostName);
    }

    public String getName() {
	return containerName;
    }
    
    /**
     * @return the container's ID
     */
    public long getID() {
	return id;
    }

    /**
     * Get the maximum resource assignments configured on this cd 
     */
    public BasicResource getMaximum() {
        return maximum;
    }

    /**
     * Are you allowed to create setables for the max for this type.
     * @param name of resource
     * @return if you can manipulate maximums for this container type
     */
    public boolean isMaxAdjustable(String name) {
        // Only the CPU maximum of an hpvm container is locked. A null name counts as adjustable. A
        // null type throws.
        return !(name != null && getType().equals("hpvm") &&
                 name.equals("CPU"));
    }
    
    /**
     * Get the minimum resource assignments configured on this cd 
     */
    public BasicResource getMinimum() {
        return minimum;
    }

    /**
     * @return the time stamp associated with this cd
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return id of associated workload (-1 for none)
     */
    public long getWkldID() {
      return wkldID;
    }

    /**
     * Get the most recent utilization reported for this container.
     * @return the most recent packeted utilization
     */
    public BasicResource getUtilization() {
        return utilization;
    }
    
    /**
     * Get the native id of this container.
     * @return the unique identification for this container from a particular source
     */
    public String getNativeId() {
        return nativeId;
    }

    /**
     * Get the policy descriptors associated with this cd 
     *
     * @return a list of Policy Descriptors
     */
    public PolicyDescriptor [] getPolicyDescriptors() {
        if (pds == null) return null;
        return (PolicyDescriptor[])pds.values().
            toArray(new PolicyDescriptor[pds.size()]);
    }

    /**
     * Given a Policy Descriptor with an ID, find it in this cds list 
     *
     * @return the policy decriptor or null if not found
     */
    public PolicyDescriptor getPolicyDescriptor(PolicyDescriptor pd) {
        if (pd == null) return null;
        // Keys are Long ids, so lookup matches on id alone.
        return (PolicyDescriptor)pds.get(new Long(pd.getID()));
    }

    /**
     * Find the policy descriptors associated with this cd which are clipped by
     * the limit provided
     * @param limit - scope of Basic Resource against which we test policy
     *
     * @return a list of PolicyDescriptorS that are clipped
     */
    public PolicyDescriptor [] getClippedPolicies(BasicResource limit) {
	ArrayList list = new ArrayList();
	PolicyDescriptor[] pds = getPolicyDescriptors();
	// Throws NullPointerException if the policy map is null.
	for(int i=0;i<pds.length;i++) {
	    if (pds[i].getRequest().hasResourceGreaterThan(limit))
		list.add(pds[i]);
	}
	return (PolicyDescriptor[])list.
            toArray(new PolicyDescriptor[list.size()]);
    }

    /**
     * @return this cds treemap of pds
     */
    private TreeMap getPDs() {
        return pds;
    }

    /**
     * @return - the container type
     */
    public String getType() {
        return type;
    }
    

    /**
     * some container types need an Application Manager to be the workload
     * specified in policy engine documents.  This defines which type of
     * container
     * 
     * @return if this container type needs manager
     */
    public boolean needsAppMgr() {
	return ContainerTypes.needsAppMgr(getType());
    }
    
    protected static String getUniqueIdStringSeparator() {
        return "~";
    }

    /**
     * @return a cds unique string.
     */
    public String getUniqueIdString() {
        return ContainerTypes.makeUniqueIdString(getType(),
                                                 getHostName(),
                                                 getNativeId(),
                                                 getUniqueIdStringSeparator());
    }
    /**
     * @return true if the string matches this cd's unique string
     */
    public boolean uniqueIdStringMatch(String stringToCompare) {
        return stringToCompare != null && 
            stringToCompare.equals(getUniqueIdString());
    }

    /**
     * @return the parent ID 
     */
    public String getParentId() {
      return parentId;
    }

    /**
     * @return the sibling matching string
     */
    public String getSiblingMatchingString() {
        String type=getType();
        String parent=getParentId();
        // A complex uses its own native id in place of a parent id. Other types treat a null
        // parent as "", so parentless containers of the same type and host match each other as
        // siblings.
        if (type.equals("complex"))
            parent=getNativeId();
        else {
            if (parent == null) parent="";
        }
        
        return ContainerTypes.makeUniqueIdString(type,
                                                 getHostName(),
                                                 parent,
                                                 getUniqueIdStringSeparator());
    }

    /** 
     * @return true if two cds are siblings partners.
     *
     * @param otherMatchingString - the matching string for some other cd
     */
    public boolean isSiblingOf(String otherMatchingString) {
        if (otherMatchingString != null) {
         return otherMatchingString.equals(getSiblingMatchingString());
        }
       else {
	    return false;
	}
    }
    /**
     * @return true if the otherCD is a sibling of this cd.
     */
    public boolean isSiblingOf(ContainerDescriptor otherCD) {
        if (otherCD != null) {
            return isSiblingOf(otherCD.getSiblingMatchingString());
        }
        else {
            return false;
        }
    }
 
    /**
     * @return true if this cd is the parent of the other cd
     *
     * <pre>
     * @param otherParentNativeId must match this nativeId
     * @param otherType must be fss when this is a pset
     * @param otherHostname must equal this host when this is a pset
     * </pre>
     */
    public boolean isParentOf(String otherParentNativeId, 
                              String otherType,
                              String otherHostname) {

        String localType=getType();
        
        // A container is a parent when the other's parent id equals its native id. Beyond that, a
        // pset parents only an fss on the same host, and an fss or mrg never parents anything.
        boolean isParent=otherParentNativeId != null && 
            otherParentNativeId.equals(getNativeId());

        if (isParent) {
            if (localType.equals("pset")) {
                isParent=((otherHostname != null &&
                           otherHostname.equals(getHostName())) &&
                          otherType != null && otherType.equals("fss"));
            }
            else if (localType.equals("fss") || localType.equals("mrg"))
                isParent = false;
	}
        
	return isParent;
    }
    /**
     * @return true if this cd is the parent of the other cd
     *
     * @param otherCD the child of this
     */
    public boolean isParentOf(ContainerDescriptor otherCD) {
        if (otherCD != null) 
            return isParentOf(otherCD.getParentId(),
                              otherCD.getType(),
                              otherCD.getHostName());
        else
            return false;
    }

    /**
     * @return true if this container is managed
     */
    public boolean isManaged() {
      return isManaged;
    }

    /**
     * Transform a collection of containers into an array.
     * 
     * @param listOfContainerDescriptors a list of ContainerDescriptor objects.
     * @return an array implementation of the list.
     */
    public static ContainerDescriptor[] toArray(Collection listOfContainerDescriptors) {
        return (ContainerDescriptor[])
            listOfContainerDescriptors.toArray(new ContainerDescriptor[listOfContainerDescriptors.size()]);
    }

    public int hashCode() {
        return Utils.hashLong(id);
    }

    /**
     * @return a deep copy, exclusive of policy instances.
     *
     * pds and the basicresource data members that can be changed by
     * the interfaces must be copied.
     */
    public Object clone() {
        try {
            // size, maximum and minimum are cloned without null checks, so cloning throws if any
            // of them is null. The policy map is copied shallowly, so the PolicyDescriptor objects
            // are shared.
            ContainerDescriptor c=(ContainerDescriptor)super.clone();
            c.pds = (TreeMap)pds.clone();
            c.size = (BasicResource)size.clone();
            c.maximum = (BasicResource)maximum.clone();
            c.minimum = (BasicResource)minimum.clone();
            
            if (utilization != null)
              c.utilization = (BasicResource)utilization.clone();
            if (entitlement != null)
                c.entitlement = (BasicResource)entitlement.clone();
            if (nextEntitlement != null)
                c.nextEntitlement = (BasicResource)nextEntitlement.clone();
            
            if (granularity != null)
                c.granularity = (BasicResource)granularity.clone();
            
            return c;
        }
        catch(CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     *  @return true if these cds have the same IDs
     */
    public boolean equals(Object o) {
        // Equality and hashCode use only id. Renaming a descriptor or changing its resources keeps
        // it equal, which is why id must not change once the descriptor is used as a key.
        if (!(o instanceof ContainerDescriptor)) return false;
        ContainerDescriptor desc=(ContainerDescriptor)o;
        return id == desc.getID();
    }

    /**
     * Comparison operation based on the container's name
     * 
     * @param cdo an object to compare against
     * @return a negative value if this container is "less than" the parameter.
     * @throws ClassCastException if this container and the parameter
     * are not the same.
     */
    public int compareTo(Object cdo) throws ClassCastException {
        if (! (cdo instanceof ContainerDescriptor)) {
            throw new ClassCastException("Cannot compare to object: " + cdo);
	}
        ContainerDescriptor cd=(ContainerDescriptor)cdo;
        // Ordering is by name while equality is by id, so sorted collections may treat two unequal
        // descriptors as duplicates. A null name throws NullPointerException.
        return containerName.compareTo(cd.getName());
    }

    /**
     * Assign an ID to this descriptor.
     * ContainerDescriptor::id is immutable, since descriptors are used as keys,
     * changing the id's value of a descriptor used in tables can leave ghost
     * associations.
     *
     * @param newID the new Container ID.
     * @throws an exception if the descriptor's ID has already been assigned.
     */
    public void assignID(long newID) throws IllegalArgumentException {
        // Only a negative id may be replaced. addContainerIdsWithSkip relies on this by assigning
        // -1 - i - skip, which stays negative, so a later assignID can still replace it. Example:
        // i 0 and skip 2 give -3.
        if (this.id >= 0) {
            throw new IllegalArgumentException("Compartment ID is immutable.");
	}

        this.id = newID;
    }

    /**
     * Attach a PolicyDescriptor
     */
    public void attachPolicy(PolicyDescriptor pd) {
        if (pd != null)
            pds.put(new Long(pd.getID()), pd);
    }
    
    /**
     * Attach PolicyDescriptors  
     */
    public void attachPolicy(PolicyDescriptor[] pd) {
        if (pd != null)
          for(int i=0;i<pd.length;i++)
            attachPolicy(pd[i]);
    }
 
    /**
     * Remove a PolicyDescriptor
     */
    public void detachPolicy(PolicyDescriptor pd) {
      if (pd != null)
          pds.remove(new Long(pd.getID()));
    }

    /**
     * Remove PolicyDescriptors
     */
    public void detachPolicy(PolicyDescriptor[] pd) {
        if (pd != null)
          for(int i=0;i<pd.length;i++)
            detachPolicy(pd[i]);
    }

    /**
     * Associate this ContainerDescriptor with a given Workload.  
     * require workload to have an ID
     */
    public void link(Workload w) throws IllegalArgumentException {

        // An unassigned workload id is -1 and is rejected before any workload flags change.
        if (w.getID() == -1) 
            throw new IllegalArgumentException("Workload ID not assigned.");

        wkldID = w.getID();

	// The workload's flags are cleared and set only for conjoinable types. For other types only
	// wkldID changes.
	if (ContainerTypes.isWholeOS(type)) {
            w.clearFlags();
            w.setIsWholeOS(true);
	    w.setHostname(this.getHostName());
	} else if(ContainerTypes.isSubOS(type) && isDefault()) {
            w.clearFlags();
            w.setIsOther(true);
	    w.setHostname(this.getHostName());
        } else if ("hpvm".equals(type)) {
            w.clearFlags();
            w.setIsVMGuest(true);
            w.setUUID(this.getNativeId());
	    w.setHostname(this.getHostName());
        }
    }

    /**
     * Remove the workload from this Container.
     */
    public void unlink(Workload w) {
        // This check is only enforced when assertions are enabled. Otherwise any workload unlinks.
        assert(wkldID != -1 && wkldID == w.getID());
        wkldID = -1;
    }

    /**
     * A container can have only be linked to one workload at a time.
     */
     public boolean isLinked(Workload w) {
         return (wkldID != -1 && wkldID == w.getID()) ? true : false;
     }

    /**
     * @return true if a workload / container can be linked
     */
    public boolean isConjoinable() {
        if (ContainerTypes.isWholeOS(getType()) ||
            ((ContainerTypes.isSubOS(getType()) &&
              isDefault())) ||
            "hpvm".equals(getType()))
            return true;
        // an unmanaged fss container with native id "0" is linkable too.
        else if (! isManaged() &&
                 "fss".equals(getType()) && 
                 getNativeId().equals("0"))
            return true;
        else
            return false;
    }
    
    /** 
     * @return true if the passed workload is tied to the same underlying
     * container as this ContainerDescriptor. Workloads flagged as whole OS,
     * other or VM guest must be on the same host as this container.
     *
     * @param w - a workload that needs to be checked to see if it is associated 
     * with this CD.
     */

    public boolean isConjoined(Workload w) { 

        // Host names are compared after lower-casing on this side only, so the workload's host
        // name must already be lower case to match.
        if (w.isWholeOS() || w.isOther() || w.isVMGuest()) {
            if (! getHostName().equals(w.getHostname())) {
                return false;
            }
        }

        if (ContainerTypes.isWholeOS(getType()) &&
            w.isWholeOS()) {
            return true;
        } else if (ContainerTypes.isSubOS(getType()) &&
                   w.isOther() &&
                   isDefault()) { 
            return true;
        } else if (!isManaged() &&
                    "fss".equals(getType()) && 
                    getNativeId().equals("0") &&
                    w.isOther()) {
            return true; 
        } else if ("hpvm".equals(getType())) {
            // hpvm needs the workload's UUID to equal this native id. The only way to get true is
            // through the VM guest flag.
            if (w.isVMGuest()) {
                if (getNativeId().equals(w.getUUID())) {
                    return true;
                }
            } 
            return false;
        } else {
            return false;
        }
    }

    /**
     * Update the current system resource assignment configuration on this cd.
     */
    public void updateSize (BasicResource newSize) {
        // make sure we don't clean up current Size
        size = new BasicResource(newSize);
    }

    /**
     * Change the most recent utilization report for this container.
     * @param newUtilization
     */
    public void updateUtilization(BasicResource newUtilization) {
	utilization = new BasicResource(newUtilization);
    }

    /**
     * Derive the minimums and maximums of the children of each container from
     * the container's own limits, working through the container types from
     * last to first.
     */
    public static void updateCdMinMax(ContainerDescriptor []unAssignedContainers, ContainerDescriptor []containers) 
    {
        String types[]=ContainerTypes.listTypes();

        // Types are walked from the last listed to the first, so a container's limits are derived
        // before they are passed down to its own children. Reordering the loops would let a child
        // pick up a parent limit that is about to change.
        for(int i=types.length-1;i>=0;i--)
        for(int cdc=0;cdc<containers.length;cdc++)
        {
            ContainerDescriptor child=containers[cdc];
            // containers are handled one type at a time
            String childType=child.getType();

	    if (types[i].equals("complex")) continue;
	    
	    if (types[i].equals(childType)) 
	    {
                BasicResource parentMin=
                    child.getMinimum();
		BasicResource parentMax=
		    child.getMaximum();
                ArrayList descendants=new ArrayList();
                // if this is an ancestor reserve room for the minimums.
                BasicResource descendantMinSum=new BasicResource();

                // collect all the known descendants and their minimums.
                for(int cpc=0;cpc<containers.length;cpc++)
                {
                    ContainerDescriptor possibleChild=containers[cpc];
                    if (child.isParentOf(possibleChild))
                    {
                        descendants.add(possibleChild);
                        descendantMinSum=descendantMinSum.sum(possibleChild.getMinimum());
                    }
                }
                
                // now go ahead and do the same for the unassigned
                // containers
                for(int cpc=0;cpc<unAssignedContainers.length;cpc++)
                {
                    ContainerDescriptor possibleChild=unAssignedContainers[cpc];
                    if (child.isParentOf(possibleChild))
                    {
                        descendants.add(possibleChild);
                        descendantMinSum=descendantMinSum.sum(possibleChild.getMinimum());
                    }
                }
                
                // we got the min descendants filled in
                for(Iterator iter=descendants.iterator();iter.hasNext();)
                {
                    ContainerDescriptor possibleChild=(ContainerDescriptor)iter.next();
                    String possibleChildType=possibleChild.getType();
                    BasicResource possibleChildMin=
                        possibleChild.getMinimum();
                    
		    boolean isHpvm = possibleChildType.equals("hpvm") && 
			possibleChild.isDefault();
                    boolean isHpvmHost = possibleChildType.equals("hpvmhost");
                    boolean isOs = possibleChildType.equals("os");
                    boolean assignableType = isOs || 
                                             isHpvmHost ||
                                             isHpvm || possibleChildType.equals("pset") || possibleChildType.equals("fss") || possibleChildType.equals("mrg");
                    if (!assignableType)
                        continue;

		    // Under an npar, an os or hpvmhost child takes the npar's limits directly and skips
		    // the sibling subtraction below. Every other assignable type under an npar is left
		    // unchanged.
		    if (childType.equals("npar")) {
			if (isOs) {
			    // The parent's BasicResource objects are shared, not copied, so a later change to
			    // one is seen by both containers.
			    possibleChild.minimum=parentMin;
			    possibleChild.maximum=parentMax;
			}
			else if (isHpvmHost) {
			    possibleChild.maximum = parentMax;
			    possibleChild.minimum = new BasicResource(parentMin);
			    // the hpvmhost minimum must cover the largest
			    // maximum of its unassigned non-default children
			    for(int uac=0;uac<unAssignedContainers.length;uac++)
				if (! unAssignedContainers[uac].isDefault() && possibleChild.isParentOf(unAssignedContainers[uac])) {
				    possibleChild.minimum =
					possibleChild.minimum.max(unAssignedContainers[uac].getMaximum());
				}
			    // The CPU minimum is rounded up to a whole unit. Example: 2.25 becomes 3.0.
			    double vmsCpuSum=
				Math.ceil(possibleChild.minimum.get("CPU"));
			    possibleChild.minimum.put("CPU", vmsCpuSum);
			}
			continue;
		    }

		    // A default hpvm child's minimum is the parent maximum scaled by its granularity. Its
		    // maximum is then recomputed below using the minimum read before this step.
		    if (isHpvm) {
			possibleChild.minimum =
			    parentMax.multiply(possibleChild.
					       getGranularity());
		    } 
		    // A child's maximum is the parent maximum minus the minimums of its siblings, and
		    // never below its own minimum. Example: parent max 4 CPU, child min 1, all children's
		    // mins sum to 3, so the child's max is 4 + 1 - 3 = 2. If the sum were 6, the result 4
		    // + 1 - 6 = -1 is raised back to the child's min of 1.
		    possibleChild.maximum = 
			(parentMax.sum(possibleChildMin)).
			    subtract(descendantMinSum).
			    max(possibleChildMin);
		}
	    }
        }
    }

    /**
     * Find this cd's match in the container descriptor array and replace it
     *
     * @param cdArray a list of cds to find the match of this cd in
     *
     * @return true if we found the match and replaced this cd.
     */
    public boolean replaceInArray(ContainerDescriptor[] cdArray) {
        // This assignment has no effect; it reads the id back into itself.
        id=getID();
        // A match on id alone is replaced. Only the first match is replaced.
        for(int i=0;i<cdArray.length;i++)
            if (cdArray[i].getID() ==id) {
		cdArray[i]=this;
                return true;
            }
        return false;
    }
    
    public String toString() {
        return getName() + "(" + getHostName() + ") ID: " + getID() + ",  " + new Date(getTimeStamp());
    }
    
   protected ContainerDescriptor() {
   }
   
   public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
                              BasicResource u, long id, String name, String hName,
                              String type,
                              String nativeId, long tstamp, String pid, 
                              boolean isManaged,
                              TreeMap pds) {
        maximum = new BasicResource(M);
        minimum = new BasicResource(m);
        size = new BasicResource(s);
        utilization = new BasicResource(u);
	this.id = id;
        this.containerName = name;
        this.hostName = hName;
        this.type = type;
        this.nativeId = nativeId;
        this.timeStamp = tstamp;
        this.parentId = pid;
        this.isManaged = isManaged;
        // The policy map is copied shallowly, so the PolicyDescriptor objects are shared between
        // the copies.
        this.pds = pds == null ? new TreeMap() : (TreeMap)pds.clone();
    }


	/**
	 * This constructor leaves the policy map at its field default, which is empty.
	 */
	public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
			    	   long id, long ts, String name, String hName, String ctype, 
					String nativeId,
					String pId, boolean isManaged) {
		size = new BasicResource(s);
		maximum = new BasicResource(M);
		minimum = new BasicResource(m);
		utilization=new BasicResource(0.0,0.0);
		this.id = id;
		this.containerName = name;
		this.hostName = hName;
		this.type = ctype;
		this.parentId = pId;
		this.nativeId = nativeId;
		this.isManaged = isManaged;
		this.timeStamp = ts;
	}


   /**
    * parentId is null, so this descriptor has no parent and isParentOf finds no parent for it.
    */
   public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
                              BasicResource u, long id, String name, String hName,
                              String type,
                              String nativeId, long tstamp) {
        size = new BasicResource(s);
        maximum = new BasicResource(M);
        minimum = new BasicResource(m);
        utilization = new BasicResource(u);
	this.id = id;
        this.containerName = name;
        this.hostName = hName;
        this.type = type;
        this.nativeId = nativeId;
        this.timeStamp = tstamp;
        this.parentId = null;
        this.isManaged = true;
   }

   /**
    * Constructor for a managed cd without native id, parent id or policies.
    *
    * @param m minimum resource 
    * @param M maximum resource
    * @param s current resources being consumed
    * @param id the container ID
    * @param ctype container type, 'pset', 'os', etc.
    */
    public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
			       long id, String name, String hName, String ctype) {
	// Time stamp 0 and a null native id mean isDefault and isConjoinable depend on the type only.
	// isConjoinable throws for an unmanaged fss because the native id is null.
	this(m,M,s,new BasicResource(0.0,0.0),id,name,hName,ctype,null,0,null,true,new TreeMap());
    }

    public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
			       long id, String name, String hName, String ctype, 
			       String nativeId, String pId, boolean isManaged,
                               long wkldID) {
	this(m,M,s,new BasicResource(0.0,0.0),id,name,hName,ctype,nativeId,0,pId,isManaged,(TreeMap)null);
        this.wkldID = wkldID;
    }

    public ContainerDescriptor(BasicResource m, BasicResource M, BasicResource s, 
			       long id, String name, String hName, String ctype, 
			       String nativeId, String pId, boolean isManaged,
                               long wkldID, boolean stopped) {
	this(m,M,s,new BasicResource(0.0,0.0),id,name,hName,ctype,nativeId,0,pId,isManaged,(TreeMap)null);
        this.wkldID = wkldID;
        this.isStopped = stopped;
    }
   /** Take a CD and copy all of its properties, replacing its name and
    * resources.
    * @param core description of container
    * @param name the new name
    * @param m minimum of resources
    * @param M maximum of resources 
    * @param s current size of resources
    */
 
     public ContainerDescriptor(ContainerDescriptor core, String name, 
				BasicResource m, BasicResource M, BasicResource s,
                                long tstamp) {
	// The source's entitlement objects are shared rather than copied. updateEntitlement replaces
	// the references instead of mutating them, so updating one copy does not change the other.
	this(m,M,s,new BasicResource(0.0,0.0),core.getID(),name,core.getHostName(),core.getType(),
	core.getNativeId(),tstamp,core.getParentId(),core.isManaged(),core.getPDs());
        wkldID = core.wkldID;
        granularity = core.granularity;
        entitlement = core.entitlement;
        nextEntitlement = core.nextEntitlement;
        icapSupported = core.icapSupported;
        ticapSupported = core.ticapSupported;
        isStopped = core.isStopped;
        ancestor = core.ancestor;
        failure = core.failure;
     }


    public ContainerDescriptor(ContainerDescriptor cd, TreeMap pastings,
                               long tstamp, BasicResource s, BasicResource u) {
        this(cd, pastings, tstamp, s, u, false); // not stopped.
    }

    public ContainerDescriptor(ContainerDescriptor cd, TreeMap pastings,
                               long tstamp, BasicResource s, BasicResource u,
                               boolean stopped) {
        this(cd.getMinimum(),cd.getMaximum(),s,u,cd.getID(),cd.getName(),
             cd.getHostName(),cd.getType(),cd.getNativeId(),tstamp,cd.getParentId(),
             cd.isManaged(),pastings);
        wkldID = cd.wkldID;
        granularity = cd.granularity;
        entitlement = cd.entitlement;
        nextEntitlement = cd.nextEntitlement;
        icapSupported = cd.icapSupported;
        ticapSupported = cd.ticapSupported;
        this.isStopped = stopped;
        ancestor = cd.ancestor;
        failure = cd.failure;
    }

    /**
     * entitlement and nextEntitlement are not copied here, so they stay at their field defaults.
     */
    public ContainerDescriptor(ContainerDescriptor cd, long id, 
                               String name, String nativeId) {
	this(cd.getMinimum(),cd.getMaximum(),cd.getSize(),cd.getUtilization(),id,
             name,cd.getHostName(),cd.getType(),
	     nativeId,cd.getTimeStamp(),cd.getParentId(),cd.isManaged(),cd.getPDs());
        wkldID = cd.wkldID;
        granularity = cd.granularity;
        icapSupported = cd.icapSupported;
        ticapSupported = cd.ticapSupported;
        isStopped = cd.isStopped;
        ancestor = cd.ancestor;
        failure = cd.failure;
    }

    /** This constructor copies a cd, replacing its native id and granularity.
     * @param cd a colleciton of elements to clone.
     * @param nativeId the native id of the container.
     * @param granularity the grain of the resource, i.e. 1/8, 1/10 etc.
     */
    public ContainerDescriptor(ContainerDescriptor cd, String nativeId,
                               BasicResource granularity) {
        this(cd.getMinimum(), cd.getMaximum(), cd.getSize(), cd.getUtilization(), 
             cd.getID(), cd.getName(), cd.getHostName(), cd.getType(), 
             nativeId, cd.getTimeStamp(), cd.getParentId(), 
             cd.isManaged(), cd.getPDs());
        wkldID = cd.wkldID;
        this.granularity = granularity;
        icapSupported = cd.icapSupported;
        ticapSupported = cd.ticapSupported;
        isStopped = cd.isStopped;
        ancestor = cd.ancestor;
        failure = cd.failure;
    }
    
     public ContainerDescriptor(ContainerDescriptor cd, long ntstamp) {
	this(cd.getMinimum(),cd.getMaximum(),cd.getSize(),cd.getUtilization(),cd.getID(),
		cd.getName(),cd.getHostName(),cd.getType(),
	 	cd.getNativeId(),ntstamp,cd.getParentId(),cd.isManaged(),cd.getPDs());
        wkldID = cd.wkldID;
        granularity = cd.granularity;
        entitlement = cd.entitlement;
        nextEntitlement = cd.nextEntitlement;
        icapSupported = cd.icapSupported;
        ticapSupported = cd.ticapSupported;
        isStopped = cd.isStopped;
        ancestor = cd.ancestor;
        failure = cd.failure;
    }

   public ContainerDescriptor(ContainerDescriptor cd, PolicyDescriptor[] pds) {
	this(cd.getMinimum(),
             cd.getMaximum(),
             cd.getSize(),
             cd.getUtilization(),
             cd.getID(),cd.getName(),cd.getHostName(),cd.getType(),
	     cd.getNativeId(),cd.getTimeStamp(),cd.getParentId(),cd.isManaged(),new TreeMap());
        wkldID = cd.wkldID;
        granularity = cd.granularity;
        entitlement = cd.entitlement;
        nextEntitlement = cd.nextEntitlement;
        icapSupported = cd.icapSupported;
        ticapSupported = cd.ticapSupported;
        isStopped = cd.isStopped;
        ancestor = cd.ancestor;
        failure = cd.failure;
        // The policy descriptors are keyed by id. A later duplicate id replaces an earlier one,
        // and a null element throws.
        if (pds != null)
	    for(int i=0;i<pds.length;i++)
		this.pds.put(new Long(pds[i].getID()),pds[i]);
    }

      
}
