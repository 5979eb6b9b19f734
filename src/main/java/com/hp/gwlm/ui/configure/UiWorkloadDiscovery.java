package com.hp.gwlm.ui.configure;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidateBase;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.BundleKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Purpose: Discovers hosts for the SRD editor and builds the primary row of each host. All hosts
 * of an SRD share one compartment type: the given one, else the first type that all discovered
 * hosts offer in one group of siblings (UiUtils.getManageableContainerTypes).
 */
public class UiWorkloadDiscovery {

    /** Thrown when a host cannot get a row: its compartments are managed already, or absent. */
    public static class CompartmentManagedException extends GwlmException {
        private static final long serialVersionUID = 3151608735418150711L;

        public CompartmentManagedException(BundleKey key, Object[] args) {
            super(key, args);
        }
    }

    private MultiwayTree[] discoTree;
    private String type;

    public UiWorkloadDiscovery() {
    }

    /**
     * Discovers hosts and srdHosts together, and picks the compartment type: the given type
     * (under the given parent) if any, else the first one all hosts offer.
     * @return the host names of hosts that are not in srdHosts
     */
    public Collection discover(Collection hosts, String[] srdHosts, String type, String parent)
        throws GwlmException
    {
        // A LinkedHashSet keeps the SRD's hosts first and in their order. Names are lowercased so
        // that two spellings of one host count once.
        LinkedHashSet all = new LinkedHashSet();
        for (int i = 0; i < srdHosts.length; i++)
            all.add(srdHosts[i].toLowerCase());
        ArrayList newHosts = new ArrayList();
        for (Iterator it = hosts.iterator(); it.hasNext();) {
            String host = ((String) it.next()).toLowerCase();
            // add() is false for a host already in the SRD or listed twice, so newHosts holds each
            // new host once, in the given order.
            if (all.add(host))
                newHosts.add(host);
        }
        String[] allHosts = (String[]) all.toArray(new String[all.size()]);
        try {
            // One discovery covers the SRD's hosts and the new ones, so getUIWorkload() can also
            // find the stored type of the SRD's own hosts in this forest.
            discoTree = new Discovery(allHosts).get();
        } catch (Exception e) {
            throw new GwlmException(MessageKey.SRDEDIT_DISCO_ERR,
                new Object[] { UiUtils.getMessage(e), ValidateBase.joinStrings(Arrays.asList(allHosts), " ") }, e);
        }
        // With no new host the type search is skipped, so this.type keeps what an earlier
        // discover() set. On a fresh object that is null.
        if (newHosts.isEmpty())
            return newHosts;
        ArrayList types = UiUtils.getManageableContainerTypes(allHosts, discoTree, type, parent);
        if (types.isEmpty()) {
            // With a type given, an empty list means the new hosts cannot join under it. Without
            // one, no type is common to all hosts.
            if (type != null)
                throw new GwlmException(MessageKey.SRDEDIT_CANNOT_COMBINE,
                    new Object[] { ValidateBase.joinStrings(newHosts, " ") });
            throw new GwlmException(MessageKey.SRDEDIT_FOUND_NOTHING,
                new Object[] { ValidateBase.joinStrings(Arrays.asList(allHosts), " ") });
        }
        // The first type that all hosts offer becomes the compartment type of every row this
        // object builds.
        this.type = (String) types.get(0);
        return newHosts;
    }

    /** @return the forest of the last discover(), the SRD's hosts included */
    public MultiwayTree[] getDiscoTree() { return discoTree; }

    /**
     * Builds the host's primary row: its default (or whole-OS) container of the compartment type,
     * with all its discovered containers of that type (FSS group 0 hidden) as potential
     * containers. With rediscovery false, the host's containers must not be managed yet; with
     * true (the SRD's own hosts) the type is that of the host's managed containers, or of its
     * containers in a stored SRD.
     */
    public UiWorkload getUIWorkload(String host, boolean rediscovery)
        throws CompartmentManagedException
    {
        // For the SRD's own hosts, a stored type wins over the discovered one. Otherwise, or when
        // none is found, the shared type applies.
        String t = rediscovery ? storedType(host) : null;
        if (t == null)
            t = type;
        ContainerDescriptor[] cds = hostCds(host, t);
        // Also reached when no type is known at all, since hostCds() gives no containers for a
        // null type.
        if (cds.length == 0)
            throw new CompartmentManagedException(MessageKey.SRDEDIT_FOUND_NOTHING,
                new Object[] { host });
        if (!rediscovery) {
            // A single managed container of the type rejects the whole host. The message names the
            // deployed SRD, or "?" when none is found.
            for (int i = 0; i < cds.length; i++) {
                if (cds[i].isManaged()) {
                    ResourceDomainDescriptor rdd = UiUtils.findDeployedRDDOnHost(host);
                    throw new CompartmentManagedException(MessageKey.SRDEDIT_ALREADY_MANAGED,
                        new Object[] { host, rdd != null ? rdd.getName() : "?" });
                }
            }
        }
        // Without a default container, the first one of the type becomes the primary.
        ContainerDescriptor primary = CdUtils.findDefault(cds);
        if (primary == null)
            primary = cds[0];
        UiWorkload row = new UiWorkload(new Workload(UiUtils.getWkldName(primary)), primary);
        row.setDefault();
        // The primary is included, so every container of the host and type is a potential
        // container of the row.
        for (int i = 0; i < cds.length; i++)
            row.enableType(cds[i]);
        return row;
    }

    /** The host's discovered containers of the type t. */
    private ContainerDescriptor[] hostCds(String host, String t) {
        ArrayList list = new ArrayList();
        // A null type means no containers, not all types.
        if (t == null)
            return new ContainerDescriptor[0];
        ContainerDescriptor[][] groups = UiUtils.getCommuneContainers(discoTree, t);
        // The FSS group 0 hiding is applied before the host filter, so it holds for every host.
        if (t.equals("fss"))
            UiUtils.hideFSS0(groups);
        for (int i = 0; i < groups.length; i++)
            for (int j = 0; j < groups[i].length; j++)
                if (host.equals(groups[i][j].getHostName()))
                    list.add(groups[i][j]);
        return (ContainerDescriptor[]) list.toArray(new ContainerDescriptor[list.size()]);
    }

    /** The type of the host's managed compartments, else of its containers in a stored SRD. */
    private String storedType(final String host) {
        final String[] found = { null };
        UiUtils.visitCdTree(discoTree, new UiUtils.CdTreeVisitor() {
            public boolean visitCD(ContainerDescriptor cd) {
                // Only this host's managed containers of a whole-OS or sub-OS type give a type
                // here.
                if (cd.isManaged() && host.equals(cd.getHostName())
                    && (ContainerTypes.isWholeOS(cd.getType()) || ContainerTypes.isSubOS(cd.getType())))
                    found[0] = cd.getType();
                return found[0] != null;
            }
        });
        if (found[0] != null)
            return found[0];
        ResourceDomainDescriptor[] rdds = UiUtils.findDefinedRDDOnHost(host);
        // Stored SRDs are searched in order, and the first container of this host in any of them
        // sets the type. A null array means no stored SRD.
        for (int r = 0; found[0] == null && rdds != null && r < rdds.length; r++) {
            ContainerDescriptor[] cds = rdds[r].getContainerDescriptors();
            for (int i = 0; found[0] == null && i < cds.length; i++)
                if (host.equals(cds[i].getHostName()))
                    found[0] = cds[i].getType();
        }
        return found[0];
    }
}
