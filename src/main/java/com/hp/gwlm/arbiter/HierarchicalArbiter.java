package com.hp.gwlm.arbiter;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * Splits a resource domain's resources among its containers. Each tick it builds the
 * container tree afresh (ancestors as branches, managed containers as leaves), lets the root hand
 * out the arbitration size, and sets each container's next entitlement from the result. Stopped
 * containers take no part.
 */
public class HierarchicalArbiter {

  /** Ancestors root-down: the higher a type stands in the container hierarchy, the earlier. */
  private static final Comparator ROOT_DOWN = new Comparator() {
    public int compare(Object o1, Object o2) {
      // The arguments are swapped to reverse compareHierarchyOrder. The sort therefore runs from
      // the top of the hierarchy down.
      return ContainerTypes.compareHierarchyOrder(((ContainerDescriptor)o2).getType(),
                                                  ((ContainerDescriptor)o1).getType());
    }
  };

  /** The allocation of the previous tick by container id: the entitlement now in effect. */
  private HashMap lastAllocation = new HashMap();

  public HierarchicalArbiter(ContainerDescriptor[] samples, ContainerDescriptor[] ancestors)
  {
  }

  /**
   * @param samples the managed containers of this tick
   * @param ancestors their ancestor containers, or null
   * @param arbSize the amount to distribute; 0 for a type means the sum of the sizes
   */
  public void allocateResources(ContainerDescriptor[] samples,
                                ContainerDescriptor[] ancestors,
                                BasicResource arbSize)
  {
    try {
      ArbiterRootNode root = new ArbiterRootNode();
      List branches = (ancestors == null) ? new ArrayList()
                                          : new ArrayList(Arrays.asList(ancestors));
      // Parents must be inserted before their children. A branch whose parent is not yet in the
      // tree gets false from insertNode, and since that result is ignored, the branch is left out.
      Collections.sort(branches, ROOT_DOWN);
      for (int i = 0; i < branches.size(); i++) {
        ContainerDescriptor cd = (ContainerDescriptor)branches.get(i);
        if (!cd.isStopped()) {
          root.insertNode(new ArbiterBranchNode(new ArbiterInfo(false, cd)));
        }
      }
      // Leaves go in after all branches, so every ancestor branch already exists when its leaves
      // are inserted.
      for (int i = 0; i < samples.length; i++) {
        if (!samples[i].isStopped()) {
          root.insertNode(new ArbiterLeafNode(new ArbiterInfo(true, samples[i])));
        }
      }

      HashMap amap = new HashMap();
      // The map is filled by container id. The root adds nothing, having no container of its own.
      root.allocateResources(BasicResource.listTypes(), arbSize, amap);

      setEntitlements(samples, lastAllocation, amap);
      setEntitlements(ancestors, lastAllocation, amap);
      // Replaced only after both setEntitlements calls return. An exception keeps the previous
      // tick's allocation as the one in effect.
      lastAllocation = amap;
    } catch (RuntimeException e) {
      Log.severe(Utils.getMessageText(MessageKey.ARBITER_ALLOCATION_ERROR,
                                      new Object[] { e.toString() }));
      Log.log(Level.SEVERE, e);
    }
  }

  /**
   * The samples are new descriptors every tick, so the allocation of the previous tick is passed
   * first: it becomes the entitlement in effect, and this tick's allocation the next entitlement.
   */
  private static void setEntitlements(ContainerDescriptor[] cds, HashMap last, HashMap amap)
  {
    // A null array, such as ancestors being null, sets nothing.
    for (int i = 0; cds != null && i < cds.length; i++) {
      Long id = new Long(cds[i].getID());
      BasicResource r = (BasicResource)amap.get(id);
      // A container that got no allocation this tick keeps its descriptor untouched.
      if (r != null) {
        if (last.containsKey(id)) {
          // The previous allocation goes in first and this tick's allocation second. Reversing the
          // two calls would swap current and next.
          cds[i].updateEntitlement((BasicResource)last.get(id));
        }
        cds[i].updateEntitlement(r);
      }
    }
  }
}
