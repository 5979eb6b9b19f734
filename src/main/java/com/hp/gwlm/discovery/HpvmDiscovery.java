package com.hp.gwlm.discovery;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

import java.util.Collection;
import java.util.Iterator;

/**
 * Discovers the HPVM guests of the local VM host, the free pool included, as one hpvm
 * ContainerDescriptor each. A guest that is also among the given descriptors keeps their id,
 * workload and managed state; the others are unmanaged.
 */
public class HpvmDiscovery {

    /**
     * @param out receives the guests' descriptors
     * @param parentId native id of the VM host
     * @param icapSupported iCAP flag for the descriptors
     * @param ticapSupported TiCAP flag for the descriptors
     * @param newResources descriptors of managed containers (may hold other types)
     */
    public HpvmDiscovery(Collection out, String parentId, boolean icapSupported,
                         boolean ticapSupported, Collection newResources)
        throws PlatformException {

        // Each one-element array receives one array from discover, holding entries for count
        // guests.
        Object[] uuids = new Object[1];
        Object[] names = new Object[1];
        Object[] mins = new Object[1];
        Object[] maxs = new Object[1];
        Object[] sizes = new Object[1];
        Object[] vcpus = new Object[1];
        Object[] states = new Object[1];
        long[] minHostCpus = new long[1];
        long[] curHostCpus = new long[1];
        int count = Platform.hpvmhost().discover(uuids, names, mins, maxs, sizes, vcpus,
                                                 states, minHostCpus, curHostCpus);
        // The local host name, the same for every guest.
        String host = Platform.os().discoverHostname();

        for (int i = 0; i < count; i++) {
            // All arrays are indexed alike, so entry i of each belongs to the same guest.
            String id = ((String[]) uuids[0])[i];
            // Matched by hpvm type and native id; descriptors of other types are skipped.
            ContainerDescriptor managed = findGuest(newResources, id);
            ContainerDescriptor cd = new ContainerDescriptor(
                new BasicResource(((double[]) mins[0])[i], 0.0),
                new BasicResource(((double[]) maxs[0])[i], 0.0),
                new BasicResource(((double[]) sizes[0])[i], 0.0),
                (managed == null) ? -1 : managed.getID(),
                ((String[]) names[0])[i], host, ContainerTypes.HPVM, id, parentId,
                managed != null,
                (managed == null) ? -1 : managed.getWkldID(),
                !((boolean[]) states[0])[i]);
            cd.setIcapSupported(icapSupported);
            cd.setTicapSupported(ticapSupported);
            out.add(cd);
        }
    }

    private static ContainerDescriptor findGuest(Collection cds, String nativeId) {
        for (Iterator it = cds.iterator(); it.hasNext(); ) {
            ContainerDescriptor cd = (ContainerDescriptor) it.next();
            // A descriptor with a null native id simply does not match.
            if (ContainerTypes.HPVM.equals(cd.getType()) && nativeId.equals(cd.getNativeId())) {
                return cd;
            }
        }
        return null;
    }
}
