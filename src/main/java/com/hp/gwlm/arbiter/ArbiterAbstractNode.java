package com.hp.gwlm.arbiter;

import java.util.HashMap;

/**
 * The part of a node of the arbitration tree that leaves and branches share. Each call
 * goes to the node's ArbiterInfoMgr, which the subclass assigns.
 */
abstract class ArbiterAbstractNode implements ArbiterNodeMgr
{
  /**
   * Null until the subclass constructor assigns it; every method here reads it, so none may run
   * before that.
   */
  protected ArbiterInfoMgr info;

  ArbiterAbstractNode()
  {
  }

  public boolean isParentContainerOf(ArbiterNodeMgr potentialChild)
  {
    return info.isParentOf(potentialChild.getNodeInfo());
  }

  public ArbiterInfoMgr getNodeInfo()
  {
    return info;
  }

  public long getNodeId()
  {
    return info.getNodeId();
  }

  public Long getNodeIdObj()
  {
    return new Long(getNodeId());
  }

  public void finishResourceAllocation()
  {
    info.finishResourceAllocation();
  }

  public void updateAllocationMap(HashMap amap)
  {
    info.updateAllocationMap(amap);
  }

  /**
   * A node without children remembers no path, so there is nothing to clear.
   */
  public void clearMostDeservingChild()
  {
  }

  /**
   * A new empty array each call, never null.
   */
  public ArbiterNodeMgr [] getChildNodes()
  {
    return new ArbiterNodeMgr[0];
  }
};
