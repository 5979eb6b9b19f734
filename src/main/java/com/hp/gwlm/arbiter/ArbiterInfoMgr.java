/*
 * Per-container arbitration state used by the node tree. One resource type is handled at a time:
 * initForResourceAllocation, then allocateResource as often as needed, then
 * finishResourceAllocation, after which updateAllocationMap records the result by node id.
 */
package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;

interface ArbiterInfoMgr {

  public long getNodeId();

  public String getNodeNativeID();

  public String getNodeParentID();

  public String getNodeType();

  public String getNodeHostName();

  public boolean isParentOf(ArbiterInfoMgr potentialChild);

  public BasicResource getSize();

  public long getCurrentMaximum();

  public double getCurrentGranularity();

  public void setCurrentGranularity(double value);

  public long toChunks(double val);

  public long getChunkMultiplier(ArbiterInfoMgr ai);

  public void initForResourceAllocation(String rsrcType);

  public long allocateResource(long availableChunks);

  public void finishResourceAllocation();

  public void updateAllocationMap(HashMap amap);

  /**
   * In ArbiterInfo, a null argument returns this node if it still has an unmet request, otherwise
   * null.
   */
  public ArbiterInfoMgr whichIsMoreDeserving(ArbiterInfoMgr other);

  public boolean isMoreDeservingThan(int requestPriority,
                                     double requestWeightRatio);

  public long getUnsatisfiedRequest(int givenPriority);

  public long getCurrentAllocation();

  public long getCurrentRequest();

  public int getReqPriority();

  public double getReqWeightRatio();
}
