package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The tree of the local host's containers, as ContainerDescriptors, from the platform's
 * discover calls. Top down: the complex and the npar (when npars are supported), then the
 * operating system instance, which is the vpar, the HPVM host or else the os; under it the psets,
 * the FSS groups (inside the default pset when there are psets), the memory resource groups and
 * the HPVM guests. A child's parent id is its parent's native id.
 * <p>
 * A discovered container that matches one of the given persistent nodes (same unique id string)
 * is that node: a copy of it with the discovered size, keeping its id, workload and managed
 * state. Other containers are unmanaged.
 */
public class DiscoveryTree {
    private Collection persistentNodes;
    private String host;
    private boolean icap = false;
    private boolean ticap = false;
    private MultiwayTree root = null;

    /**
     * @param persistentNodes ContainerDescriptors of the deployed containers (may be empty)
     */
    public DiscoveryTree(Collection persistentNodes) throws Exception {
        this.persistentNodes = persistentNodes;
        host = Platform.os().discoverHostname();
        // One-element arrays serve as out parameters of the discover calls and are reused for
        // every container.
        long[] min = new long[1];
        long[] max = new long[1];
        long[] count = new long[1];

        MultiwayTree top = null;
        String topId = null;
        // Without npar support there is no complex or npar node, and the tree starts at the
        // operating system instance.
        if (Platform.npar().isSupported()) {
            icap = Platform.npar().isIcapSupported();
            ticap = Platform.npar().isTicapSupported();
            topId = Platform.complex().discoverNativeId();
            BasicResource none = new BasicResource();
            // The complex has no resources of its own, so min, max and size are empty.
            top = add(null, make(none, none, none, Platform.complex().discoverName(),
                                 ContainerTypes.COMPLEX, topId, null));

            String nparId = Platform.npar().discoverNativeId();
            Platform.npar().discoverCpu(min, max, count);
            top = add(top, make(min[0], max[0], count[0], Platform.npar().discoverName(),
                                ContainerTypes.NPAR, nparId, topId));
            // The npar becomes the parent of the operating system instance.
            topId = nparId;
        }

        // the operating system instance
        String osId;
        // Exactly one of vpar, HPVM host or os becomes the operating system instance, tried in
        // that order.
        if (Platform.vpar().isSupported()) {
            osId = Platform.vpar().discoverNativeId();
            Platform.vpar().discoverCpu(min, max, count);
            top = add(top, make(min[0], max[0], count[0], Platform.vpar().discoverName(),
                                ContainerTypes.VPAR, osId, topId));
        } else if (Platform.hpvmhost().isSupported()) {
            osId = Platform.hpvmhost().discoverNativeId();
            // The HPVM host's discoverCpu returns the size instead of filling the count array.
            long n = Platform.hpvmhost().discoverCpu(min, max);
            top = add(top, make(min[0], max[0], n, host, ContainerTypes.HPVMHOST, osId, topId));
        } else {
            osId = Platform.os().discoverNativeId();
            Platform.os().discoverCpu(min, max, count);
            top = add(top, make(min[0], max[0], count[0], host, ContainerTypes.OS, osId, topId));
        }

        // FSS groups hang under the operating system instance unless the default pset turns up
        // below.
        MultiwayTree fssParent = top;
        String fssParentId = osId;
        if (Platform.pset().isSupported()) {
            String defaultPset = ContainerTypes.getDefaultNativeID(ContainerTypes.PSET);
            // The walk ends when discoverNext returns -2.
            for (long id = Platform.pset().discoverFirst(); id != -2;
                 id = Platform.pset().discoverNext(id)) {
                Platform.pset().discoverCpu(id, min, max, count);
                String nid = Long.toString(id);
                MultiwayTree pset = add(top, make(min[0], max[0], count[0], "pset" + nid,
                                                  ContainerTypes.PSET, nid, osId));
                if (nid.equals(defaultPset)) {
                    fssParent = pset;
                    fssParentId = nid;
                }
            }
        }

        if (Platform.fss().isSupported()) {
            double cpus = Platform.fss().getFssCpus();
            long total = Platform.fss().computeTotal();
            // Shares of group 0, which the next loop treats as the system group.
            long system = Platform.fss().computeSize(0);
            double gran = ContainerTypes.getGranularity(ContainerTypes.FSS).get("CPU");
            for (Iterator it = Platform.fss().discover().iterator(); it.hasNext(); ) {
                DiscoveredFssGroup g = (DiscoveredFssGroup) it.next();
                // shares to CPUs: the system group's part of all shares, the others' part of
                // the rest
                double perShare = cpus / ((g.getId() == 0) ? total : total - system);
                // E.g. 4 CPUs, 1000 shares in all and 200 for group 0: group 0 gets 0.004 CPU per
                // share and the others 0.005, so a group of 300 shares is 1.5 CPUs.
                String nid = Long.toString(g.getId());
                // Every FSS group's minimum is the FSS granularity.
                add(fssParent, make(new BasicResource(gran, 0.0),
                                    new BasicResource(g.getMaximum() * perShare, 0.0),
                                    new BasicResource(g.getSize() * perShare, 0.0),
                                    "fss" + nid, ContainerTypes.FSS, nid, fssParentId));
            }
        }

        if (Platform.mrg().isSupported()) {
            try {
                long[] gran = new long[1];
                for (long id = Platform.mrg().discoverFirst(); id != -2;
                     id = Platform.mrg().discoverNext(id)) {
                    // For memory groups the first array receives the granularity, which becomes
                    // the minimum.
                    Platform.mrg().discoverMem(id, gran, max, count);
                    String nid = Long.toString(id);
                    add(top, make(gran[0], max[0], count[0], "mrg" + nid, ContainerTypes.MRG,
                                  nid, osId));
                }
            } catch (PlatformException e) {
                // groups are listed only while MRGs are enabled
                Log.fine("MRG discovery: " + e);
            }
        }

        // Guests go under the operating system instance, which in this case is the VM host.
        if (Platform.hpvmhost().isSupported()) {
            List guests = new ArrayList();
            // The constructor fills the list. The guests inherit the npar's iCAP and TiCAP flags.
            new HpvmDiscovery(guests, osId, icap, ticap, persistentNodes);
            for (Iterator it = guests.iterator(); it.hasNext(); ) {
                add(top, (ContainerDescriptor) it.next());
            }
        }
    }

    /**
     * @return the root of the tree; its user objects are ContainerDescriptors
     */
    public MultiwayTree getTree() {
        return root;
    }

    private ContainerDescriptor make(long min, long max, long size, String name, String type,
                                     String nativeId, String parentId) {
        return make(new BasicResource(min, 0.0), new BasicResource(max, 0.0),
                    new BasicResource(size, 0.0), name, type, nativeId, parentId);
    }

    private ContainerDescriptor make(BasicResource min, BasicResource max, BasicResource size,
                                     String name, String type, String nativeId,
                                     String parentId) {
        // Id -1, workload -1 and managed false mark the container unmanaged unless add finds a
        // matching persistent node.
        ContainerDescriptor cd = new ContainerDescriptor(min, max, size, -1, name, host, type,
                                                         nativeId, parentId, false, -1);
        // the npar's iCAP/TiCAP state holds for everything in it
        boolean inNpar = !ContainerTypes.COMPLEX.equals(type);
        // Without npar support icap and ticap stay false, so nothing is marked.
        cd.setIcapSupported(inNpar && icap);
        cd.setTicapSupported(inNpar && ticap);
        return cd;
    }

    /**
     * Adds the descriptor, or the persistent node it matches, under the parent (as the root when
     * the parent is null) and returns its tree node.
     */
    private MultiwayTree add(MultiwayTree parent, ContainerDescriptor cd) {
        // The first match wins. The whole collection is searched for every discovered container.
        for (Iterator it = persistentNodes.iterator(); it.hasNext(); ) {
            ContainerDescriptor p = (ContainerDescriptor) it.next();
            if (p.uniqueIdStringMatch(cd.getUniqueIdString())) {
                // Works on a clone of the persistent node and takes only the size from discovery.
                ContainerDescriptor reused = (ContainerDescriptor) p.clone();
                reused.updateSize(cd.getSize());
                cd = reused;
                break;
            }
        }
        MultiwayTree node = new MultiwayTree(cd);
        if (parent == null) {
            // A null parent replaces the root. Only the first call passes null: the complex, or
            // the OS instance when npars are not supported.
            root = node;
        } else {
            parent.add(node);
        }
        return node;
    }
}
