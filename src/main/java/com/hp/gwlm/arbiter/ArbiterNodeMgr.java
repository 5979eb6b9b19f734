package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;

/**
 * Node in the arbiter tree. insertNode and isParentContainerOf build the tree, the allocation
 * calls handle one resource type at a time, and the deserving methods pick the leaf that should
 * receive the next chunks.
 */
interface ArbiterNodeMgr {
  public boolean insertNode(ArbiterNodeMgr potentialParent);

  public boolean isParentContainerOf(ArbiterNodeMgr potentialChild);

  public ArbiterInfoMgr getNodeInfo();

  public long getNodeId();

  public Long getNodeIdObj();

  public BasicResource getSize();

  public void initForResourceAllocation(String rsrcType);

  public void finishResourceAllocation();

  public long allocateResource(long availableChunks);

  public void updateAllocationMap(HashMap amap);

  public ArbiterNodeMgr whichIsMoreDeserving(ArbiterNodeMgr other);

  public long getUnsatisfiedRequests(int givenPriority);

  public ArbiterNodeMgr getMostDeservingLeaf();

  public void clearMostDeservingChild();

  public ArbiterNodeMgr [] getChildNodes();

}
