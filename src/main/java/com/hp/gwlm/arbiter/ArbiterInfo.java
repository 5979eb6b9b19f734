package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The ArbiterInfo class maintains the per-container state that the Arbiter
 * needs to do its work: sizes, requests and allocations.
 * ArbiterInfo is used for both non-leaf and leaf containers.
 */
class ArbiterInfo implements ArbiterInfoMgr {

  /**
   * Returns the element-wise maximum of the fixed amounts of all policy descriptors. Needs at
   * least one descriptor; an empty array fails on pds[0].
   */
  static BasicResource getFixedRequest(ContainerDescriptor cd) {
    BasicResource rsrc; 

    // Build list of requests based on given Policy Descriptors
    // describing the workloads to consider at this node.

    PolicyDescriptor[] pds = cd.getPolicyDescriptors();

    // Get the fixed request for this node

    BasicResource thisFixed = pds[0].getFixed();

    for ( int i = 1; i < pds.length; ++i )
    {
      rsrc = pds[i].getFixed();
      thisFixed = thisFixed.max(rsrc);
    }

    return thisFixed;
  }

  /**
   * Stays -1 only until the descriptor constructor sets it; the no-argument constructor uses 0.
   */
  private long myID           = -1; // Id during the arbiter operation
  private String parentID;
  private String nativeID;
  private String myType;
  private String myHostName;
  private ContainerDescriptor myCd;  // Entry Point Layer info
  private BasicResource mySize;
  private BasicResource myMin;
  private BasicResource myMax;   // maximum, we cannot allocate beyond this
  private BasicResource myGranularity;
  private BasicResource myAllocation; // Globally accumulated allocation
  private RequestMap myRequests;
  // fields used for resource specific arbitration
  private String currentResource;
  /**
   * Per-resource working copy of myRequests, keyed by priority. updateRequest consumes it from the
   * lowest key upward.
   */
  private TreeMap currentRequests;
  private long currentMaximum;
  /**
   * Integer.MAX_VALUE ranks last, so a node with no valid request never outranks one that has one.
   */
  private int currentPriority = Integer.MAX_VALUE;
  private long currentRequest = 0;
  private long currentAllocation;
  private double currentWeight = 0;
  /**
   * Starts at Double.MAX_VALUE so that, at equal priority, an unset ratio loses the comparison.
   */
  private double currentWeightRatio = Double.MAX_VALUE;
  private double currentGranularity;
  private boolean currentRequestValid = false;
  private boolean leaf;

  final public long getNodeId() { return myID; }

  final public String getNodeNativeID() { return nativeID; }

  final public String getNodeParentID() { return parentID; }

  final public String getNodeType() { return myType; }

  final public String getNodeHostName() { return myHostName; }

  /**
   * Uses the other node's parent id, type and host name. With no descriptor, as from the
   * no-argument constructor, nothing is a child.
   */
  public boolean isParentOf(ArbiterInfoMgr potentialChild) {
    if (potentialChild == null || this.myCd == null) {
      return false;
    } else {
      return this.myCd.isParentOf(potentialChild.getNodeParentID(),
                                  potentialChild.getNodeType(),
                                  potentialChild.getNodeHostName());
    }
  }

  final public BasicResource getSize()
  {
    return mySize;
  }

  /**
   * Reads the granularity for currentResource, so a resource must be selected first.
   */
  final public double getCurrentGranularity()
  {
    return myGranularity.get(currentResource);
  }
  final public void setCurrentGranularity(double val)
  {
    myGranularity.put(currentResource, val);
  }

  /**
   * Converts using the cached currentGranularity, which is set only by initForResourceAllocation.
   */
  final public long toChunks (double val)
  {
      return BasicChunk.toChunks(val, currentGranularity);
  }

  /**
   * Returns how many of this node's chunks make up one chunk of the child. For example, a child
   * granularity of 0.5 with ours at 0.1 gives 5. A null child gives 0.
   */
  public long getChunkMultiplier(ArbiterInfoMgr child)
  {
    long ret = 0;
    
    if (child != null) {
     double childCG = child.getCurrentGranularity();
     ret = toChunks(childCG);
    }

    return ret;
  }

  /**
   * Compares this node with a candidate and returns the one whose current request should be served
   * next, or null if neither has an outstanding request. The candidate is first asked to refresh
   * its own request by calling it with null. A tie in priority and ratio goes to the candidate.
   */
  public ArbiterInfoMgr whichIsMoreDeserving(
                                             ArbiterInfoMgr potentialDeservingLeaf)                                                                       
  {
    int count = 0;
    ArbiterInfoMgr deservingLeaf;

    if (potentialDeservingLeaf != null && 
        potentialDeservingLeaf.whichIsMoreDeserving(null) != null)
    {
      ++count;
    }

    // If update invalidates the allocation this node becomes null
    if (!this.updateRequest())
    {
      if (count == 0)
      {
        deservingLeaf = null;
      }
      else
      {
        deservingLeaf = potentialDeservingLeaf;
      }
    }
    else if (count == 0)
    {
      deservingLeaf = this;
    }
    else if (potentialDeservingLeaf.isMoreDeservingThan(currentPriority,
                                                        currentWeightRatio))
    {
      deservingLeaf = potentialDeservingLeaf;
    }
    else
    {
      deservingLeaf = this;
    }
    return deservingLeaf;
  }

  /**
   * True when this node's request is valid and either has a lower priority value or has the same
   * priority and an equal or smaller allocation-to-weight ratio.
   */
  public boolean isMoreDeservingThan(int priority, double ratio)
  {
    boolean ret = false;

    if (currentRequestValid && 
        (currentPriority < priority || 
        (currentPriority == priority && currentWeightRatio <= ratio)))
    {
      ret = true;
    }
    // remember: NaN comparisons always return false.
    return ret;
  }

  /**
   * Resets all per-resource state before a pass. The order matters: the granularity must be cached
   * before the maximum is converted to chunks, and the request map must be copied before
   * updateRequest consumes it.
   */
  public void initForResourceAllocation(String rsrcType)
  {
    currentResource = rsrcType;
    currentRequestValid = false;
    currentGranularity = this.getCurrentGranularity();
    currentMaximum = (BasicChunk.toChunks(myMax.get(currentResource), 
                                          currentGranularity));
    currentAllocation = 0;
    currentRequest = 0;
    currentPriority = Integer.MAX_VALUE;
    if (myAllocation == null)
    {
      myAllocation = new BasicResource();
    }
    else
    {
      myAllocation.put(currentResource, 0.0);
    }
    currentRequests = null;
    updateCurrentRequestsMap();
    currentWeight = 0;
    this.updateWeightRatio();
    this.updateRequest();
  }

  /**
   * Copies myRequests only when no working copy exists, so a pass already in progress is not
   * restarted. Returns false when the node has no requests.
   */
  public boolean updateCurrentRequestsMap()
  {
    if (currentRequests == null)
    {
      if (myRequests == null)
      {
        return false;
      }
      else
      {
        currentRequests = new TreeMap(myRequests);
        currentRequestValid = false;
      }
    }
    return true;
  }     

  /**
   * Stores the result in resource units. For example, 7 chunks at granularity 0.25 gives 1.75. It
   * then clears the per-resource state so the next resource starts fresh.
   */
  public void finishResourceAllocation()
  {
    // Convert from chunks back to an allocation amount
    double allocationAmount = currentAllocation * currentGranularity;
    myAllocation.put(currentResource, allocationAmount);
    currentResource = null;
    currentAllocation = 0;
    currentRequests = null;
    currentRequestValid = false;
  }

  /**
   * Non-leaf nodes and nodes without requests take every offered chunk. Leaves take at most the
   * outstanding part of their current request and return the number taken, which may be 0.
   */
  public long allocateResource(long requestedChunks)
  {
    long assignedChunks = 0;
    if (!leaf || myRequests == null)
    {
      /*
      * When the node has no request its whole amount of resource is
      * considered as a fixed allocation that is dedicated to whatever
      * activities are placed there.
      */
      currentAllocation += requestedChunks;
      assignedChunks = requestedChunks;
    }
    else
    {
      if (this.updateRequest())
      {
        if (requestedChunks > 0)
        {
          // The outstanding part of the current request, in chunks.
          long reqAvailable = currentRequest - currentAllocation;
          if (reqAvailable > requestedChunks)
          {
            currentAllocation += requestedChunks;
            assignedChunks = requestedChunks;
            this.updateWeightRatio();
          }
          else
          {
            /*
            * The offered chunks cover the rest of the current request;
            * only the outstanding part is taken.
            */
            if (reqAvailable > 0)
            {
              currentAllocation += reqAvailable;
              assignedChunks = reqAvailable;
            }
            else
            {
              assignedChunks = 0;
            }
            /*
            * The current request is now met, set the current request to the
            * next neediest request.
            */
            currentRequestValid = false;
            this.updateRequest();
          }
        }
        else
        {
          // No chunks offered, nothing is assigned.
          assignedChunks = 0;
        }
      }
      else
      {
        // No outstanding request remains, nothing is assigned.
        assignedChunks = 0;
      }
    }
    return assignedChunks;
  }

  /**
   * Stores a clone, so later passes that reset myAllocation do not change entries already in the
   * map. This throws if no pass has run yet, since myAllocation is still null.
   */
  public void updateAllocationMap(HashMap allocMap)
  {
    allocMap.put(new Long(myID), myAllocation.clone());
  }

  /**
   * Moves to the next priority band whose largest request exceeds the current allocation. Bands
   * that are already met are removed and skipped. Returns false once every band is used up.
   */
  protected boolean updateRequest()
  {
    if (currentRequestValid && currentRequest > currentAllocation)
    {
      return true;
    }

    currentRequestValid = false;

    while (currentRequests != null && ! currentRequests.isEmpty())
    {
      Integer priObj = (Integer)currentRequests.firstKey();
      List requests = (List)currentRequests.remove(priObj);

      Request req;
      Iterator iter = requests.iterator();

      if (iter.hasNext())
      {
        currentPriority = priObj.intValue();
      }

      // Within a band, the request is the largest member, and the weight is taken from that
      // largest member.
      currentRequest = 0;

      while (iter.hasNext())
      {
        req = (Request)iter.next();

        long rsrc = req.getRequest().get(currentResource);
        if (currentRequest < rsrc)
        {
          currentRequest = rsrc;
          BasicResource wt = req.getWeight();
          currentWeight = wt.get(currentResource);
        }
      }
      // a second check to see if the request for the single priority
      // is unsatisfied
      if (currentRequest > currentAllocation)
      {
        currentPriority = priObj.intValue();
        this.updateWeightRatio();
        currentRequestValid = true;
        break;
      }
    }
    return currentRequestValid;
  }

  protected void updateWeightRatio()
  {
    // Clamps the weight to a small positive floor so the ratio never divides by zero or by a
    // negative weight.
    double weight = (currentWeight <= ArbiterPriorities.ARB_MIN_WEIGHT) ?
                    ArbiterPriorities.ARB_MIN_WEIGHT : currentWeight;
    // Allocation in resource units per unit of weight. A lower ratio means the node is less served
    // relative to its weight.
    currentWeightRatio = (currentAllocation*currentGranularity)/weight;
  }

  /**
   * This builder constructs the request map specific for the workload
   * represented by a container descriptor.  The ResourceRequest Class and
   * its subclasses provide the details for each situation of interest on
   * a container.
   *
   * Note that all of the priorities must be unique values.  The assertions
   * ensure this restriction.
   *
   * This map is used for leaf container descriptors; for the non-leaf
   * situation a single request map is utilized.
   *
   * Any changes to the ArbiterPriorities code to adjust the 
   * priorities will require a matching change here.       
   *
   */
  protected RequestMap buildRequestMap( ContainerDescriptor sinkCd )
  {
    RequestMap ret = new RequestMap(ArbiterPriorities.HIGHEST_PRIORITY);
    Set prioritySet = new HashSet();

    // Build list of requests based on given Policy Descriptors
    // describing the workloads to consider at this node.

    PolicyDescriptor[] pds = sinkCd.getPolicyDescriptors();
    if (pds.length <= 0) {
      return ret; // Without policy descriptors no requests are built.
    }
    Integer priObj = null;

    ResourceRequest csr;

    // Default case covers situation 1

    csr = new ContainerMinRR(sinkCd);
    priObj = csr.getPriority();
    ret.add(priObj, new Request(sinkCd, csr)); 
    prioritySet.add(priObj);

    // Rule for situation 2

    csr = new PolicyFixedRR(sinkCd);
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    prioritySet.add(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    // Rule for situation 3

    csr = new PolicyMinRR(sinkCd);
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    prioritySet.add(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    // Rule for situation 4

    csr = new PolicyOwnRR(sinkCd);
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    prioritySet.add(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    // Rules for situation 5

    for ( int i = 0; i < pds.length; ++i )
    {
      // User priorities are scaled by convertPriority, so they cannot collide with the fixed
      // bands. The assertions here check that.
      priObj = ArbiterPriorities.convertPriority(pds[i].getPriority());
      assert !prioritySet.contains(priObj);
      prioritySet.add(priObj);
      ret.add(priObj, new Request(sinkCd, pds[i]));
    }

    // Rule for situation 6

    csr = new PolicyOwnExcessRR(sinkCd);
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    prioritySet.add(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    // Rule for situation 7

    csr = new PolicyMaxRR(sinkCd);
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    prioritySet.add(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    // Rule indicating excess to distribute and this mechanism
    // will attempt to adhere to the weights of the demands.

    csr = new WeightRR(sinkCd);
    // This last priority is not added to prioritySet because nothing is checked after it.
    priObj = csr.getPriority();
    assert !prioritySet.contains(priObj);
    ret.add(priObj, new Request(sinkCd, csr)); 

    return ret;
  }

  /**
   * Nonzero only while the current valid request is in the given priority band.
   */
  public long getUnsatisfiedRequest( int givenPriority )
  {
    long unsatisfied = 0;
    if (currentRequestValid && currentPriority == givenPriority
	&& currentRequest > currentAllocation)
    {
      unsatisfied = currentRequest - currentAllocation;
    }

    return unsatisfied;
  }
  final public long getCurrentMaximum() { return currentMaximum; }
  final public long getCurrentAllocation() { return currentAllocation; }
  final public long getCurrentRequest() { return currentRequest; }
  final public int getReqPriority() { return currentPriority; }
  final public double getReqWeightRatio() { return currentWeightRatio; }

  /** ArbiterInfo constructor
   *
   * @param leaf whether the container is a leaf
   * @param cd the container descriptor
   **/
  public ArbiterInfo(boolean leaf, ContainerDescriptor cd)
  {
    myCd = cd;
    myID = cd.getID();
    parentID = cd.getParentId();
    nativeID = cd.getNativeId();
    myType = cd.getType();
    myHostName = cd.getHostName();
    mySize = new BasicResource(cd.getSize());
    myMin = new BasicResource(cd.getMinimum());
    myMax = new BasicResource(cd.getMaximum());
    myGranularity = new BasicResource(cd.getGranularity());
    this.leaf = leaf;

    if (this.leaf)
    {
      myRequests = buildRequestMap(cd);
    }
    else
    {
      // A non-leaf node has one request: its container minimum at the top priority.
      myRequests = new RequestMap(ArbiterPriorities.HIGHEST_PRIORITY);
      ResourceRequest nlcMinRR = new NonLeafContainerMinRR(cd);
      myRequests.add(nlcMinRR.getPriority(), new Request(cd, nlcMinRR));
    }
  }

  public ArbiterInfo()
  {
    myID = 0;
    parentID = "";
    nativeID = "";
    myType = "none";
    myHostName = "none";
    mySize = new BasicResource();
    myMin = new BasicResource();
    myMax = new BasicResource();
    // The granularity is 1.0 for both resources, so chunk counts equal resource units.
    myGranularity = new BasicResource(1.0,1.0);
    leaf = false;
  }

/* Special request list that allows for request arbitration across the policies
*/
protected class RequestMap extends TreeMap
{
    RequestMap(Comparator cc)
    {
      super(cc);
    }

    void add(Object k, Request req)
    {
      List l = (List)this.get(k);
      if (l == null)
      {
        l = new ArrayList();
      }
      l.add(req);
      this.put(k, l);
    }
}
      


/**
 * Runs at Integer.MIN_VALUE, so the container minimum is served before any policy request.
 */
private class ContainerMinRR extends WeightRR
{
  /*
   * The contained workload and activity to be placed must have available
   * resource according to its minimum size definition or the placing
   * container cannot be considered.
   */
  ContainerMinRR(ContainerDescriptor cd)
  {
    // As this is a Container Minimum it must be the highest priority
    super(cd, Integer.MIN_VALUE);

    request = cd.getMinimum();
  }
}

private class PolicyFixedRR extends WeightRR
{
  /**
   * This request represents any activity that is running with a fixed 
   * resource allocation, representing either a separately managed resource
   * delivered to the activity or one that cannot change its resource use.
   */
  PolicyFixedRR(ContainerDescriptor cd)
  {
    super(cd, ArbiterPriorities.POLICY_FIXED_SIZE_PRIORITY);
    request = getFixedRequest(cd);
    weight = request;
  }
}

private class PolicyMinRR extends WeightRR
{
  /**
   * The workload's project must have available resource according to its
   * minimum size definition or its owner shall be inhibited from placing
   * workload.
   */
  PolicyMinRR(ContainerDescriptor cd)
  {
    super(cd, ArbiterPriorities.POLICY_MIN_SIZE_PRIORITY);
    PolicyDescriptor[] pds = cd.getPolicyDescriptors();

    /* There may be multiple policies and therefore multiple minimum requests
     * with varying weights.  It would be possible to align the data and 
     * establish a request and weight for every resource the makeup of which 
     * would change dependent on the resource.  To keep things simple this
     * method keeps track of only a single set of values. 
     */
    request = pds[0].getMin();

    for ( int i = 1; i < pds.length; ++i)
    {
      BasicResource rsrc = pds[i].getMin();
      request = request.max(rsrc);
    }
  }
}

private class PolicyMaxRR extends WeightRR
{
  /**
   * This request enables resource up to the policy maximum to be requested
   * on the activity resource.
   */
  PolicyMaxRR(ContainerDescriptor cd)
  {
    super(cd, ArbiterPriorities.POLICY_MAX_SIZE_PRIORITY);
    PolicyDescriptor[] pds = cd.getPolicyDescriptors();

    request = pds[0].getMax();

    for ( int i = 1; i < pds.length; ++i)
    {
      BasicResource rsrc = pds[i].getMax();
      request = request.max(rsrc);
    }
  }
}

private class PolicyOwnExcessRR extends WeightRR
{
  /**
   * The workload's project must have available resource according to its
   * weight definition and whatever rules the Arbiter dictates for
   * distribution of the excess resource.
   */
  PolicyOwnExcessRR(ContainerDescriptor cd)
  {
    super(cd, ArbiterPriorities.EXCESS_TO_OWNED_PRIORITY);

    PolicyDescriptor[] pds = cd.getPolicyDescriptors();

    // Use the ownership amount
    request = pds[0].getOwned();

    for ( int i = 1; i < pds.length; ++i)
    {
      BasicResource rsrc = pds[i].getOwned();
      request = request.max(rsrc);
    }
    weight = request;
  }
}

private class PolicyOwnRR extends WeightRR
{
  /**
   * This field is never assigned. The constructor's local variable of the same name hides it.
   */
  protected BasicResource owned = new BasicResource();

  /**
   * The workload's project must have available resource according to its
   * own definition (i.e., not governed by Arbiter which limits based on
   * parent's assigned resource) or its owner shall be inhibited from placing
   * workload.
   */
  PolicyOwnRR(ContainerDescriptor cd)
  {
    super(cd, ArbiterPriorities.POLICY_OWN_REQ_PRIORITY);
    PolicyDescriptor[] pds = cd.getPolicyDescriptors();

    BasicResource rsrc;
    /*
     * This request cannot be met from merely this container's resource
     * if ownership has changed locations but workload has not yet moved. 
     * In this case cover with the request, but 
     * use the possibly larger owned resource to govern resource repartitioning.
     * For example, example we have five workloads:
     *
     * Delta      5
     * Epsilon    5
     * Gamma      DELTA
     * Iota       DELTA
     * Theta      DELTA
     *
     * The container has a size of 10, but project DELTA appears to own
     * all of it and arbitration based on that fact alone would have 
     * limited use to < 10.  Instead EPSILON must still get its full
     * 5 resource units even though no ownership.
     */

    // Use the ownership amount for discretionary competition
    BasicResource owned = pds[0].getOwned();

    // Get the request associated with ownership for this node
    request = pds[0].getRequest();

    for ( int i = 1; i < pds.length; ++i)
    {
      rsrc = pds[i].getRequest();
      request = request.max(rsrc);
      rsrc = pds[i].getOwned();
      owned = owned.max(rsrc);
      rsrc = pds[i].getWeight();
      weight = weight.max(rsrc);
    }

    // The request is capped by ownership. For example, a request of 8 with 5 owned gives 5.
    request = request.min(owned);
  }
}

/**
 * Default request: the container maximum, with any positive fixed amount put in its place. The
 * weight comes from the descriptor with the greatest priority; equal priorities keep the first.
 */
private class WeightRR implements ResourceRequest
{
  protected Integer priority;
  protected BasicResource request;
  protected BasicResource weight;

  /**
   * Workload can make use of any remaining workload at this container.
   * The decision of who receives it is based on the allocation and weight.
   * The weight shall be used to rank the requests for an active resource
   * priority level.
   */
  WeightRR(ContainerDescriptor cd)
  {
    // This is the default priority; the two-argument constructor overrides it.
    priority = new Integer(Integer.MAX_VALUE);

    // Try to honour weight if exists
    PolicyDescriptor[] pds = cd.getPolicyDescriptors();
    weight = pds[0].getWeight();
    Integer priority = pds[0].getPriority();

    for ( int i = 1; i < pds.length; ++i )
    {
      if ( priority.compareTo(pds[i].getPriority()) < 0 ){
        weight = pds[i].getWeight();
        priority = pds[i].getPriority();
      }
    }

    request = new BasicResource(cd.getMaximum());
    BasicResource fixedRequest = getFixedRequest(cd);
    String[] typeList = BasicResource.listTypes();
    for (int i = 0; i < typeList.length; i++)
    {
       String type = typeList[i];
       double fixedAmount = fixedRequest.get(type);
       if (fixedAmount > 0) {
         request.put(type, fixedAmount);
       }
    }
  }

  /**
   * Creates the request with the given priority.
   */
  WeightRR(ContainerDescriptor cd, int setPriority)
  {
    this(cd);
    priority = new Integer(setPriority);
  }

  public Integer getPriority() { return priority; }

  public BasicResource getRequest()
  {
    return request;
  }
  public BasicResource getWeight() { return weight; }
}

/**
 * ResourceRequest for a non-leaf container.  This request represents 
 * the fact that for the arbiter to run the parent container must at
 * least have resources available to meet the minimum container size.
 * This Class allows the container minimum size to be ranked as the 
 * the highest priority amongst the arbiter activities although only
 * for the non-leaf containers.
 */
private class NonLeafContainerMinRR implements ResourceRequest
{
  protected Integer priority;
  protected BasicResource request;

  NonLeafContainerMinRR(ContainerDescriptor cd)
  {
    priority = new Integer(Integer.MIN_VALUE);

    request = cd.getMinimum();
  }

  public Integer getPriority() { return priority; }

  public BasicResource getRequest()
  {
    return request;
  }

  /** Minimum sized resources currently do not participate in ticap.
   * Peg the min size container weight at the default weight.
   */
  public BasicResource getWeight()
  {
    return PolicyDescriptor.DEFAULT_WEIGHT;
  }

}

protected final class Request
{
  private ContainerDescriptor cd = null;
  private ResourceRequest rr = null;

  protected Request( ContainerDescriptor cd, ResourceRequest rr )
  {
    this.cd = cd;
    this.rr = rr;
  }

  protected BasicResource getWeight()
  {
    return rr.getWeight();
  }

  /**
   * @return an amount no larger than the request from the ResourceRequest.
   */
  protected BasicChunk getRequest()
  {
    BasicResource rsrc = rr.getRequest();
    // Capped at the container maximum, then converted to chunks per resource type.
    return BasicChunk.valueOf(cd.getMaximum().min(rsrc), cd.getGranularity());
  }
}

/**
 * This class represents resource values in integer units calculating
 * the values utilizing the granularity specified by the user.  Both
 * ContainerDescriptors and PolicyDescriptors return their size/min/max
 * information in a BasicResource with each resource specific value 
 * computed on the basis of the granularity specified for that resource.
 * Each Resource type is managed externally on its own with no cross type 
 * valuation, i.e., cpu does not directly intermingle with memory.
 *
 * This class contains a HashMap of Long items.
 */
protected final static class BasicChunk extends HashMap
{
  /**
   * For example, 2.6 at granularity 0.5 rounds to 5 chunks. A value of 0 always gives 0 chunks,
   * even when the granularity is not positive.
   */
  static long toChunks (double val, double granularity)
  {
    long ret;
    if (val == 0)
    {
      ret = 0;
    }
    // A zero or negative granularity yields the maximum value
    else if (granularity <= 0)
    {
      ret = Long.MAX_VALUE;
    }
    else
    {
      ret = Math.round(val / granularity);
    }
    return ret;
  }

  /**
   * Translates a BasicResource into a BasicChunk by dividing BasicResource
   * values with the specified BasicResource Granularity.  Granularities
   * should be > 0; a zero or negative granularity yields Long.MAX_VALUE
   * chunks.
   *
   * @see #toChunks(double,double)
   */
  static BasicChunk valueOf(BasicResource res, BasicResource granularity)
  {
    BasicChunk ret = new BasicChunk();
    String[] rtList = BasicResource.listTypes();
    for ( int i = 0; i < rtList.length; ++i)
    {
      double val  = res.get(rtList[i]);
      double gran = granularity.get(rtList[i]);

      ret.put(rtList[i], BasicChunk.toChunks(val, gran));
    }
    return ret;
  }

  BasicChunk()
  {
    super();
    String[] rtList = BasicResource.listTypes();
    long initialValue = 0;
    for ( int i = 0; i < rtList.length; ++i)
    {
      put(rtList[i], initialValue);
    }
  }

  BasicChunk(BasicChunk org)
  {
    super();
    String[] resourceTypes = BasicResource.listTypes();
    for ( int i = 0; i < resourceTypes.length; ++i)
    {
      put(resourceTypes[i], org.get(resourceTypes[i]));
    }
  }
 
  void put(String resourceType, long val)
  {
    super.put(resourceType, new Long(val));
  }

  long get(String resourceType)
  {
    return ((Long)super.get(resourceType)).longValue();
  }
}

  static Class arbiterInfoClass;
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Rethrows as an Error that keeps the lookup failure as its cause.
      throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
    }
  }
}
