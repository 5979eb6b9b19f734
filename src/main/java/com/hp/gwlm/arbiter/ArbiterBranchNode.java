package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A container with children in the arbitration tree. It hands out its chunks one child
 * chunk at a time, each to the most deserving leaf below it, so that weights are honoured as the
 * allocations grow. Chunk counts are in this node's current granularity, which is the finest of
 * its own and its children's.
 */
class ArbiterBranchNode extends ArbiterAbstractNode
     implements ArbiterNodeMgr
{
  /**
   * Each tick builds the tree afresh, so children are only added, never removed.
   */
  private List children = new ArrayList();

  /** The child on the path to the leaf last found most deserving; null when this node won. */
  private ArbiterNodeMgr mostDeservingChild = null;

  /** The root's node: an info without a container. */
  ArbiterBranchNode()
  {
    this(new ArbiterInfo());
  }

  ArbiterBranchNode(ArbiterInfoMgr inf)
  {
    super();
    info = inf;
  }

  List getNodeList()
  {
    return children;
  }

  void addNode(ArbiterNodeMgr node)
  {
    children.add(node);
  }

  /**
   * Adds the node here when this is its parent, else offers it to each child. Returns false when
   * no node of this subtree takes it.
   */
  public boolean insertNode(ArbiterNodeMgr node)
  {
    // Keeps a node from becoming its own child.
    if (node == this)
    {
      return false;
    }
    // This node is asked before its children, so a node lands directly below its parent container,
    // not deeper.
    if (isParentContainerOf(node))
    {
      addNode(node);
      return true;
    }
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      if (((ArbiterNodeMgr)iter.next()).insertNode(node))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The container's size; the root, which has no container, answers the sum of its children.
   */
  public BasicResource getSize()
  {
    // Only the root answers false here, so only the root sums its children.
    if (nodeUpdatesAllocationMap())
    {
      return info.getSize();
    }
    BasicResource sum = new BasicResource();
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      sum = sum.sum(((ArbiterNodeMgr)iter.next()).getSize());
    }
    return sum;
  }

  /**
   * Children first; then this node takes the finest positive granularity of itself and its
   * children, so that every child chunk is a whole number of this node's chunks.
   */
  public void initForResourceAllocation(String rsrcType)
  {
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      ((ArbiterNodeMgr)iter.next()).initForResourceAllocation(rsrcType);
    }
    info.initForResourceAllocation(rsrcType);

    // Non-positive granularities are ignored. For example, own 1.0 and children 0.5 and 0.25 give
    // 0.25. If none is positive, the node keeps its own value.
    double gran = info.getCurrentGranularity();
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      double g = ((ArbiterNodeMgr)iter.next()).getNodeInfo().getCurrentGranularity();
      if (g > 0 && (gran <= 0 || g < gran))
      {
        gran = g;
      }
    }
    info.setCurrentGranularity(gran);
    // again, to cache the granularity and the maximum in chunks of it
    info.initForResourceAllocation(rsrcType);
  }

  public void finishResourceAllocation()
  {
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      ((ArbiterNodeMgr)iter.next()).finishResourceAllocation();
    }
    info.finishResourceAllocation();
  }

  /**
   * Gives out at most the given number of this node's chunks, one leaf chunk at a time, and
   * returns how many were given. A chunk won by this node's own request (its container minimum)
   * stays here.
   */
  public long allocateResource(long availableChunks)
  {
    long left = availableChunks;
    while (left > 0)
    {
      // Cleared first, so a stale path from an earlier round cannot send chunks to the wrong
      // child.
      clearMostDeservingChild();
      ArbiterNodeMgr leaf = getMostDeservingLeaf();
      if (leaf == null)
      {
        break;
      }
      ArbiterNodeMgr child = mostDeservingChild;
      // Null means this node's own request won. One chunk is kept here and given to no child.
      if (child == null)
      {
        info.allocateResource(1);
        left--;
        continue;
      }
      long childMult = info.getChunkMultiplier(child.getNodeInfo());
      long leafMult = info.getChunkMultiplier(leaf.getNodeInfo());
      // the winner's chunk must fit in what is left
      if (childMult <= 0 || leafMult > left)
      {
        break;
      }
      // Asks the child for enough of its chunks to give the leaf one chunk, then converts the
      // answer back to this node's chunks. For example, leafMult 4 and childMult 2 ask the child
      // for 2 chunks, which count as 4 here.
      long given = child.allocateResource(leafMult / childMult) * childMult;
      // Without this stop, a child that takes nothing would loop for ever, because left would
      // never shrink.
      if (given <= 0)
      {
        break;
      }
      info.allocateResource(given);
      left -= given;
    }
    // Can be less than availableChunks when the tree fills up or no request remains.
    return availableChunks - left;
  }

  public void updateAllocationMap(HashMap amap)
  {
    if (nodeUpdatesAllocationMap())
    {
      info.updateAllocationMap(amap);
    }
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      ((ArbiterNodeMgr)iter.next()).updateAllocationMap(amap);
    }
  }

  /**
   * Resolves both sides to their most deserving leaves and returns the side that wins, this node
   * or the other one, or null when neither has a request.
   */
  public ArbiterNodeMgr whichIsMoreDeserving(ArbiterNodeMgr other)
  {
    ArbiterNodeMgr mine = getMostDeservingLeaf();
    ArbiterNodeMgr theirs = (other == null) ? null : other.getMostDeservingLeaf();

    if (mine == null)
    {
      return (theirs == null) ? null : other;
    }
    if (theirs == null)
    {
      return this;
    }
    // Compares the two winning leaves, not the two subtrees' own nodes.
    ArbiterInfoMgr winner = mine.getNodeInfo().whichIsMoreDeserving(theirs.getNodeInfo());
    return (winner == mine.getNodeInfo()) ? this : other;
  }

  /**
   * Outstanding chunks in the given priority band, here and below, in this node's chunks.
   */
  public long getUnsatisfiedRequests(int givenPriority)
  {
    long sum = info.getUnsatisfiedRequest(givenPriority);
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      ArbiterNodeMgr child = (ArbiterNodeMgr)iter.next();
      // Converts the child's chunks into this node's chunks. For example, 3 unsatisfied child
      // chunks with multiplier 2 add 6.
      sum += child.getUnsatisfiedRequests(givenPriority)
             * info.getChunkMultiplier(child.getNodeInfo());
    }
    return sum;
  }

  /**
   * Returns the leaf whose request comes next, or this node when its own request wins (ties go to
   * the children), or null when the node is full or nothing below asks. It remembers the child on
   * the winner's path.
   */
  public ArbiterNodeMgr getMostDeservingLeaf()
  {
    // Reset first, so a full node or a null result leaves no path behind.
    mostDeservingChild = null;
    if (isNodeFull())
    {
      return null;
    }

    ArbiterNodeMgr best = null;
    ArbiterNodeMgr bestChild = null;
    for (Iterator iter = children.iterator(); iter.hasNext(); )
    {
      ArbiterNodeMgr child = (ArbiterNodeMgr)iter.next();
      ArbiterNodeMgr leaf = child.getMostDeservingLeaf();
      // A later leaf replaces the current best only when the comparison returns the later leaf's
      // info.
      if (leaf != null && (best == null ||
          best.getNodeInfo().whichIsMoreDeserving(leaf.getNodeInfo()) == leaf.getNodeInfo()))
      {
        best = leaf;
        bestChild = child;
      }
    }

    ArbiterInfoMgr winner = info.whichIsMoreDeserving((best == null) ? null : best.getNodeInfo());
    if (winner == null)
    {
      return null;
    }
    if (winner == info)
    {
      return this;
    }
    mostDeservingChild = bestChild;
    return best;
  }

  public void clearMostDeservingChild()
  {
    mostDeservingChild = null;
  }

  public ArbiterNodeMgr [] getChildNodes()
  {
    return (ArbiterNodeMgr [])children.toArray(new ArbiterNodeMgr[children.size()]);
  }

  boolean isNodeFull()
  {
    // Both values are in this node's current chunks, as set by initForResourceAllocation.
    return info.getCurrentAllocation() >= info.getCurrentMaximum();
  }

  /** The root overrides this: it has no container id to report. */
  boolean nodeUpdatesAllocationMap()
  {
    return true;
  }
};
