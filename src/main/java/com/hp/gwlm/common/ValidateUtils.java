package com.hp.gwlm.common;

import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Ancestor and guest checks of a resource domain that both the deploy validation of the
 * repository (ValidateDeploy) and the agent (ResourceDomain) run. Each check returns a list of
 * message texts, empty when it passes.
 */
public class ValidateUtils {

    /**
     * Ancestor checks are required when 1) the RD needs ancestors, 2) the RD
     * has ancestors and 3) there is a nonempty array of child cds
     **/
    public static boolean ancestorChecksRequired(ResourceDomainDescriptor rd) {
        // A null container array is tolerated here and skips the checks.
        ContainerDescriptor[] cds = rd.getContainerDescriptors();
        return rd.needsAncestors() && rd.hasAncestors() && (cds != null)
            && (cds.length != 0);
    }

    /**
     * Get an error list for an RDD that has no ancestors
     */
    public static List valAncestorsPresent(ResourceDomainDescriptor rdd) {
        // Each check returns a new list that the caller may add to or merge.
        List errors = new ArrayList();
        // No ancestors is a problem
        if (!rdd.hasAncestors()) {
            errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_NO_ANCESTORS,
                new Object[] {}));
        }
        return errors;
    }

    /**
     * Get an error list when rdd has some containers having no common ancestor
     */
    public static List valCommonAncestor(ResourceDomainDescriptor rdd) {
        List errors = new ArrayList();
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        ContainerDescriptor[] ads = rdd.getAncestorDescriptors();
        // A common ancestor is lacking; the orphans come grouped by sibling string
        ContainerDescriptor[][] orphCds = CdUtils.findOrphans(cds, ads);
        // More than one orphan group means the children do not share a common ancestor; a single
        // group passes.
        if (orphCds.length > 1) {
            errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_NO_COMMON_ANCESTOR,
                new Object[] {}));
        }
        return errors;
    }

    /**
     * Reports each discovered VM guest that is running but is not a container of the RD.
     */
    public static List valUnmanagedGuestsStopped(ResourceDomainDescriptor rdd,
                                                 ContainerDescriptor[] discovered) {
        List errors = new ArrayList();
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        // discovered must not be null. A null container array in the RD counts as managing no
        // guest.
        for (int i = 0; i < discovered.length; i++) {
            ContainerDescriptor guest = discovered[i];
            // Only running, non-default hpvm guests are checked; containers of other types are
            // ignored.
            if (!"hpvm".equals(guest.getType()) || guest.isDefault() || guest.isStopped())
                continue;
            boolean managed = false;
            // The loop stops at the first container whose unique ID matches the guest.
            for (int j = 0; cds != null && j < cds.length && !managed; j++)
                managed = cds[j].uniqueIdStringMatch(guest.getUniqueIdString());
            // There is one error per unmanaged guest, with its name and host name as the
            // arguments.
            if (!managed)
                errors.add(Utils.getMessageText(MessageKey.VALIDATE_HPVM_UNMANAGED_GUEST,
                    new Object[] { guest.getName(), guest.getHostName() }));
        }
        return errors;
    }
}
