package com.hp.gwlm.cms;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Discovers the containers of a set of hosts. Each host's agent discovers its own tree;
 * nodes of different trees that describe the same partition (same unique id string, which leaves
 * the host out for complexes, nPars, vPars, OS instances and VM hosts) are merged, recursively, so
 * that the partitions of one complex hang below one shared node.
 */
public class Discovery {

    private String[] hosts;

    public Discovery(String[] hosts) {
        this.hosts = hosts;
    }

    /**
     * Returns the merged trees, one per distinct root. Throws when a host cannot be reached or
     * its discovery fails.
     */
    public MultiwayTree[] get() throws Exception {
        // Any host that fails to answer or to discover ends the whole call.
        NodeMgr[] nodes = new NodeMgrs(hosts, true).getNodeMgrs();
        List roots = new ArrayList();
        for (int i = 0; i < nodes.length; i++)
            merge(roots, nodes[i].discover());
        return (MultiwayTree[]) roots.toArray(new MultiwayTree[roots.size()]);
    }

    /** Adds tree to the siblings, merging it into the sibling that describes the same container. */
    private static void merge(List siblings, MultiwayTree tree) {
        // Trees are matched by unique id string alone, so a match from another host merges into
        // the node already present.
        String key = ((ContainerDescriptor) tree.getUserObject()).getUniqueIdString();
        for (int i = 0; i < siblings.size(); i++) {
            MultiwayTree same = (MultiwayTree) siblings.get(i);
            if (key.equals(((ContainerDescriptor) same.getUserObject()).getUniqueIdString())) {
                List children = new ArrayList(java.util.Arrays.asList(same.getChildren()));
                MultiwayTree[] more = tree.getChildren();
                for (int j = 0; j < more.length; j++) {
                    // If the merge grew the list, the child matched no existing child and is
                    // attached to same. Otherwise it was merged further down.
                    int before = children.size();
                    merge(children, more[j]);
                    if (children.size() > before)
                        same.add(more[j]);
                }
                return;
            }
        }
        siblings.add(tree);
    }
}
