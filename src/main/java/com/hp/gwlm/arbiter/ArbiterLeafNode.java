/*
 * Leaf of the arbiter node tree, passing sizing and allocation calls straight to its info object.
 * whichIsMoreDeserving and getMostDeservingLeaf turn the info-level deserving tests into node
 * results, with null meaning no outstanding request.
 */
package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

public class ArbiterLeafNode extends ArbiterAbstractNode 
     implements ArbiterNodeMgr 
{
  public boolean insertNode(ArbiterNodeMgr potentialParent)
  {
    // A leaf never accepts children, so insertion under it always fails.
    return false;
  }

  final public BasicResource getSize()
  {
    return info.getSize();
  }

  final public void initForResourceAllocation(String rsrcType)
  {
    info.initForResourceAllocation(rsrcType);
  }

  final public long allocateResource(long chunks)
  {
    return info.allocateResource(chunks);
  }

  final public long getUnsatisfiedRequests( int priority )
  {
    return getNodeInfo().getUnsatisfiedRequest(priority);
  }

  public ArbiterNodeMgr getMostDeservingLeaf()
  {
    ArbiterNodeMgr mostDeserving = null;
    ArbiterInfoMgr leafInfo = this.getNodeInfo();
    ArbiterInfoMgr deservingInfo = null;

    // Passing null makes the info test only this leaf's own outstanding request.
    deservingInfo = leafInfo.whichIsMoreDeserving(null);

    if (deservingInfo != null)
    {
      mostDeserving = this;
    }

    return mostDeserving;
  }

  public ArbiterNodeMgr whichIsMoreDeserving(ArbiterNodeMgr other)
  {
    ArbiterNodeMgr deservingLeaf = null;
    ArbiterInfoMgr otherInfo = null;
    ArbiterInfoMgr deservingInfo = null;

    if (other != null)
    {
      ArbiterNodeMgr otherLeaf = other.getMostDeservingLeaf();
      if (otherLeaf != null)
      {
        otherInfo = otherLeaf.getNodeInfo();
      }
    }

    // The info returns itself, otherInfo, or null when neither has an unmet request.
    deservingInfo = info.whichIsMoreDeserving(otherInfo);

    if (info == deservingInfo)
    {
      deservingLeaf = this;
    }
    else if (otherInfo != null)
    {
      // The node passed in is returned here, not the leaf found through it.
      deservingLeaf = other;
    }

    return deservingLeaf;
  }

  public ArbiterLeafNode(ArbiterInfoMgr inf)
  {
    super();
    info = inf;
  }

};
