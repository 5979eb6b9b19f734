/*
 * Root of the arbiter tree. Inserting a node first moves any existing top-level children that
 * belong under it, then places the node. allocateResources runs the init, allocate and finish
 * cycle once per resource type, then fills the allocation map.
 */
package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.HashMap;
import java.util.Iterator;

public class ArbiterRootNode extends ArbiterBranchNode 
     implements ArbiterNodeMgr
{

  /**
   * The root is never reported as the parent container of any node.
   */
  public boolean isParentContainerOf(ArbiterNodeMgr potentialChild)
  {
    return false;
  }

  public boolean insertNode(ArbiterNodeMgr leaf)
  {
    boolean inserted = false;

    if (this == leaf)
    {
      return false;
    }

    Iterator iter = this.getNodeList().iterator();
    while (iter.hasNext())
    {
      ArbiterNodeMgr child = (ArbiterNodeMgr)iter.next();
      // Removing through the iterator keeps the loop valid while children are moved under the new
      // node.
      if (leaf.isParentContainerOf(child))
      {
        iter.remove();
        leaf.insertNode(child);
      }
    }
    // Only nodes with a parent ID are offered to the branch insertion; any others stay directly
    // under the root.
    if (leaf.getNodeInfo().getNodeParentID() != null)
    {
      inserted = super.insertNode(leaf);
    }
    if (!inserted)
    {
      addNode(leaf);
    }

    // Any node other than the root itself ends up inserted, so this is always true.
    return true;
  }

  public BasicResource allocateResources(String[] resourceTypes,
                                          BasicResource desired,
                                          HashMap amap)
  {

    // Give back the allocation to the caller
    final BasicResource ret = this.getSize();

    for (int i = 0; i < resourceTypes.length; ++i)
    {

      double desiredValue = (desired == null)?0:
                            (desired.get(resourceTypes[i]));
      // A missing or zero desired value falls back to the root's own size for that type.
      if (desiredValue == 0)
      {
        desiredValue = ret.get(resourceTypes[i]);
      }

      initForResourceAllocation(resourceTypes[i]);

      // In ArbiterInfo, toChunks divides by the granularity cached in initForResourceAllocation,
      // for example 8 at granularity 0.5 rounds to 16 chunks.
      this.allocateResource(info.toChunks(desiredValue));

      finishResourceAllocation();

    }

    updateAllocationMap(amap);

    return ret;
  }

  /**
   * The root always answers false, so it is never treated as full.
   */
  boolean isNodeFull() {return false;}

  boolean nodeUpdatesAllocationMap() { return false; }
};
