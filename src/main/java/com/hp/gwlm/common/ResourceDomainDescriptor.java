package com.hp.gwlm.common;

import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.GwlmMath;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * This class describes a Resource Domain
 * 
 */

public class ResourceDomainDescriptor implements java.io.Serializable, Comparable,
   Cloneable {

   public static final long DEFAULT_RDD_INTERVAL = 15000; // milliseconds

   public static final String ADVISORY_MODE = "Advisory";

   public static final String MANAGED_MODE = "Managed";

   public static final String DEPLOYED_STATUS = "Deployed";

   public static final String UNDEPLOYED_STATUS = "Undeployed";

   private static ArrayList validModes = new ArrayList();

   public static final String TICAP_MODE_NONE = "none";

   public static final String TICAP_MODE_OFF = "off";

   public static final String TICAP_MODE_ALL = "all";

   public static final String TICAP_MODE_OFF_LBL = "No TiCAP use";

   public static final String TICAP_MODE_ALL_LBL = "TiCAP for all requests";

   private static ArrayList validTicapModes = new ArrayList();

   private static Hashtable ticapModeLabels = new Hashtable();

   private boolean deployed = false;

   protected long id = -1;

   protected String mode = ADVISORY_MODE;

   private String ticapMode = TICAP_MODE_NONE;

   private long interval = DEFAULT_RDD_INTERVAL;

   public static final String REALTIME_CACHE_SIZE = "com.hp.gwlm.node.cachesize";

   public static final String REALTIME_DEFAULT_CACHE_SIZE = "20";

   public static final String AGGREGATE_SAMPLES = "com.hp.gwlm.node.samples";

   public static final String AGGREGATE_DEFAULT_SAMPLES = "5";

   private static final long serialVersionUID = 1323070992818104140L;

   static {
      validModes.add(ADVISORY_MODE);
      validModes.add(MANAGED_MODE);
      validTicapModes.add(TICAP_MODE_OFF);
      validTicapModes.add(TICAP_MODE_ALL);
      ticapModeLabels.put(TICAP_MODE_OFF, TICAP_MODE_OFF_LBL);
      ticapModeLabels.put(TICAP_MODE_ALL, TICAP_MODE_ALL_LBL);
   }

   /**
    * Get a list of TiCAP mode options.
    * 
    * @return An array of TiCAP mode strings that may be used in
    *         setTicapMode().
    */
   public static String[] listTicapModes() {
      return (String[]) validTicapModes.toArray(new String[validTicapModes
         .size()]);
   }

   public static boolean isValidTicapMode(String ticapMode) {
      return validTicapModes.contains(ticapMode);
   }

   /**
    * Get the label associated with a ticap mode.
    * 
    * @param ticapMode
    * @return A label that may be, for example, used in user-interface displays.
    */
   public static String getTicapModeLabel(String ticapMode) {
      return (String) ticapModeLabels.get(ticapMode);
   }

   /**
    * Get a list of Resource Domain Descriptor modes.
    * 
    * @return An array of strings, each element of which is an acceptable value
    *         as the parameter to setMode().
    */
   public static String[] listModeTypes() {
      return (String[]) validModes.toArray(new String[validModes.size()]);
   }

   // The keys in this map are the IDs of the container descriptors
   protected LinkedHashMap containers = new LinkedHashMap();

   private Map getContainers() {
      return containers;
   }

   public void resetTransientValues() {
      ContainerDescriptor[] array = getContainerDescriptors();
      for (int i = 0; i < array.length; i++) {
         array[i].resetTransientValues();
      }
      if (ancestors != null) {
         ancestors.clear();
      }
   }

   /**
    * Is there more than one arrangement of containers?
    * 
    * @return True if there is more than one arrangement of containers.
    */
   public boolean needsAncestors() {
      ContainerDescriptor[] array = getContainerDescriptors();

      String firstType = null;
      String match = null;
      ContainerDescriptor firstCd = null;

      if (array.length > 0) {
         firstCd = array[0];
         firstType = firstCd.getType();
         match = firstCd.getSiblingMatchingString();
         // TiCAP use requires ancestors unless the first container is an npar.
         if (isTicapEnabled() && !firstType.equals("npar")) {
            return true;
         }
      }

      // Only siblings of the first container can be handled without ancestor data; an empty or
      // single-container domain needs none.
      for (int i = 1; i < array.length; i++) {
         // If they're all siblings of the first one,
         // we could do without ancestors.
         if (!array[i].isSiblingOf(match)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Is there any ancestor data included?
    * 
    * @return True if there are any ancestors to this RDD.
    */
   public boolean hasAncestors() {
      return (ancestors != null) && (ancestors.size() != 0);
   }

   /**
    * List of ancestors of all resources in this RDD.
    */
   private LinkedHashMap ancestors = null;

   private Map getAncestorsMap() {
      if (null == ancestors) {
         ancestors = new LinkedHashMap();
      }
      return ancestors;
   }

   private java.lang.Exception failure = null;

   public java.lang.Exception getFailure() {
      return failure;
   }

   public void setFailure(java.lang.Exception anException) {
      failure = anException;
   }

   public void assignID(long id) throws java.lang.IllegalArgumentException {
      // An ID can be assigned only once, replacing the unassigned value -1. Any value that is not
      // negative counts as already assigned.
      if (this.id >= 0) {
         throw new java.lang.IllegalArgumentException(
            "Resource Domain ID is immutable. ");
      }
      this.id = id;
   }

   public long getID() {
      return this.id;
   }

   /**
    * Get this RDD's operating mode.
    * 
    * @return This RDD's operating mode.
    */
   public String getMode() {
      if (null == mode) {
         return "";
      }
      return mode;
   }

   private String desc;

   /**
    * Get this RDD's description.
    * 
    * @return This RDD's description.
    */
   public String getDescription() {
      if (null != desc) {
         return desc;
      }
      return "";
   }

   /**
    * Set this RDD's description.
    * 
    * @param description
    *           This RDD's description.
    */
   public void setDescription(String description) {
      assert null != description; // use empty string instead
      desc = description;
   }
   
   /**
    * Get this RDD's TiCAP mode.
    * 
    * @return This RDD's TiCAP mode.
    */
   public String getTicapMode() {
      if (null != ticapMode) {
         return ticapMode;
      }
      return TICAP_MODE_NONE;
   }


   /**
    * Get this RDD's mode.
    * 
    * @return True if the RDD is being managed ; False if the RDD is in advisory
    *         mode.
    */
   public boolean isManaged() {
      return getMode().equals(MANAGED_MODE);
   }

   protected String name;

   /**
    * Get the RDD user-assigned name.
    * 
    * @return The user-assigned name.
    */
   public String getName() {
      if (null == name) {
         return "";
      }
      return name;
   }

   /**
    * Get the resources owned by this RDD.
    * 
    * @return The resources available across all containers in the RDD.
    */
   public BasicResource getSize() {
      BasicResource size = new BasicResource();
      ContainerDescriptor[] array = getContainerDescriptors();
      for (int i = 0; i < array.length; i++) {
         size = size.sum(array[i].getSize());
      }
      return size;
   }

   /**
    * Get the overall entitlement for this RDD.
    * 
    * @return The total entitlement for this RDD.
    */
   public BasicResource getEntitlement() {
      BasicResource entitlement = new BasicResource();
      ContainerDescriptor[] array = getContainerDescriptors();
      for (int i = 0; i < array.length; i++) {
         entitlement = entitlement.sum(array[i].getEntitlement());
      }
      return entitlement;
   }

   /**
    * Get the next entitlement for this RDD.
    * 
    * @return The total next entitlement for this RDD.
    */

   public BasicResource getNextEntitlement() {
      BasicResource nextEntitlement = new BasicResource();
      ContainerDescriptor[] array = getContainerDescriptors();
      for (int i = 0; i < array.length; i++) {
         nextEntitlement = nextEntitlement.sum(array[i].getNextEntitlement());
      }
      return nextEntitlement;
   }

   private long timeStamp;

   /**
    * Get the timestamp of the last change.
    */
   public long getTimeStamp() {
      return timeStamp;
   }

   /**
    * Get the consumption for this RDD.
    * 
    * @return The amount of resources being consumed.
    */
   public BasicResource getUtilization() {
      return CdUtils.computeCdArrayUtilization(getContainerDescriptors());
   }

   /**
    * Get the consumption for all of a group of RDDs.
    * 
    * @return The combined utilization of the given RDDs, or an empty resource
    *         if none are given.
    */
   public static BasicResource getUtilization(
      final ResourceDomainDescriptor[] descriptors) {
      if (descriptors == null) {
         return new BasicResource();
      }

      final ContainerDescriptor[][] cdArrays = new ContainerDescriptor[descriptors.length][];
      for (int i = 0; i < descriptors.length; i++) {
         cdArrays[i] = descriptors[i].getContainerDescriptors();
      }
      return CdUtils.computeCdArraysUtilization(cdArrays);
   }

   /*
    * Return all the cds of this rdd.
    */
   public ContainerDescriptor[] getContainerDescriptors() {
      // Returns a copy as an array so callers can iterate while the map changes. Most of the
      // mutators do not take this lock.
      synchronized (this) {
         Collection cdCollection = getContainers().values();
         return (ContainerDescriptor[]) cdCollection
            .toArray(new ContainerDescriptor[cdCollection.size()]);
      }
   }

   public ContainerDescriptor getContainerDescriptor(ContainerDescriptor cd) {
      if (null == cd) {
         return null;
      }
      return getContainerDescriptor(cd.getID());
   }

   /**
    * Get the container descriptor that matches the given unique ID string.
    * 
    * @param uniqueIdString
    *           A unique ID string to look for.
    * @return The matching container descriptor, or null if there is no match.
    */
   public ContainerDescriptor getContainerDescriptor(String uniqueIdString) {
      if (null == uniqueIdString) {
         return null;
      }
      if (uniqueIdString.length() <= 0) {
         return null;
      }
      ContainerDescriptor[] tempContainers = getContainerDescriptors();
      for (int i = 0; i < tempContainers.length; i++) {
         if (tempContainers[i].uniqueIdStringMatch(uniqueIdString)) {
            return tempContainers[i];
         }
      }
      return null;
   }

   private ContainerDescriptor getContainerDescriptor(long id) {
      return (ContainerDescriptor) getContainers().get(new Long(id));
   }

   /*
    * Add a container
    */
   public void attachContainer(ContainerDescriptor cd) {
      if (cd != null) {
         // Ancestors go in their own map, so the container map only holds leaf containers.
         if (cd.isAncestor()) {
            attachAncestor(cd);
         } else {
            assert !getContainers().containsKey(new Long(cd.getID()));
            getContainers().put(new Long(cd.getID()), cd);
         }
      }
   }

   public void attachContainers(ContainerDescriptor[] containerList) {
      for (int i = 0; i < containerList.length; i++) {
         attachContainer(containerList[i]);
      }
   }

   /*
    * Remove a Container
    */
   public void detachContainer(ContainerDescriptor cd) {
      if (cd != null) {
         if (cd.isAncestor()) {
            detachAncestor(cd);
         } else {
            assert getContainers().containsKey(new Long(cd.getID()));
            getContainers().remove(new Long(cd.getID()));
         }
      }
   }

   public ContainerDescriptor[] detachContainers() {
      ContainerDescriptor[] containerList = getContainerDescriptors();
      getContainers().clear();
      return containerList;
   }

   /**
    * Get all the ancestor containers.
    * 
    * @return All ancestor containers.
    */
   public ContainerDescriptor[] getAncestorDescriptors() {
      return getAncestorDescriptors(null);
   }

   /**
    * Get the ancestors of the given children.
    * 
    * @param children
    *           The child container descriptors.
    * @return The ancestors of the given children, or all ancestors if the given
    *         children are null.
    */
   public ContainerDescriptor[] getAncestorDescriptors(
      ContainerDescriptor[] children) {
      Collection tempAncestors = null;
      // Obtain a reference to the set of ancestors.
      synchronized (this) {
         if (hasAncestors()) {
            Map ancestorMap = getAncestorsMap();
            tempAncestors = ancestorMap.values();
         }
      }
      // If there are no ancestors, return an empty array.
      if (null == tempAncestors) {
         return new ContainerDescriptor[0];
      }
      // If we weren't given any children, return the entire array of
      // ancestors.
      if (null == children) {
         // With no children, every ancestor is returned, ordered by CdUtils.
         return CdUtils.orderCds(tempAncestors);
      }
      // We'll build up a list of ancestors.
      Collection ancestorSet = new HashSet();
      // Turn our collection of ancestors into an array.
      final ContainerDescriptor[] tempArray = (ContainerDescriptor[]) tempAncestors
         .toArray(new ContainerDescriptor[tempAncestors.size()]);
      // Find the ancestors for each node we've been given.
      for (int i = 0; i < children.length; i++) {
         final Collection ancestorList = CdUtils.findAncestorCds(children[i],
            tempArray);
         ancestorSet.addAll(ancestorList);
      }
      return CdUtils.orderCds(ancestorSet);
   }

   /**
    * Get the ancestors of the given children.
    * 
    * @param localAncestorsOnly
    *           Indicates whether only local ancestors should be selected or
    *           whether all ancestors should be selected.
    * @param children
    *           The child container descriptors or all containers if null.
    * @return The selected ancestor container descriptors, organized
    *         hierarchically (i.e. root ancestors first).
    */
   public ArrayList selectAncestorDescriptors(boolean localAncestorsOnly,
      ContainerDescriptor[] children) {

      if (null == children) {
         children = getContainerDescriptors();
      }

      ContainerDescriptor[] ancestors = getAncestorDescriptors(children);
      int na = ancestors.length;
      int nc = children.length;
      int nt = na + nc;
      ContainerDescriptor[] cds = new ContainerDescriptor[nt];
      // Combine the ancestors and children so each ancestor can be checked
      // against the whole hierarchy.
      int k = 0;
      for (int i = 0; i < na; i++) {
         cds[k++] = ancestors[i];
      }
      for (int i = 0; i < nc; i++) {
         cds[k++] = children[i];
      }

      // Group the selected ancestors by the hierarchy order of their
      // container type.

      TreeMap ancestorTree = new TreeMap();
      ArrayList hierarchicalCds = null;
      ArrayList familyCds = null;
      for (int i = 0; i < na; i++) {

         // Weed out rejects.
         final ContainerDescriptor ancestor = ancestors[i];
         final int ancestorHierarchyOrder = ContainerTypes
            .getHierarchyOrder(ancestor.getType());
         // Ancestors are checked against the combined list of ancestors and children, so a link
         // through another ancestor also counts.
         final boolean globalAncestor = ancestor.isGlobalAncestor(cds);
         final boolean localAncestor = ancestor.isLocalAncestor(cds);
         final boolean linkType = (localAncestorsOnly && localAncestor)
            || (!localAncestorsOnly && globalAncestor);
         if (!linkType) {
            continue;
         }

         // Store the ancestor based on the hierarchical order
         // of its container type.

         Integer key = new Integer(ancestorHierarchyOrder);
         familyCds = (ArrayList) ancestorTree.get(key);
         if (null == familyCds) {
            familyCds = new ArrayList();
         }
         familyCds.add(ancestor);
         ancestorTree.put(key, familyCds);
      }

      hierarchicalCds = new ArrayList();
      // Taking the smallest hierarchy order first puts root ancestors ahead of lower ones; within
      // the same order, the input order is kept.
      while (ancestorTree.size() > 0) {
         Object nextKey = ancestorTree.firstKey();
         familyCds = (ArrayList) ancestorTree.remove(nextKey);
         hierarchicalCds.addAll(familyCds);
      }
      return hierarchicalCds;

   }

   ContainerDescriptor getAncestorDescriptor(long id) {
      return (ContainerDescriptor) getAncestorsMap().get(new Long(id));
   }

   public ContainerDescriptor getAncestorDescriptor(ContainerDescriptor cd) {
      if (null == cd) {
         return null;
      }
      return getAncestorDescriptor(cd.getID());
   }

   public void attachAncestor(ContainerDescriptor cd) {
      // The descriptor must be flagged as an ancestor.
      assert (cd.isAncestor());
      // This ancestor cannot already exist.
      assert (!getAncestorsMap().containsKey(new Long(cd.getID())));
      getAncestorsMap().put(new Long(cd.getID()), cd);
   }

   public void attachAncestors(ContainerDescriptor[] ancestorList) {
      for (int i = 0; i < ancestorList.length; i++) {
         // The ancestor flag is set first so the assertion in attachAncestor holds.
         ancestorList[i].setAncestor(true);
         attachAncestor(ancestorList[i]);
      }
   }

   /**
    * Look through our cds to find ancestors of them and add them.
    * 
    * @param cds
    *           An array of container descriptors to look through to find all
    *           ancestors.
    */
   public void findAndAddAncestors(ContainerDescriptor[] cds) {
      final ContainerDescriptor[] ancestors = ContainerDescriptor
         .findAncestors(getContainerDescriptors(), cds);
      // The IDs are assigned to the new ancestors before they are attached, because the ancestor
      // map is keyed by ID.
      ContainerDescriptor.addContainerIdsWithSkip(ancestors, getTimeStamp(),
         0, null);
      attachAncestors(ancestors);
   }

   public ContainerDescriptor detachAncestor(long id) {
      assert (getAncestorsMap().containsKey(new Long(id)));
      return (ContainerDescriptor) getAncestorsMap().remove(new Long(id));
   }

   public void detachAncestor(ContainerDescriptor cd) {
      detachAncestor(cd.getID());

   }

   /**
    * Remove all ancestor container descriptors.
    * 
    * @return An array of the removed ancestor container descriptors.
    */
   public ContainerDescriptor[] detachAncestors() {
      ContainerDescriptor[] ancestorList = getAncestorDescriptors();
      // Dropping the map instead of clearing it leaves the array already returned unaffected; the
      // map is created again the next time one is attached.
      ancestors = null;
      return ancestorList;
   }

   /**
    * Is there any information about the workload associated with this RDD?
    * 
    * @param w
    *           A workload.
    * @return True if the RDD contains information about the workload else
    *         False.
    */
   public boolean hasWorkload(Workload w) {
      Iterator iter = getContainers().values().iterator();
      while (iter.hasNext()) {
         ContainerDescriptor cd = (ContainerDescriptor) iter.next();
         if (cd.isLinked(w)) {
            return true;
         }
      }
      return false;

   }

   /**
    * Does this RDD contain information about a workload. If so, return an array
    * with the linked CDs.
    * 
    * @param w
    *           A workload.
    * @return An array of CDs about a workload.
    */
   public ContainerDescriptor[] getCDs(Workload w) {
      Stack stack = new Stack();
      Iterator iter = getContainers().values().iterator();
      while (iter.hasNext()) {
         ContainerDescriptor cd = (ContainerDescriptor) iter.next();
         if (cd.isLinked(w)) {
            stack.push(cd);
         }
      }
      return (ContainerDescriptor[]) stack.toArray(new ContainerDescriptor[stack
         .size()]);

   }

   /**
    * Returns the default container for this rdd, if it contains that type.
    * 
    * @return the default container.
    */
   public ContainerDescriptor getDefaultCD() {
      ContainerDescriptor defaultCD = null;
      String cdType = getType();
      String defNativeId = ContainerTypes.getDefaultNativeID(cdType);
      
      // Some container types have no default, and an empty domain's type is the empty string.
      if(null == defNativeId) return null;
      
      Iterator i = getContainers().values().iterator();
      while (i.hasNext()) {
         ContainerDescriptor tmpCD = (ContainerDescriptor) i.next();
         String tmpNativeId = tmpCD.getNativeId();
         if ((null != tmpNativeId) && tmpNativeId.equals(defNativeId)) {
            defaultCD = tmpCD;
            break;
         }
      }
      return defaultCD;
   }

   /**
    * Attach each workload's policies to the containers linked to it.
    * 
    * @param workloads
    *           The workloads whose policies are attached.
    */
   public void attachPolicies(Workload[] workloads) {
      for (int i = 0; (workloads != null) && (i < workloads.length); i++) {
         Iterator j = getContainers().values().iterator();
         while (j.hasNext()) {
            ContainerDescriptor destDesc = (ContainerDescriptor) j.next();
            if (destDesc.isLinked(workloads[i])) {
               destDesc.attachPolicy(workloads[i].getPolicyDescriptors());
            }
         }
      }
   }

   /**
    * Find the set of host names within this RDD.
    * 
    * @return An array of the host names within the RDD.
    */

   public String[] getAllHosts() {
      // First use a set to eliminate redundant entries.
      LinkedHashSet hostNames = new LinkedHashSet();
      ContainerDescriptor[] cds = getContainerDescriptors();
      ContainerDescriptor cd = null;
      int i = 0;
      for (i = 0; i < cds.length; i++) {
         cd = cds[i];
         hostNames.add(cd.getHostName());
      }

      // Then convert it to an array.
      return (String[]) hostNames
         .toArray(new String[hostNames.size()]);
   }

   /**
    * Is the given host part of this RDD?
    * 
    * @return True if any container of this RDD is on the given host.
    */
   public boolean hasHost(String hostName) {
      int i = 0;
      ContainerDescriptor[] cds = getContainerDescriptors();
      ContainerDescriptor cd = null;

      for (i = 0; i < cds.length; i++) {
         cd = cds[i];
         // hostName must not be null, but a container's host name may be.
         if (hostName.equals(cd.getHostName())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Get the resource type common to all of the containers in this RDD.
    * 
    * @return A string that identifies the type common to all containers in this
    *         RDD, or the empty string if there are no containers.
    */
   public String getType() {
      ContainerDescriptor[] array = getContainerDescriptors();
      if (array.length > 0) {
         return array[0].getType();
      }
      return "";
   }

   /**
    * Get the RDD manager status.
    * 
    * @return A string that describes the manager status.
    */
   public String getStatus() {
      if (isDeployed()) {
         return DEPLOYED_STATUS;
      } else {
         return UNDEPLOYED_STATUS;
      }
   }

   /**
    * Has this RDD has been placed in a state that allows the manager to control
    * it.
    * 
    * @return True if the RDD is deployed.
    */
   public boolean isDeployed() {
      return deployed;
   }

   /**
    * Is TiCAP enabled in this domain.
    * 
    * @return True if TiCAP is enabled.
    */
   public boolean isTicapEnabled() {
      return getTicapMode().equals(TICAP_MODE_ALL);
   }

   /**
    * Flag this RDD as having been placed in a state that allows the manager to
    * control it.
    */
   public void markAsDeployed() {
      deployed = true;
   }

   /**
    * Flag this RDD as having yet to be managed or the manager to release
    * control of it.
    */
   public void markAsUndeployed() {
      deployed = false;
   }

   /**
    * Get a string representation of this object.
    * 
    * @see java.lang.Object#toString()
    */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Name:").append(this.getName());
      buf.append(", ");
      buf.append("ID:").append(this.getID());
      buf.append(",  ");
      buf.append(new java.util.Date(this.getTimeStamp()));
      return buf.toString();
   }

   public int hashCode() {
      return Utils.hashLong(this.id);
   }

   public void setMode(String mode) {
      if (validModes.contains(mode)) {
         this.mode = mode;
      } else {
         throw new IllegalArgumentException("Illegal mode: " + mode);
      }
   }

    
   public void setTicapMode(String ticapMode) {
      // Null, empty and "none" all mean no TiCAP mode. "none" is not in the valid list, so it is
      // handled on its own.
      if ((ticapMode == null) || (ticapMode.length() == 0) 
            || ticapMode.equals(TICAP_MODE_NONE)) {
         this.ticapMode = TICAP_MODE_NONE;
      } else if (validTicapModes.contains(ticapMode)) {
         this.ticapMode = ticapMode;
      } else {
         throw new IllegalArgumentException("Illegal TiCAP mode: " + ticapMode);
      }
   }
   
   public void setInterval(long interval) {
      // The interval is in milliseconds: at least 1000, and below Long.MAX_VALUE / 1000 so
      // multiplying it by 1000 cannot overflow. The error message reports it in seconds.
      if (interval < 1000 || interval >= (Long.MAX_VALUE / 1000)) {
         throw new IllegalArgumentException("Illegal interval: "
            + (interval / 1000));
      }

      this.interval = interval;
   }

   public long getInterval() {
      return this.interval;
   }

   /**
    * Get an array of ResourceDomainDescriptors. If the Resouce Domain contains
    * an empty set, return an empty array.
    * 
    * @param list
    *           A Collection of <code>ResourceDomainDescriptors</code>.
    * @return An array of <code>ResourceDomainDescriptors</code> that
    *         represents list.
    */
   public static ResourceDomainDescriptor[] toArray(Collection list) {
      return (ResourceDomainDescriptor[]) list
         .toArray(new ResourceDomainDescriptor[list.size()]);
   }

   public Object clone() {

      try {
         ResourceDomainDescriptor newObj = (ResourceDomainDescriptor) super
            .clone();
         newObj.containers = (LinkedHashMap) containers.clone();
         // getAncestorsMap creates the ancestor map when it is missing, so both the copy and this
         // instance end up with a non-null ancestor map. The descriptors themselves are shared
         // between the two.
         newObj.ancestors = (LinkedHashMap) ((LinkedHashMap) getAncestorsMap())
            .clone();
         return newObj;
      } catch (CloneNotSupportedException e) {
         // should never happen
         throw new IllegalStateException(e.getMessage());
      }
   }

   public boolean equals(Object anObject) {
      if (anObject instanceof ResourceDomainDescriptor) {
         ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) anObject;
         // Equality and hashCode depend only on the ID, whereas compareTo orders by name, so the
         // two do not agree.
         if (this.id == rdd.getID()) {
            return true;
         }
         return false;
      } else {
         return false;
      }
   }

   public int compareTo(Object o) throws ClassCastException {
      if (o instanceof ResourceDomainDescriptor) {
         ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) o;
         // Throws when this instance has no name, although the argument's name is read through the
         // getter.
         return name.compareTo(rdd.getName());
      }
      throw new ClassCastException("Cannot compare to object: " + o);
   }

   public void rename(String newName) {
      name = newName;
   }

   // "Internal" methods for use by the GWLM Manager code

   /**
    * Adjust the maximum of the given resource of each of the given container
    * descriptors by adjusting them as much as possible by the given amount.
    * 
    * @param resourceAdjustment
    *           The amount of the given resource to use for adjusting the
    *           maxima.
    * @param type
    *           The type of the resource about the maximum of which to adjust.
    * @param granularity
    *           The value of one unit of the given resource.
    * @param cds
    *           An array of container descriptors to set the maxima of.
    * @param isFreePoolUpdate
    *           Indicates whether the size of each container should also be
    *           reset to its minimum.
    * @throws GwlmException
    *            Thrown if the size of the resource domain cannot be altered.
    */
   private void adjustMaxima(long resourceAdjustment, String type,
      double granularity, ContainerDescriptor[] cds, boolean isFreePoolUpdate)
      throws GwlmException {
      for (int i = 0; i < cds.length; i++) {
         ContainerDescriptor oldCd = cds[i];
         // Sometimes the caller has saved spaces when the siblings being
         // deleted are replaced by the default pool.
         if (oldCd == null) {
            continue;
         }
         BasicResource oldMax = new BasicResource(oldCd.getMaximum());
         BasicResource oldMin = new BasicResource(oldCd.getMinimum());
         BasicResource size = new BasicResource(oldCd.getSize());
         long oldMinimum = GwlmMath.cvt(oldMin.get(type), granularity);
         // resourceAdjustment is in granules and added to the minimum, so the new maximum is the
         // minimum plus the shared spare capacity. A negative adjustment means the siblings are
         // already oversubscribed.
         long newMaximum = oldMinimum + resourceAdjustment;
         if (newMaximum < oldMinimum) {
            // The new maximum would not equal or exceed the minimum.
            throw new GwlmException(MessageKey.SRD_TOO_SMALL,
               null);
         }
         // When the maximum is not adjustable, the descriptor is still rebuilt with its old
         // maximum.
         if (oldCd.isMaxAdjustable(type)) {
            // don't check the minimum against the current size
            oldMax.put(type, GwlmMath.cvt(newMaximum, granularity));
         }
         if (isFreePoolUpdate) {
            size.put(type, GwlmMath.cvt(oldMinimum, granularity));
         }
         // Replace the descriptor with one carrying the new limits.
         cds[i] = new ContainerDescriptor(oldCd, oldCd.getName(), oldMin,
            oldMax, size, timeStamp);
         if (cds[i].isAncestor()) {
            getAncestorsMap().put(new Long(cds[i].getID()), cds[i]);
         } else {
            getContainers().put(new Long(cds[i].getID()), cds[i]);
         }
      }
   }

   /**
    * Prune the free pool sibling CDs and replace them with a default sized free
    * pool CD.
    * 
    * @param cds
    *           A set of subling CDs. They must not be hierarchically related
    *           and are not assumed to be a complete set of siblings. They will
    *           be truncated. No further use can be made of them.
    * @param adding Is this appending free pool CDs?
    * @throws GwlmException
    *            Thrown if the default container cannot be added or removed.
    */
   private void adjustFreePoolSiblings(ContainerDescriptor[] cds, boolean adding)
      throws GwlmException {

      if (cds.length <= 0) {
         return;
      }

      // The siblings are found in the current domain before anything is added, so when adding they
      // are the existing members and when removing they still include the ones being removed.
      ContainerDescriptor[] siblings = CdUtils.findSiblings(cds[0],
         getContainerDescriptors());
      int defaultCDfromCDs = CdUtils.findDefaultIndex(cds);
      ContainerDescriptor defaultCD = null;

      if (defaultCDfromCDs >= 0) {
         defaultCD = cds[defaultCDfromCDs];
         // A default container can only be added when no sibling exists yet; it then becomes the
         // anchor that the other new members are balanced against.
         if (adding) {
            if (siblings.length > 0) {
               throw new GwlmException(MessageKey.DEFAULT_CONTAINER_ADDITION,
                  null);
            } else {
               ContainerDescriptor clonedCD = defaultCD;
               getContainers().put(new Long(clonedCD.getID()), clonedCD);
               // no further adjustment needed if there are no more CDs in cdList
               if (cds.length == 1) {
                  return;
               }
               // remove the default cd from the cds array
               cds[defaultCDfromCDs] = null;
               siblings = new ContainerDescriptor[] { clonedCD };
            }
         } else { // must be removing
            // Removing the default is allowed only when every current sibling is in the removal
            // set, so the whole group is dropped with no balancing.
            boolean allNew = true;
            for (int i = 0; i < siblings.length; i++) {
               if (CdUtils.findCdIndex(siblings[i], cds) < 0) {
                  allNew = false;
               }
            }
            if (!allNew) {
               throw new GwlmException(MessageKey.DEFAULT_CONTAINER_REMOVAL,
                  null);
            }
            for (int i = 0; i < cds.length; i++) {
               getContainers().remove(new Long(cds[i].getID()));
            }
            return;
         }
      }

      // Must be CPU if it's free pool.
      adjustFreePoolSiblingsResource(cds, siblings, 0, "CPU",
         adding);
   }

   /**
    * Perform operations on container setting that don't involve free pools.
    * 
    * @param cds
    *           A set of subling CDs not in free pools. They must not be
    *           hierarchically related.
    * @throws GwlmException
    *            Thrown if the domain size cannot be reduced. This can only
    *            happen if CDs have been removed from complex resources.
    */
   private void adjustNonFreePoolSiblings(ContainerDescriptor[] cds)
      throws GwlmException {

      String type = "CPU";
      ContainerDescriptor cd = null;
      double totalAdjustableResources = 0.0;
      double spareCapacity = 0.0;
      Object[] objs = null;
      for (int i = 0; i < cds.length; i++) {
         objs = null;

         // First calculate total siblings CPU and number of resources under
         // each CD
         cd = cds[i];
         Workload wl;
         try {
            wl = ConfigMediator.getWkld(cd.getWkldID());
         } catch (Exception e) {
            objs = new Object[] { cd.getName() };
            throw new GwlmException(MessageKey.NO_WORKLOAD, objs);
         }
         assert (wl != null);

         objs = new Object[] { cd.getType() };

         PolicyDescriptor[] pd = wl.getPolicyDescriptors();
         if (pd == null) {
            throw new GwlmException(MessageKey.VPAR_NOT_FIXED, objs);
         } else {
            assert (pd.length == 1);
            // Only containers whose workload has a single Fixed policy can be removed this way;
            // the target of that policy is the amount used below.
            if (!pd[0].getType().equals("Fixed")) {
               throw new GwlmException(MessageKey.VPAR_NOT_FIXED, objs);
            }
         }

         // This value is just an estimate used when we try to reduce the size
         // of the parent.  We remove spare capacity of the siblings and then
         // grow the ones left behind.
         spareCapacity += (cd.getSize().get(type) - pd[0].getTarget().get(type));
         totalAdjustableResources += pd[0].getTarget().get(type);

         // Removal happens inside the loop, so if a later container fails its check, the earlier
         // ones have already been removed.
         getContainers().remove(new Long(cd.getID()));
      }

      // Reclaim the spare capacity, going up through the parents
      // as far as needed.
      adjustNonFreePoolSiblingsResource(cd, type, spareCapacity,
         totalAdjustableResources, false);
   }

   /**
    * When there are siblings in a non-free pool, that have been reduced in size
    * or had nodes removed, it's possible some parent node or it's ancestors
    * will have to be adjusted. This method finds a parent with spare capacity
    * and begins reclaiming resources from parent and adjusting parent's
    * children.
    *
    * @param childCd A child of this node, to be used for finding other
    *        siblings.
    * @param type The resource type of the resource being reclaimed.
    * @param amountRemaining The amount of the given resource type that
    * must be added to the siblings.
    * @param totalVpCpuPortion The amount by which each parent's size is
    * reduced.
    * @param fromFreePool Were we reclaiming resources from nodes in the 
    * free pool?  If so, the amount reclaimed at each level is also taken off
    * the parent reduction.
    *
    * @throws GwlmException Thrown if the parent's size cannot be reduced.
    */
   private void adjustNonFreePoolSiblingsResource(ContainerDescriptor childCd,
      String type, double amountRemaining, double totalVpCpuPortion,
      boolean fromFreePool) throws GwlmException {
      // Reclaim resources from parent until we have no more resources to give
      while (amountRemaining != 0) {
         ContainerDescriptor[] cds = CdUtils.findSiblings(childCd,
            getContainerDescriptors(), getAncestorDescriptors());
         int index = CdUtils.findCdIndex(childCd, cds);
         if (index >= 0) {
            // replace the desired matching cd with null
            // so it is not rewritten into the list
            cds[index] = null;
         }

         double oldAmountRemaining = amountRemaining;
         // Loop through them, adjusting their sizes and
         // reclaiming resources
         amountRemaining = adjustNonFreePoolSiblingsResource(cds,
            amountRemaining, type);
         double reclaimedCpuFromResource = oldAmountRemaining
            - amountRemaining;

         // Finished reclaiming resources
         if (amountRemaining == 0) {
            break;
         }
         childCd = childCd.findParent(getAncestorDescriptors());
         // Reaching the top with no parent, or reaching a complex, means there is nowhere left to
         // reclaim from, so the removal cannot go ahead.
         if (childCd == null || childCd.getType().equals("complex")) {
            if (fromFreePool) {
               throw new GwlmException(MessageKey.SRD_TOO_SMALL);
            } else {
               throw new GwlmException(MessageKey.FIXED_CONTAINER_REMOVAL,
                  null);
            }
         }

         // Reduce the parent's size.
         BasicResource spareCapacity = childCd.getSize();
         double currentSize = spareCapacity.get(type);
         // The parent's size shrinks by the full portion at each level. When fromFreePool is set,
         // that portion is reduced by what each level took back, so higher ancestors give up only
         // the rest.
         spareCapacity.put(type, currentSize - totalVpCpuPortion);
         childCd.updateSize(spareCapacity);

         // update amount remaining to reclaim
         if (fromFreePool) {
            totalVpCpuPortion -= reclaimedCpuFromResource;
         }
         // Now loop and go up to the next level ancestor if needed
      }
   }

   /**
    * Add the given container descriptors to those already defined for the
    * resource definition. Adjust the maximum sizes of all other container
    * descriptors in the domain.
    * 
    * @param cds
    *           The container to be added.
    * @throws GwlmException
    *            Thrown if a default container is deployed.
    */
   public void addContainers(ContainerDescriptor[] cds) throws GwlmException {
      assert (cds != null);

      // Check for redundancies.
      for (int i = 0; i < cds.length; i++) {
         assert (getContainerDescriptor(cds[i]) == null);
      }

      // Add each container.
      for (int i = 0; i < cds.length; i++) {
         ContainerDescriptor cd = cds[i];

         // Make sure that this container does not yet exist.
         if (getContainerDescriptor(cd) != null) {
            continue;
         }

         // Get clones of all the added containers so they don't conflict with
         // other rdds that share the same container types.
         // If not a free pool, we're ready to do the add.
         if (!ContainerTypes.defaultIsFreePool(cd.getType())) {
            // Clone the node.
            ContainerDescriptor clonedCD = new ContainerDescriptor(cd,
               timeStamp);
            // Add the node.
            getContainers().put(new Long(clonedCD.getID()), clonedCD);
         } else { // Adding free pool nodes.
            ContainerDescriptor[] containersToBeAdded = CdUtils.findSiblings(
               cd, cds);
            adjustFreePoolSiblings(containersToBeAdded, true);
         }
      }
   }

   /**
    * Remove the given container descriptors and re-distribute resources to
    * remaining containers.
    * 
    * @param cds
    *           The containers to be removed.
    * @throws GwlmException
    *            Thrown if some attempt is made to remove a fixed container or
    *            the default container or there aren't enough resources left for
    *            complex resources.
    */
   public void removeContainers(ContainerDescriptor[] cds)
      throws GwlmException {
      assert (cds != null);
      assert (containers.size() > 0);

      // As many containers requested as exist, or more, is taken as an attempt to empty the domain.
      if (cds.length >= containers.size()) {
         throw new GwlmException(MessageKey.REMOVE_ALL_CONTAINERS, null);
      }
      // Check for redundancies.
      for (int i = 0; i < cds.length; i++) {
         assert (getContainerDescriptor(cds[i]) != null);
      }

      // Remove each container.
      for (int i = 0; i < cds.length; i++) {
         ContainerDescriptor cd = cds[i];

         // Record current state.
         if (getContainerDescriptor(cd) == null) {
            continue;
         }

         String type = cd.getType();

         ContainerDescriptor[] cdList = CdUtils.findSiblings(cd, cds);
         Object[] objs = null;

         // In a free pool, members other than the default, or any member of an undeployed domain,
         // go through the pool balancing. A deployed default may only be removed alone and only
         // when the domain is nested and keeps other containers.
         if (ContainerTypes.defaultIsFreePool(type)) {
            int defaultIndex = CdUtils.findDefaultIndex(cdList);
            if (!isDeployed() || defaultIndex == -1) {
               adjustFreePoolSiblings(cdList, false);
               continue;
            }
            if (!needsAncestors()) {
               throw new GwlmException(
                  MessageKey.DEFAULT_CONTAINER_REMOVAL, null);
            } else {
               if (cdList.length > 1) {
                  objs = new Object[] { type, cd.getHostName() };
                  throw new GwlmException(
                     MessageKey.NESTED_DEFAULT_CONTAINER_REMOVAL, objs);
               } else if (containers.size() == 1) {
                  throw new GwlmException(
                     MessageKey.DEFAULT_CONTAINER_REMOVAL, null);
               }
            }
         }
         // Removing fixed resources.
         adjustNonFreePoolSiblings(cdList);
      }
   }

   /**
    * Get the given container's child container. This would only make sense on
    * complex resources that can have children.
    * 
    * @param cd A parent container.
    * @return an array of the children.
    */
   ContainerDescriptor[] getContainersChildren(ContainerDescriptor cd) {
      ContainerDescriptor[] children = new ContainerDescriptor[0];
      if (cd.isAncestor()) {
         children = CdUtils.findChildren(cd, getContainerDescriptors(),
            getAncestorDescriptors());
      }
      return children;
   }

   /**
    * Computes the minimum of a container. If there are any children, then
    * their minima, rounded up to the container's granularity, may raise the
    * minimum of the container.
    * @param cd The parent container whose mimimum is being computed.
    * @return The larger of the container's own minimum and its children's.
    */
   BasicResource computeContainerMinimum(ContainerDescriptor cd) {
      ContainerDescriptor[] children = getContainersChildren(cd);

      BasicResource minimum = cd.getMinimum();

      BasicResource minFromKids = new BasicResource((double)0);
      if (children.length > 0) {
         for (int i = 0; i < children.length; i++) {
            minFromKids = minFromKids
               .sum(computeContainerMinimum(children[i]));
         }

         BasicResource granularity = cd.getGranularity();
         // The children's total minimum is rounded up to whole parent granules. For example,
         // children needing 1.2 with granularity 0.5 give 1.5.
         minFromKids = minFromKids.normalizeBy(granularity).ceil().multiply(
            granularity);
      }

      return minimum.max(minFromKids);
   }

   /**
    * Add or remove free pool members. If being removed, adjust the size of the
    * default container. Set the max for all sibling containers to their sum
    * minus the sum of the minimums plus the minimum for the default.
    * 
    * @param substituteSiblings added or deleted sibling descriptors
    * @param externalSiblings The external sibling CDs
    * @param surplus The number of resource units of type added to or removed
    *        from siblings
    * @param type the resource type.
    * @param isAppend Whether the substitute siblings are being added.
    * @throws GwlmException Thrown if the maxima cannot be adjusted.
    */
   private void adjustFreePoolSiblingsResource(
      ContainerDescriptor[] substituteSiblings,
      ContainerDescriptor[] externalSiblings, long surplus, String type,
      boolean isAppend) throws GwlmException {
      String siblingType = null;
      // Deleting or adding at least one free pool.
      double granularity = 0;
      ContainerDescriptor anchorDescriptor = null;
      ContainerDescriptor cd = null;
      ContainerDescriptor defaultCd = null;
      {
         long accumulatedSize = 0;
         long accumulatedMinimum = 0;

         // Accumulate minimums and sizes of the existing siblings.

         for (int i = 0; i < externalSiblings.length; i++) {
            cd = externalSiblings[i];
            if (cd == null) { // Might be null in complex adjustments.
               continue;
            }

            if (siblingType == null) {
               siblingType = cd.getType();
               granularity = cd.getGranularity().get(type);
               anchorDescriptor = cd;
            }

            assert (siblingType.equals(cd.getType()));

            accumulatedSize += GwlmMath.cvt(cd.getSize().get(type), granularity);
            accumulatedMinimum += GwlmMath
               .cvt(cd.getMinimum().get(type), granularity);
         }

         // Apply the deltas.

         for (int i = 0; substituteSiblings != null
            && i < substituteSiblings.length; i++) {
            cd = substituteSiblings[i];
            if (cd == null) {
               continue;
            }

            if (siblingType == null) {
               siblingType = cd.getType();
               granularity = cd.getGranularity().get(type);
            }

            assert (siblingType.equals(cd.getType()));

            long sizeOfCd = GwlmMath.cvt(cd.getSize().get(type), granularity);
            long minimumOfCd = GwlmMath.cvt(cd.getMinimum().get(type),
               granularity);

            // Adding means accumulating the minimums.
            // Removing means subtracting the sizes and the minimums.
            if (isAppend) {
               surplus += minimumOfCd;
               accumulatedMinimum += minimumOfCd;
            } else {
               // Removing hands the removed member's whole size back as negative surplus, which is
               // later given to the default sibling, and drops it from the map and from the
               // sibling array.
               surplus -= sizeOfCd;
               accumulatedMinimum -= minimumOfCd;
               getContainers().remove(new Long(cd.getID()));
               // Nulling the removed member in the external array keeps adjustMaxima and the
               // surplus loop from rewriting a container that is no longer in this domain.
               externalSiblings[CdUtils.findCdIndexById(cd.getID(),
                  externalSiblings)] = null;
            }
         }

         // The spare capacity above the minimums sets the new maxima.
         long accumulatedMax = accumulatedSize - accumulatedMinimum;
         ContainerDescriptor parent = null;

         if (anchorDescriptor != null) {
            parent = anchorDescriptor.findParent(getAncestorDescriptors());
         }
         // With a parent, the shared ceiling is the parent's maximum rather than the siblings'
         // current total, so the siblings may grow up to what the parent itself allows.
         if (parent != null) {
            accumulatedMax = GwlmMath.cvt(parent
               .getMaximum().get(type), granularity)
               - accumulatedMinimum;
         }
         
         // If the minimums being requested exceed the sizes, the parent
         // will have to get more and the siblings require more adjusting.
         if (accumulatedMinimum > accumulatedSize && parent != null) {
            double additionalgranular = Math.ceil(GwlmMath
               .cvt(accumulatedMinimum - accumulatedSize, granularity));

            BasicResource spareCapacity = parent.getSize();
            spareCapacity.put(type, spareCapacity.get(type) + additionalgranular);
            parent.updateSize(spareCapacity);

            adjustNonFreePoolSiblingsResource(parent, type, -additionalgranular,
               -additionalgranular, true);
            // The parent's growth has already covered the shortfall, so the equivalent units are
            // taken back off the surplus to keep the siblings from being shrunk a second time.
            surplus += (-GwlmMath.cvt(additionalgranular, granularity));
         }
         
         // New members get the same maxima as the others, and since isFreePoolUpdate is true their
         // sizes are also reset to their minimums.
         if (substituteSiblings != null && isAppend) {
            adjustMaxima(accumulatedMax, type, granularity,
               substituteSiblings, true);
         }
         adjustMaxima(accumulatedMax, type, granularity, externalSiblings,
            false);

      }

      {
         // Surplus is settled against the default sibling first; the caller has to guarantee that
         // one is present among the external siblings.
         defaultCd = CdUtils.findDefault(externalSiblings);

         assert (defaultCd != null);

         long defaultSize = GwlmMath.cvt(defaultCd.getSize().get(type),
            granularity);
         // The default's floor includes its children's minimums, so shrinking a default that has
         // children never goes below what they need.
         long defaultMin = GwlmMath.cvt(computeContainerMinimum(defaultCd).get(
            type), granularity);

         int siblingIndex = 0;

         // If there is any surplus left, adjust the default container size.
         // If these adjustments make any container's size less than its
         // minimum,
         // i.e. if the sizes are already very small, reduce the next sibling.
         while (surplus != 0) {
            long newSize = 0;
            ContainerDescriptor modifyMe = null;
            long currentSize = 0;
            long currentMinimum = 0;
            long leftoverDelta = 0;

            // A positive surplus reduces the default sibling first and then
            // the other siblings, each no lower than its minimum. A negative
            // surplus is given to the default sibling.
            
            if (surplus > 0) {
               // Try to apply the delta to the default sibling if it is not
               // too small.
               if (defaultSize > defaultMin) {
                  currentMinimum = defaultMin;
                  currentSize = defaultSize;
                  // The default ends up at its minimum.
                  defaultSize = defaultMin;

                  modifyMe = defaultCd;
               } else {
                  // The default pool is the smallest we want to get, so
                  // reduce the next sibling that is above its minimum.

                  while (siblingIndex < externalSiblings.length) {
                     modifyMe = externalSiblings[siblingIndex++];

                     currentSize = GwlmMath.cvt(
                        modifyMe.getSize().get(type), granularity);
                     currentMinimum = GwlmMath.cvt(modifyMe.getMinimum()
                        .get(type), granularity);

                     if (currentSize > currentMinimum) {
                        break;
                     }
                  }
               }
               
               assert (currentSize > currentMinimum);

               // Not enough spare capacity to take the whole surplus.
               if ((currentSize - currentMinimum) < surplus) {
                  newSize = currentMinimum;
                  leftoverDelta = surplus - (currentSize - currentMinimum);
               } else {
                  newSize = currentSize - surplus;
               }
               
            } else { // === Surplus is negative
               // A negative surplus always goes wholly to the default sibling, with no check
               // against its maximum.
               modifyMe = defaultCd;
               newSize = defaultSize - surplus;
            }
            
            // leftoverDelta is zero unless a container was capped at its minimum, so this is what
            // ends the loop.
            surplus = leftoverDelta;

            assert (modifyMe != null);

            BasicResource oldSizeRes = modifyMe.getSize();
            BasicResource newSizeRes = new BasicResource(oldSizeRes);

            // Record my size.
            newSizeRes.put(type, GwlmMath.cvt(newSize, granularity));
            modifyMe.updateSize(newSizeRes);
            
            // Let your children know, too, since they might
            // have to make adjustment, too.            
            if (modifyMe.isAncestor()) {
               // Adjust our children.
               adjustChildren(modifyMe, newSizeRes.get(type)
                  - oldSizeRes.get(type), type);
            }
         }
      }
   }

   /**
    * Adjust this parent's children based on the delta being added to this parent.
    * @param parentCd The parent whose size changed.
    * @param delta The change in the parent's size.
    * @param type The resource type.
    * @throws GwlmException
    */
   private void adjustChildren(ContainerDescriptor parentCd, double delta,
      String type) throws GwlmException {
      ContainerDescriptor[] children = getContainersChildren(parentCd);

      if (children.length < 1) {
         return;
      }
      assert (children[0] != null);
      // If non-free pool, then adjust the container size.
      if (!ContainerTypes.defaultIsFreePool(children[0].getType())) {
         adjustNonFreePoolSiblingsResource(children, delta, type);
      } else {
         // Adjust my children's sizes.
         long adjust = GwlmMath.cvt(delta, children[0].getGranularity().get(type));
         
         adjustFreePoolSiblingsResource(null, children, -adjust, type,
            (adjust < 0));
      }
   }

   /**
    * Adjust the container sizes of non-free pool resource by the given amount.
    * 
    * @param cds
    *           The container descriptors that represent the resource domain to
    *           be adjusted.
    * @param surplus
    *           The amount of surplus with which to adjust the sizes. This is
    *           how much they are adjusted by. The assumption is that a positive
    *           amount makes the containers larger. A non-positive amount makes
    *           the siblings smaller.
    * @param type
    *           The resource for which the surplus should be given.
    * @return The part of the surplus that could not be applied.
    * @throws GwlmException
    *            Thrown if the children of an adjusted container cannot be
    *            adjusted.
    */
   private double adjustNonFreePoolSiblingsResource(
      ContainerDescriptor[] cds, double surplus, String type)
      throws GwlmException {
      ContainerDescriptor cd = null;
      String siblingType = null;
      double granularity = 0;

      // Containers are visited in array order and each one is moved a whole granule at a time, so
      // the first siblings soak up as much of the surplus as they can. Null entries stand for
      // excluded siblings.
      for (int i = 0; i < cds.length && surplus != 0; i++) {
         double floatingAdjustment = 0.0;
         cd = cds[i];
         if (cd == null) {
            continue;
         }

         if (siblingType == null) {
            siblingType = cd.getType();
            granularity = cd.getGranularity().get(type);
         }

         boolean adjusted = false;
         double minimum = computeContainerMinimum(cd).get(type);
         double maximum = cd.getMaximum().get(type);
         BasicResource oldSizeRes = new BasicResource(cd.getSize());
         double oldSize = oldSizeRes.get(type);
         double newSize = oldSize;

         // A granularity of zero would never move the loops below toward their end condition.
         assert (minimum >= granularity);
         assert (granularity > 0);

         // Surplus is positive. Give away resources,
         // as long as node stays below its maximum.
         if (surplus > 0) {
            // The step is one full granule, so the last step can carry newSize past the maximum
            // and surplus below zero. For example, size 2, maximum 2.5, granularity 1 and surplus
            // 1 end at size 3 with surplus 0.
            while (newSize < maximum && surplus > 0) {
               newSize = newSize + granularity;
               surplus = surplus - granularity;
               adjusted = true;
            }
         } else if (surplus < 0){
            // Surplus is negative. Take resources,
            // as long as node stays above its minimum.
            while (newSize > minimum && surplus < 0) {
               newSize = newSize - granularity;
               surplus = surplus + granularity;
               adjusted = true;
            }
         }

         if (adjusted) {
            floatingAdjustment = newSize - oldSize;
            oldSizeRes.put(type, newSize);
            ContainerDescriptor oldCd = cd;
            // The container is replaced with a new descriptor carrying the current timestamp
            // rather than changed in place, and the new descriptor goes back into whichever map
            // held the old one.
            ContainerDescriptor newCd = new ContainerDescriptor(oldCd, oldCd
               .getName(), oldCd.getMinimum(), oldCd.getMaximum(),
               oldSizeRes, timeStamp);

            if (newCd.isAncestor()) {
               getAncestorsMap().put(new Long(newCd.getID()), newCd);
               // Adjust my children's sizes.
               adjustChildren(newCd, floatingAdjustment, type);
            } else {
               getContainers().put(new Long(newCd.getID()), newCd);
            }
         }
      }
      // A non-zero return means these siblings could not absorb the rest; the caller then moves up
      // to the parent.
      return surplus;
   }

   public ResourceDomainDescriptor() {
      super();
      name = null;
      timeStamp = 0;
   }

   public ResourceDomainDescriptor(long id, String name, String mode,
      boolean deployed, long timeStamp) {
      super();
      this.id = id;
      // Leaves the TiCAP mode and the interval at their defaults; mode is stored without
      // validation.
      this.name = name;
      this.mode = mode;
      this.deployed = deployed;
      this.timeStamp = timeStamp;
   }

   public ResourceDomainDescriptor(long id, String name, String mode,
         String ticap, boolean deployed, long timeStamp) {

      super();
      this.id = id;
      this.name = name;
      this.mode = mode;
      // The TiCAP mode is validated here, so an unknown value makes the constructor throw.
      setTicapMode(ticap);
      this.deployed = deployed;
      this.timeStamp = timeStamp;
   }

   public ResourceDomainDescriptor(long id, String name, long timeStamp) {
      super();
      this.id = id;
      this.name = name;
      this.timeStamp = timeStamp;
   }

   public ResourceDomainDescriptor(ResourceDomainDescriptor rdd,
      ContainerDescriptor[] cds, long timeStamp) {
      super();
      this.deployed = rdd.deployed;
      this.id = rdd.id;
      this.mode = rdd.mode;
      this.ticapMode = rdd.ticapMode;
      this.interval = rdd.interval;
      this.name = rdd.name;
      this.desc = rdd.desc;
      this.failure = rdd.failure;

      // Adopt the given container descriptors, which must already carry
      // the new timestamp.
      this.timeStamp = timeStamp;
      for (int i = 0; i < cds.length; i++) {
         // The given descriptors are adopted as they are, not copied, so they must already carry
         // this timestamp. Ancestors are copied with it instead.
         assert (!getContainers().containsKey(new Long(cds[i].getID())));
         getContainers().put(new Long(cds[i].getID()), cds[i]);
         assert (cds[i].getTimeStamp() == this.timeStamp);
      }

      // Update the timestamp for the ancestor container descriptors if
      // any.
      ContainerDescriptor[] ancestors = rdd.getAncestorDescriptors();
      for (int i = 0; i < ancestors.length; i++) {
         assert (!getAncestorsMap().containsKey(new Long(ancestors[i].getID())));
         ContainerDescriptor newAncestor = new ContainerDescriptor(
            ancestors[i], timeStamp);
         getAncestorsMap().put(new Long(ancestors[i].getID()), newAncestor);
         assert (newAncestor.getTimeStamp() == this.timeStamp);
      }
   }

   public ResourceDomainDescriptor(long id, String name,
      ContainerDescriptor[] Containers, long timeStamp) {
      super();
      this.id = id;
      this.name = name;
      this.timeStamp = timeStamp;
      for (int i = 0; i < Containers.length; i++) {
         assert (!getContainers().containsKey(new Long(Containers[i].getID())));
         getContainers().put(new Long(Containers[i].getID()), Containers[i]);
         assert (Containers[i].getTimeStamp() == this.timeStamp);
      }
   }

   static Class class$(String class1) {
      try {
         return Class.forName(class1);
      } catch (ClassNotFoundException cnfe) {
         throw (NoClassDefFoundError) new NoClassDefFoundError()
            .initCause(cnfe);
      }
   }
}
