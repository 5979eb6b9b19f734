package com.hp.gwlm.ui;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmOnOffProperty;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.res.GuiMessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

public class UiUtils {

    public interface CdTreeVisitor {

        public boolean visitCD(ContainerDescriptor cd);

    } // interface

    private static final PartitionNestingProperty PROP_NESTED_PARTITIONS = new PartitionNestingProperty();

    public static String getMessage(Exception e) {

        String mesg = e.getLocalizedMessage();
        Throwable cause = e.getCause();

        // If there is a good cause maybe we should use it, sometimes a harmless message is wrapped
        if (cause != null && (mesg == null || mesg.equals(cause.toString()))) {
            mesg = cause.getLocalizedMessage();
            if (mesg == null) {
                mesg = cause.toString();
            }
        }

        // if there is an RMI exception try to use the cause
        if (e instanceof RemoteException && cause != null) {
            mesg = cause.getLocalizedMessage();
            if (mesg == null) {
                mesg = cause.toString();
            }
        } else if (e instanceof RuntimeException) {
            // programming error
            Log.log(Level.FINE, e);
        }

        // if we found nothing use originating exception
        if (mesg == null) {
            if (cause != null) {
                mesg =
                    new StringBuffer().append(e.toString()).append(" ").append(
                        Utils.getMessageText(MessageKey.CAUSED_BY, null)).append(" ").append(
                        cause.toString()).toString();
            } else {
                mesg = e.toString();
            }
        }

        return mesg;
    }

    // use the visitor pattern to analyze and depth first traversal of the tree
    public static boolean visitCdTree(MultiwayTree[] children, CdTreeVisitor visitor) {

        // A null tree or visitor counts as "not found" rather than an error.
        if (children == null || visitor == null) {
            return false;
        }

        for (int i = 0; i < children.length; i++) {

            // Casts each user object to ContainerDescriptor; the visitor sees a parent before its
            // children, and a true result stops the walk.
            if (visitor.visitCD((ContainerDescriptor) children[i].getUserObject()) == true) {
                return true;
            }

            if (visitCdTree(children[i].getChildren(), visitor)) {
                return true;
            }
        }

        return false;
    } // visitCdTree(MultiwayTree)

    // use the visitor pattern to analyze and depth first traversal of the tree
    public static boolean visitCdTree(
        ContainerDescriptor[]   cds, 
        ContainerDescriptor[]   communeCDs,
        ContainerDescriptor[]   ancestorCDs,
        CdTreeVisitor visitor) 
    {

        if (cds == null || visitor == null) {
            return false;
        }

        for (int i = 0; i < cds.length; i++) {

            ContainerDescriptor cd = cds[i];
            if (visitor.visitCD(cd) == true) {
                return true;
            }

            // look for children
            ContainerDescriptor[] children = CdUtils.findChildren(cd, communeCDs, ancestorCDs);
            if (visitCdTree(children, communeCDs, ancestorCDs, visitor)) {
                return true;
            }

        } // for i

        return false;
    } // visitCdTree(CD[],visitor)

    // use the visitor pattern to analyze and depth first traversal of the tree
    public static boolean visitCdTree(ResourceDomainDescriptor srd, CdTreeVisitor visitor) {

        if (srd == null || visitor == null) {
            return false;
        }

        ContainerDescriptor[] cds = srd.getContainerDescriptors();
        ContainerDescriptor[] ancestors = srd.getAncestorDescriptors();
        // Each orphan group is a root set; all roots are visited even after a visitor returns
        // true, so the result means any root matched.
        ContainerDescriptor[][] trees = CdUtils.findOrphans(cds, ancestors);
        boolean visited = false;

        // Visit each root node
        for (int i = 0; i < trees.length; i++) {
            if (visitCdTree(trees[i], cds, ancestors, visitor)) {
                visited = true;
            }
        } // for i = roots

        return visited;
    } // visitCdTree(SRD)

    public static void displayCdTree(ResourceDomainDescriptor srd, CdTreeVisitor visitor) {

        visitCdTree(srd, visitor);

    } // displayCdTree()

    // Add container IDs to the given containers
    // skip indicates the number of ids to skip
    public static void addContainerIdsWithSkip(ContainerDescriptor[] cds, long tstamp, int skip) {
        ContainerDescriptor.addContainerIdsWithSkip(cds, tstamp, skip, "default");
    }

    public static void addContainerIds(ContainerDescriptor[] cds, long tstamp) {
        addContainerIdsWithSkip(cds, tstamp, 0);
    }

    public static void hideFSS0(ContainerDescriptor[][] communeGroups) {
        String fssDefault = ContainerTypes.getDefaultNativeID("fss");
        for (int i = 0; i < communeGroups.length; i++) {
            // Every commune group is expected to be non-empty.
            assert (communeGroups[i].length > 0);
            if (communeGroups[i][0].getType().equals("fss")) {
                // A lone FSS group holds only group 0, which is renamed in place to the default
                // native ID instead of being removed.
                if (communeGroups[i].length == 1) {
                    assert (communeGroups[i][0].getNativeId().equals("0"));
                    communeGroups[i][0] =
                        new ContainerDescriptor(
                            communeGroups[i][0],
                            communeGroups[i][0].getID(),
                            fssDefault,
                            fssDefault);
                } else {
                    // Group 0 is dropped from multi-member FSS groups; the assert expects exactly
                    // one such member.
                    ArrayList list = new ArrayList(communeGroups.length - 1);
                    for (int j = 0; j < communeGroups[i].length; j++) {
                        if (!communeGroups[i][j].getNativeId().equals("0")) {
                            list.add(communeGroups[i][j]);
                        } // skip
                    } // for j
                    assert (list.size() == communeGroups[i].length - 1);
                    communeGroups[i] =
                        (ContainerDescriptor[]) list.toArray(new ContainerDescriptor[list.size()]);
                } // multiple FSS
            } // if FSS
        } // for i
    } // hideFSS0()

    public static ContainerDescriptor[][] getCommuneContainers(MultiwayTree[] tree, String type) {
        Vector communeGroups = new Vector();

        for (int i = 0; i < tree.length; i++) {
            MultiwayTree[] children = tree[i].getChildren();
            if (children != null && children.length > 0) {

                Vector theGroup = new Vector(children.length);

                for (int j = 0; j < children.length; j++) {

                    // firstCD is reset for each child, so the parent-ID assert only checks cd
                    // against itself.
                    ContainerDescriptor firstCD = null;
                    ContainerDescriptor cd =
                        (ContainerDescriptor) children[j].getUserObject();
                    if (cd.getType().equals(type)) {
                        if (firstCD == null) {
                            firstCD = cd;
                        } // first CD
                        // nPars without iCAP support are left out, but they still count as the
                        // type being present on this level.
                        if (cd.getType().equals("npar") && !cd.isIcapSupported()) {
                            continue;
                        }
                        assert (firstCD.getParentId().equals(cd.getParentId()));
                        // cd and siblings: gather
                        theGroup.add(cd);
                    }
                } // for j

                int groupSize = theGroup.size();
                // Once a level has containers of the type, its subtree is not searched further;
                // otherwise the search goes one level down.
                if (groupSize > 0) {
                    // Create a list of commune containers
                    communeGroups.add(
                        (ContainerDescriptor[]) theGroup.toArray(new ContainerDescriptor[groupSize]));
                } else {
                    // descend the tree looking for commune containers 
                    ContainerDescriptor[][] children2Get = getCommuneContainers(children, type);
                    for (int j = 0; j < children2Get.length; j++) {
                        communeGroups.add(children2Get[j]);
                    } // for j
                } // else none found on this level
            } // children has kids
        } // for i

        ContainerDescriptor[][] ret = new ContainerDescriptor[communeGroups.size()][];
        for (int i = 0; i < communeGroups.size(); i++) {
            ret[i] = (ContainerDescriptor[]) communeGroups.get(i);
        }

        return ret;
    } // getCommuneContainers(tree, type)

    public static ResourceDomainDescriptor[] matchDeployedRDD(ContainerDescriptor[] cds) {

        // A TreeSet removes duplicates, so an RDD matched by several containers appears once;
        // ResourceDomainDescriptor must be Comparable.
        TreeSet set = new TreeSet();
        
        ResourceDomainDescriptor[] rdds = null;
        try {
            rdds = ConfigMediator.listRDDs();
        } catch (ConfigException e) {
            // A config read failure returns null, not an empty array, so callers must check for
            // null.
            return null;
        }
        for (int i = 0; i < cds.length; i++) {
            if (!cds[i].isManaged()) {
                continue;
            } // unmanaged
            for (int r = 0; r < rdds.length; r++) {
                if (rdds[r].isDeployed() == false) {
                    continue;
                } // if not deployed
                if (rdds[r].getContainerDescriptor(cds[i]) != null) {
                    // match!
                    set.add(rdds[r]);
                    // Move the matched RDD to the top of the list
                    if (r > 0) {
                        ResourceDomainDescriptor hold = rdds[0];
                        rdds[0] = rdds[r];
                        rdds[r] = hold;
                    } // swap
                    break;
                } // match
            } // for r = rdds
        } // for i = CDs

        return (ResourceDomainDescriptor[]) set.toArray(new ResourceDomainDescriptor[set.size()]);
    } // matchDeployedRDD(cds)

    // Designate a ContainerDescriptor for a Commune container
    public static ContainerDescriptor designateContainer(
        MultiwayTree tree,
        String type,
        String name,
        String id) {

        assert (tree != null);
        assert (type != null);
        // hpvmhost is excluded, so a VM host is never designated this way.
        assert (type.equals("hpvmhost") == false);

        // Get all containers of the specified type that can be managed
        ContainerDescriptor[][] communes = getCommuneContainers(new MultiwayTree[] { tree }, type);
        if (communes.length == 0) {
            return null;
        } // no CDs of desired type available

        // One and only one Commune of desired container type.
        assert (communes.length == 1);

        ContainerDescriptor theCD = null;
        if ( type.equals("vpar")
          || type.equals("os")
          || type.equals("npar")) 
        {
            // Only one CD is allowed to match the host/tree.
            assert (communes[0].length == 1);
            theCD = communes[0][0];
        } else if (type.equals("hpvm")) {

            String id2Use = null;
            // The name is preferred; with neither a name nor an ID there is nothing to match and
            // null is returned.
            if (name != null && name.length() != 0) {
                // Use the name over the NativeID
                id2Use = name;
            } else if (id != null && id.length() != 0) {
                id2Use = id;
            } else {
                // Nothing to match the designation
                return null;
            }

            // Look for a HPVM to match by name or id
            for (int i = 0; i < communes[0].length; i++) {
                theCD = communes[0][i];
                if (id2Use.equals(theCD.getName()) || id2Use.equals(theCD.getNativeId())) {
                    break;
                }
                // Not found yet, keep looking
                theCD = null;
            } // for i

            if (theCD != null) {
                // When both name and ID are given, a match by name must also have the matching
                // native ID, or null is returned.
                if (name != null && name.length() != 0 && id != null && id.length() != 0) {
                    // Both name and id were specified so they must agree
                    if (!id.equals(theCD.getNativeId())) {
                        theCD = null;
                    }
                } // name && id
            } // found a match

        } // else HPVM CD
        else {
            // Not a VPAR, NPAR, OS or HPVM: generate a CD for this inner node container
            BasicResource container = new BasicResource();
            BasicResource res = ContainerTypes.getGranularity(type);
            theCD =
                new ContainerDescriptor(
                    res,
                    container,
                    res,
                    container,
                    -1,
                    "",
                    communes[0][0].getHostName(),
                    type,
                    null,
                    0,
                    // All containers within a commune have the same parent
                    communes[0][0].getParentId(),
                    false,
                    null);
        } // Inner node CD (pset, null) etc.

        return theCD;
    } // designateContainer(MultiwayTree, type, name, id)

    public static ResourceDomainDescriptor findDeployedRDDOnHost(String host) {
        ResourceDomainDescriptor[] rdds = null;
        try {
            rdds = ConfigMediator.listRDDs();
        } catch (ConfigException e) {
            return null;
        }

        for (int r = 0; r < rdds.length; r++) {
            if (rdds[r].isDeployed() && rdds[r].hasHost(host)) {
                return rdds[r];
            } // if rdds
        } // for r = rdds

        return null;
    }

    public static ResourceDomainDescriptor[] findDefinedRDDOnHost(String host) {
        Vector defined = new Vector();

        ResourceDomainDescriptor[] rdds = null;
        try {
            rdds = ConfigMediator.listRDDs();
        } catch (ConfigException e) {
            return null;
        }

        for (int r = 0; r < rdds.length; r++) {
            if (rdds[r].hasHost(host)) {
                defined.add(rdds[r]);
            } // if rdds
        } // for r = rdds

        return (ResourceDomainDescriptor[]) (defined.toArray(
            new ResourceDomainDescriptor[defined.size()]));
    }

    public static String getSRDName(String hostName) {
        assert (hostName != null);
        String baseName = getShortHostName(hostName) + ".srd";
        baseName = Utils.legalizeIdentifier(baseName);
        ResourceDomainDescriptor rdd;
        try {
             rdd = ConfigMediator.getRDD(baseName);
             if (rdd == null) {
                 return baseName;
             }
             // Tries suffixes .2 up to .999 and returns the first unused name; if all are taken or
             // the lookup fails, the base name is returned even though it is in use.
             for (int i = 2; i <= 999; i++) {
                 String istr = Utils.customFormat("#", i);
                 rdd = ConfigMediator.getRDD(baseName + "." + istr);
                 if (rdd == null) {
                     return baseName + "." + istr;
                 }
             }
        } catch (ConfigException e) {
            // Ignore;
        }

        return baseName;
    }

    public static String getSRDName(MultiwayTree[] roots, ContainerDescriptor[] cds) {
        assert (cds.length != 0);

        ContainerDescriptor parent = null;

        parent = findParentCD(roots, cds[0]);

        String name = null;
        if (parent == null) {
            name = cds[0].getHostName();
        } else {
            name = parent.getName();
            // If the parent is a pSet or it is unnamed use the host name
            if (    parent.getType().equals("pset") ||
                    name.length() == 0 ) 
            {
                name = parent.getHostName();
            }
        } // get parent name

        // Example: host "a.b.c" and type "vpar" give "a.vpar" before it is made into a legal
        // identifier.
        name = getShortHostName(name) + "." + cds[0].getType();
        name = Utils.legalizeIdentifier(name);

        try {
            ResourceDomainDescriptor rdd = ConfigMediator.getRDD(name);
            if (rdd == null) {
                return name;
            }
            // Generate more unique names
            for (int i = 2; i <= 999; i++) {
                String istr = Utils.customFormat("#", i);
                rdd = ConfigMediator.getRDD(name + "." + istr);
                if (rdd == null) {
                    return name + "." + istr;
                }
            } // for i
        } catch (ConfigException e) {
            // Ignore;
        }

        return name;
    }

    private static ContainerDescriptor findParentCD(
        MultiwayTree[] roots,
        ContainerDescriptor child) {
        String childType = child.getType();
        String parentID = child.getParentId();
        String hostName = child.getHostName();

        ContainerDescriptor parent = null;
        for (int i = 0; i < roots.length; i++) {
            MultiwayTree[] children = roots[i].getChildren();
            // Unlike getCommuneContainers, this assumes getChildren never returns null.
            if (children.length > 0) {
                // sibling
                ContainerDescriptor sibling =
                    (ContainerDescriptor) children[0].getUserObject();

                // Check {type, parentId, host} against the sibling's
                if (    sibling.getType().equals(childType) &&
                        sibling.getParentId().equals(parentID) &&
                        sibling.getHostName().equals(hostName) ) 
                {
                    // Current node is the parent
                    parent = (ContainerDescriptor) roots[i].getUserObject();
                } else {
                    // Look at the children of the current level
                    parent = findParentCD(children, child);
                } // sibling or child

                if (parent != null) {
                    break;
                }
            } // has children
        } // for each root

        return parent;
    }

    // TODO: We need to check the cds and their parents!!
    public static boolean isAnyHostManaged(MultiwayTree[] roots) {
        // There is at least one managed host selected
        CdTreeVisitor visitor = new CdTreeVisitor() {
                
                public boolean visitCD(ContainerDescriptor cd) {
                    
                    return cd.isManaged();
                    
                } // visitCD()
                
            };
        return visitCdTree(roots, visitor);
    } // isAnyHostManaged()

    public static ContainerDescriptor[] findAncestorCDs(
        MultiwayTree[] roots,
        ContainerDescriptor[] cds) 
    {
        ContainerDescriptor[] tree = (ContainerDescriptor[]) MultiwayTree.getUserObjectsArray(roots, new ContainerDescriptor[0]);
  
        return ContainerDescriptor.findAncestors(cds, tree);
    } // findAncestorCDs()

    public static ContainerDescriptor[] findContainersToManage(
        MultiwayTree[] roots,
        String[] hosts,
        String[] types)
    {

        assert (hosts.length == types.length);

        ContainerDescriptor[] tree = (ContainerDescriptor[]) MultiwayTree.getUserObjectsArray(roots, new ContainerDescriptor[0]);

        // Look through all discovered CDs for those that match what we want to manage
        ArrayList manage = new ArrayList();
        for (int i = 0; i < tree.length; i++) {

            ContainerDescriptor cd = tree[i];

            // Get the host to manage
            String containerHost = cd.getHostName();

            // Get the type to manage on the corresponding host
            String containerType = cd.getType();
            
            // Check each managed host
            for (int h = 0; h < hosts.length; h++) {
                
                if (containerHost.equals(hosts[h])) {
                    // host matches, is this what we want to manage on this host?
                    if (containerType.equals(types[h]))
                        manage.add(cd);
                    // hosts and types are parallel arrays, so entry h gives the type to manage
                    // on host h.
                    break;
                }                
            }

        } // for i = tree

        return (ContainerDescriptor[]) manage.toArray(
            new ContainerDescriptor[manage.size()]);
    } // findContainersToManage

    public static boolean isAvailableContainerType(MultiwayTree[] roots, String containerType) {

        return visitCdTree(roots, new CheckContainerType(containerType));
            
    } // isAvailableContainerType(roots, containerType)

    // True when no VPAR is found and at least one NPAR supports ICAP
    public static boolean isAllowedIcap(MultiwayTree[] roots) {

        VerifyIcapSupport visitor = new VerifyIcapSupport();
        visitCdTree(roots, visitor);
        return visitor.getIcapAllowed();
        
    } // isAllowedIcap(roots)

    public static String getWkldName(ContainerDescriptor cd, String id) {
        String str = getShortHostName(cd.getHostName());
        String type = cd.getType();
        // Keep the whole os like it is
        if (ContainerTypes.isWholeOS(type) == false) {

            // Default containers take the suffix .OTHER; hpvm uses the container name without the
            // host, and other types keep only the short host name.
            if (cd.isDefault()) {
                str = str + ".OTHER";
            } else if (type.equals("pset")) {
                str = str + "." + "pset" + id;
            } else if (type.equals("hpvm")) {
                str = cd.getName();
            } else if (type.equals("mrg")) {
                str = str + "." + "mrg" + id;
            }

        } // Not OS

        str = Utils.legalizeIdentifier(str);
        Workload wkld;
        try {
            wkld = ConfigMediator.getWkld(str);
            if (wkld == null) {
                return str;
            }

            // Clashing names get .2 up to .999; if all are taken or a read fails, the possibly
            // taken base name is returned.
            for (int i = 2; i <= 999; i++) {
                String istr = Utils.customFormat("#", i);
                wkld = ConfigMediator.getWkld(str + "." + istr);
                if (wkld == null) {
                    return str + "." + istr;
                }
            }
        } catch (ConfigException e) {
            // Ignore;
        }

        return str;
    }

    public static String getWkldName(ContainerDescriptor cd) {

        return getWkldName(cd, cd.getNativeId());

    } // getWkldName()

    public static String getShortHostName(String parent) {
        // truncate the containing host name at the dot
        int dot = parent.indexOf('.');
        // A name without a dot is returned unchanged; "a.b" becomes "a".
        if (dot != -1) {
            parent = parent.substring(0, dot);
        }
        return parent;
    }

    public static String[] validatePolicyDelete(PolicyDescriptor[] policies) {
        ArrayList list = new ArrayList();
        String pname = null;
        Workload[] wklds;

        for (int i = 0; i < policies.length; i++) {
            pname = policies[i].getName();
            try {
                wklds = ConfigMediator.getWklds(policies[i]);
            } catch (Exception e) {
             	String msg = Utils.getMessageText(MessageKey.CFG_READ_ERR, new Object[] { "policy", pname });
                list.add(msg);
                continue;
            }
            if (wklds.length > 0) {
             	String msg = Utils.getMessageText(MessageKey.DEL_USED_POL, new Object[] { pname });
                list.add(msg);
            }
        } //for i

        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] validateWorkloadDelete(Workload[] wklds) {
        ArrayList list = new ArrayList();
        ResourceDomainDescriptor[] rdds;
        for (int i = 0; i < wklds.length; i++) {
            try {
                rdds = ConfigMediator.getRDDs(wklds[i]);
            } catch (Exception e) {
                list.add( getMessage(e) );
                continue;
            }
            if (rdds != null && rdds.length > 0) {
             	String msg = Utils.getMessageText(MessageKey.DEL_USED_WL, new Object[] { wklds[i].getName() });
                list.add(msg);
            }
        }
        
        // The help text is added once, and only when there is at least one problem.
        if (list.size() > 0) //append help text
        	list.add(Utils.getMessageText(MessageKey.DEL_USED_WL_HELP, null));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] validateAssoDelete(Workload[] wklds) {
        ArrayList list = new ArrayList();
        ResourceDomainDescriptor[] rdds;
        for (int i = 0; i < wklds.length; i++) {
          try {
            rdds = ConfigMediator.getRDDs(wklds[i]);
          } catch (Exception e) {
             list.add( getMessage(e) );
            continue;
          }
          if (rdds != null && rdds.length > 0) {
            String msg = Utils.getMessageText(MessageKey.DEL_USED_ASSOC, new Object[] { wklds[i].getName() });
            list.add(msg);
          }
        }
        
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] validateRDDDelete(ResourceDomainDescriptor[] rdds) {
        ArrayList list = new ArrayList();
        String rname = null;
        
        ResourceDomainDescriptor rdd;
        for (int i = 0; i < rdds.length; i++) {
            rname = rdds[i].getName();
            try {
                rdd = ConfigMediator.getRDD(rname); 
            }// try 
            catch (Exception e) {
                String msg = Utils.getMessageText(MessageKey.CFG_READ_ERR, new Object[] { "shared resource domain", rname });
                list.add(msg);
                continue;
            }
            // A domain that can no longer be read is reported like a read error, so it cannot be
            // deleted.
            if (rdd == null) {
                String msg = Utils.getMessageText(MessageKey.CFG_READ_ERR, new Object[] { "shared resource domain", rname });
                list.add(msg);
            } else if (rdd.isDeployed()) {
                String msg = Utils.getMessageText(MessageKey.DEL_BUSY_SRD, new Object[] { rname });
                list.add(msg);
            }
        } // i - srds

        return (String[]) list.toArray(new String[list.size()]);
    } // validateRDDDelete()

    public static BasicResource getOwnedFixedSize(PolicyDescriptor pd) {

        if (pd.getType().equals("OwnBorrow")) {
            return pd.getOwned();
        } else if (pd.getType().equals("Fixed")) {
            return pd.getTarget();
        } else {
            return null;
        }

    } // getOwnedFixedSize()

    public static BasicResource getOwnedFixedSize(Workload wkld) {

        PolicyDescriptor[] pdClones = wkld.getPolicyDescriptors();

        if (pdClones.length == 0) {
            return null;
        }
        
        assert(pdClones.length == 1);

        BasicResource owned = getOwnedFixedSize(pdClones[0]);

        return owned;

    } // getOwnedFixedSize()

    public static ArrayList getManageableContainerTypes
        ( String[] selection
        , MultiwayTree[] roots
        , String  stype
        , String parentID)
    {
        ArrayList ctypes = new ArrayList();

        // Start with all types
        if (stype != null) {

            ctypes.add(stype);

        } else {

            // fss, pset and hpvm are offered only when exactly one host is selected; vpar and npar
            // are always candidates.
            if (selection.length == 1) {

                ctypes.add("fss");
                ctypes.add("pset");
                ctypes.add("hpvm");

            } // one host only

        ctypes.add("vpar");
        ctypes.add("npar");
        } // type is not specified

        // remove the ones that are not shown on all hosts
        boolean vparFound = false;
        for (Iterator iter = ctypes.iterator(); iter.hasNext(); ) {

            String stype2Remove = (String) iter.next();
            // Relies on vpar being added before npar, so a vPar already kept removes the nPar
            // choice.
            if (stype2Remove.equals("npar") && vparFound) {
                // NPARs are not offered once VPARs are available
                iter.remove();
                continue;
            }

            ContainerDescriptor[][] communes = getCommuneContainers(roots, stype2Remove);
            if (communes.length == 0) {
                iter.remove();
                continue;
            }

            // Set before the single-commune check, so a vpar type dropped for having several
            // communes still suppresses npar.
            vparFound = stype2Remove.equals("vpar");

            if (communes.length != 1) {
                iter.remove();
                continue;
            }

            // Check if type is available on all selected hosts
            boolean onAllHosts = false;
            for (int i = 0; i < selection.length; i++) {
                onAllHosts = false;
                for (int j = 0; j < communes[0].length; j++) {
                    // The type is kept only if every selected host has a member in its one commune
                    // and, when a parent ID is given, that commune is under it.
                    onAllHosts = selection[i].equals(communes[0][j].getHostName());
                    if (onAllHosts) {
                        break;
                    }
                } // for j
                if (!onAllHosts) {
                    break;
                }
            } // for i

            if (!onAllHosts) {
                iter.remove();
            } else if (parentID != null && !communes[0][0].getParentId().equals(parentID)) {
                iter.remove();
            }

        } // for each type

        return ctypes;
        
    }

    public static boolean attachAncestorDescriptors(
            MultiwayTree[] parTree,
            ResourceDomainDescriptor rdd) 
        throws UnknownHostException, NodeException, Exception
    {

        // Domains that already have ancestors are left unchanged; false is returned only when
        // nested partitions are turned off.
        if (rdd.needsAncestors() == false) {
            // Already fixed
            return true;
        } // Already got the ancestors
        
        if (UiUtils.isNestedPartitionsEnabled() == false) {
            // Can't manage nested containers
            return false;
        } // nested containers not supported
        
        // With no tree, the domain's hosts are discovered again, which may throw
        // UnknownHostException or NodeException.
        if (parTree == null) {
            Discovery disco = new Discovery(rdd.getAllHosts());
            parTree = disco.get();
        }

        // Determine the current commune
        ContainerDescriptor[] orphans = rdd.getContainerDescriptors();
        // Find ancestors for all nodes of the commune
        ContainerDescriptor[] ancestors = UiUtils.findAncestorCDs(parTree, orphans);
        // Ancestors require an ID
        long tstamp = rdd.getTimeStamp();
        // Ancestors need IDs before attaching; using the domain's time stamp ties them to it, and
        // old ancestors are detached first.
        UiUtils.addContainerIds(ancestors, tstamp);
        // Now add the ancestors
        rdd.detachAncestors();
        rdd.attachAncestors(ancestors);
        ContainerDescriptor.updateCdMinMax(orphans, ancestors);

        return true;
    } // attachAncestors()

    public static String getPolicyNote(PolicyDescriptor pd) {
        String bckText = "";
        if (pd.getType().equals("Fixed")) {
            bckText =
                Utils.getGUIMessageText(
                    GuiMessageKey.INITCONFIG_POLICY_FIXED_NOTE,
                    new Object[] { ""+pd.getTarget().get("CPU")});
        } else if (pd.getType().equals("OwnBorrow")) {
            bckText =
                Utils.getGUIMessageText(
                    GuiMessageKey.INITCONFIG_POLICY_OWNBORROW_NOTE,
                    new Object[] {
                        ""+pd.getMin().get("CPU"),
                        ""+pd.getMax().get("CPU"),
                        ""+pd.getWeight().get("CPU")});
        } else if (pd.getType().equals("Utilization")) {
            bckText =
                Utils.getGUIMessageText(
                    GuiMessageKey.INITCONFIG_POLICY_UTILIZATION_NOTE,
                    new Object[] { ""+pd.getTarget().get("CPU")});
        } else if (pd.getType().equals("Custom")) {
            bckText =
                Utils.getGUIMessageText(
                    GuiMessageKey.INITCONFIG_POLICY_CUSTOM_NOTE,
                    new Object[] {
                        pd.getDataInput(),
                        ""+pd.getTarget().get("CPU"),
                        pd.getProportionality().get("CPU")});
        }
        return bckText;
    }

    // Return the display format to use for numerical resource allocation
    public static String getResourceFormatPattern(String type) 
    {

        // Sub-CPU types show two decimals, such as 0.50; other types show whole numbers.
        if (ContainerTypes.isSubCPU(type)) {
            return "0.00";
        } else {
            return "0";
        }

    } // getResourceFormatPattern()

    public static boolean isNestedPartitionsEnabled() {

        return PROP_NESTED_PARTITIONS.getValue();

    } // isNestedPartitionsEnabled()

    /**
     * Sizes the resource update interval from the number of nPars and vPars seen; the visitor
     * returns false so every node is counted.
     */
    public static final class IntervalAnalyzer implements CdTreeVisitor {

        private static final int BASE_INTERVAL_SECS = 4;
        private static final int NPAR_MOD_SECS = 7;
        private static final int VPAR_MOD_SECS = 7;
        private static final int INTERVAL_ROUNDING = 5;
        private static final int MILLISECONDS_PER_SECOND = 1000;  
        /**
         * Floor for the computed interval in seconds; getResourceInterval never returns less than
         * 15000 ms.
         */
        private static final int DEFAULT_INTERVAL = 15;

        private int nparCount;
        private int vparCount;
        private boolean vparTiCap;

        public IntervalAnalyzer(MultiwayTree[] roots) {

            nparCount = 0;
            vparCount = 0;
            vparTiCap = false;

            visitCdTree(roots, this);
        }

        /**
         * Counts the given containers and then their ancestors, rather than walking the whole tree
         * as the other constructor does.
         */
        public IntervalAnalyzer(MultiwayTree[] roots, ContainerDescriptor[] cds) {

            nparCount = 0;
            vparCount = 0;
            vparTiCap = false;

            // Figure out how many nPars and vPars
            analyzeCds(cds);

            // Analyze the ancestors
            analyzeCds(findAncestorCDs(roots, cds));
            
        }

        public boolean visitCD(ContainerDescriptor cd) {
            
            String type = cd.getType();
            if (type.equals("vpar")) {
                vparCount++;
                if (cd.isIcapSupported() || cd.isTicapSupported()) {
                    vparTiCap = true;
                }
            } else if (type.equals("npar")) {
                nparCount++;
            }
            
            return false;
        }

        public void analyzeCds(ContainerDescriptor[] cds) {
            for ( int i = 0; i < cds.length; i++) {
                visitCD(cds[i]);
            } // for each cd
        }


        public long getResourceInterval() {

            // vPars are counted twice when any vPar has iCAP or TiCAP, or when vPars coexist with
            // more than one nPar.
            boolean reprogramVpars = 
                vparTiCap == true ||
                (vparCount > 0 && nparCount > 1);

            // Give more time if there are several NPARs, for each VPAR,
            //   and again for each VPAR when they must be reprogrammed
            int nIntervalInSecs = BASE_INTERVAL_SECS +
                (nparCount > 1 ? (NPAR_MOD_SECS * nparCount) : 0) +
                (VPAR_MOD_SECS * vparCount) +
                (reprogramVpars ? (VPAR_MOD_SECS * vparCount) : 0);

            // Round the update interval to even units
            nIntervalInSecs = (nIntervalInSecs/INTERVAL_ROUNDING) * INTERVAL_ROUNDING;
            
            // Don't allow an interval below the default
            nIntervalInSecs = Math.max(DEFAULT_INTERVAL, nIntervalInSecs);

            return (nIntervalInSecs * MILLISECONDS_PER_SECOND);
        }
    } // class

    public static boolean isAdvisoryModeSupported(ContainerDescriptor cd) {

        // Sub-OS containers do not support advisory mode
        return cd != null && ContainerTypes.isSubOS(cd.getType()) == false;

    } // isAdvisoryModeSupported()
    
    public static boolean isAdvisoryModeSupported(ResourceDomainDescriptor rdd) {

        ContainerDescriptor[] cds = rdd.getContainerDescriptors();

        // A null list counts as unsupported, while an empty list passes.
        if (cds == null) {
            return false;
        }
        
        // All descriptors must support advisory mode
        for (int i = 0; i < cds.length; i++) {

            if (isAdvisoryModeSupported(cds[i]) == false) {
                return false;
            }
        }
        
        return true;

    } // isAdvisoryModeSupported()

    /**
     * Callers must visit nodes depth first, parents before children, or the stack loses ancestors
     * still needed.
     */
    public static int updateAncestorStack(ContainerDescriptor cd, Stack stack) {

        // Getting push-pops is a little tricky because stack peeking will blow-up
        boolean empty;
        // Keep stack in sync w/ nodes
        ContainerDescriptor a = null;
        // Pops until the top is the parent of cd, so after the push the stack holds only cd's
        // ancestor chain and its size is cd's depth.
        while ( (empty = stack.empty()) == false) {
            assert(!empty);
            a = (ContainerDescriptor) stack.peek();
            // empty is always false here, so only isParentOf ends the loop early; a stack with no
            // parent of cd is emptied completely.
            if ( empty || a.isParentOf(cd) ) {
                break;
            } else {
                stack.pop();
            }
        }

        stack.push(cd);
        return(stack.size());        

    } // updateAncestorStack()

    public static class PartitionNestingProperty extends GwlmOnOffProperty {

        PartitionNestingProperty() {

            // Nested partitions are enabled unless the property turns them off.
            super("CMS", "com.hp.gwlm.util.nestedpartitions", true);

        } // constructor

    } // class

    public static final class VerifyIcapSupport implements CdTreeVisitor {

        private String  nparNativeId;
        private String  nparParentId;
        private int     children;
        private boolean allowIcap;

        public VerifyIcapSupport() {
            nparNativeId = null;
            nparParentId = null;
            children = 0;
            allowIcap = true;
        }
        
        public boolean visitCD(ContainerDescriptor cd) {

            String type = cd.getType();
            if (type.equals("vpar")) {
                allowIcap = false;
            } else if (type.equals("npar")) {
                nparNativeId = cd.getNativeId();
                if (cd.isIcapSupported()) {
                    // Counts iCAP-capable nPars under the current parent; a new parent resets the
                    // count to 1, so only the last run of siblings is kept.
                    if (nparParentId == null) {
                        nparParentId = cd.getParentId();
                        children = 1;
                    } else if (cd.getParentId().equals(nparParentId)) {
                        children++;
                    } else {
                        nparParentId = cd.getParentId();
                        children = 1;
                    }
                }
            }

            // Returning true once a vPar is seen stops visitCdTree, since a vPar rules out iCAP
            // whatever follows.
            return allowIcap == false? true: false;
            
        } // visitCD()

        public boolean getIcapAllowed() {
            // Needs no vPar and at least one iCAP-capable nPar.
            return allowIcap && children >= 1;
        } // getIcapAllowed()

    } // VerifyIcapSupport() 

    private static final class CheckContainerType implements CdTreeVisitor {

        private String type;

        CheckContainerType(String type) {
            this.type = type;
        } // constructor

        public boolean visitCD(ContainerDescriptor cd) {
            return type.equals(cd.getType());
        } // visitCD()

    } // CheckContainerType

public abstract static class DisplayContainersVisitor implements CdTreeVisitor {

    protected Stack ancestorStack = new Stack();
    protected int row;
    protected boolean showAncestors;
    protected String  indentStr;        
    protected long wkldID;
    protected Workload wkld;
    protected PolicyDescriptor pd;

    public DisplayContainersVisitor(boolean showHierarchy, String indent, int rows) {
        showAncestors = showHierarchy;
        indentStr = indent;
        row = rows;
    } // constructor

    protected boolean getWkldExceptionHandler(Exception e) {

        // eat the exception and look at the rest of the nodes
        return false;

    } // getWkldExceptionHandler()

    protected String calculateIndent(Stack ancestorList, String displayIndentStr) {
        String indent = "";
        int level = ancestorList.size();
        // Pre-decrement skips the first level, so depth 1 gets no indent and depth 3 gets two
        // copies of the indent string; an empty stack also yields "".
        while (--level > 0) {
            indent += displayIndentStr;
        }
        return indent;
    } // calculateIndent


    // Add rows or nodes to the display container
    protected abstract void addRow
        ( final int row
        , final ContainerDescriptor cd
        , final PolicyDescriptor pd
        , final Workload  wkld
        , final String indent);
       
    protected boolean checkAncestorType(String type) {

        return !type.equals("os") && 
        !type.equals("complex") &&
        !type.equals("pset");
    } // checkAncestorType()
    
    // Return true if and only if the current node should be added to the table
    protected boolean show(String type) {
        
        // -1 marks a container with no workload; such nodes appear only when hierarchy is shown
        // and the type is not os, complex or pset.
        if (wkldID == -1) {
            // Don't manage it
            if (showAncestors && checkAncestorType(type)) {
                // Allow the user to view ancestor containers
            } else {
                return false;
            }
        } else {
            // The container has a workload
        }

        return true;
        
    } // show()

    protected boolean getWkldFails(ContainerDescriptor cd) {

        try {
            if (wkldID != -1) {
                wkld = ConfigMediator.getWkld(wkldID);
                // Only the first policy descriptor is used; an empty array throws here and goes to
                // the exception handler.
                pd = cd.getPolicyDescriptors()[0];
            }
        } catch (Exception e) {
            if (getWkldExceptionHandler(e)) {
                return true;
            }
        }

        return false;

    } // getWkldFails()

    /**
     * The stack is updated before the workload check, so skipped nodes still keep the ancestor
     * chain and indent correct.
     */
    public boolean visitCD(ContainerDescriptor cd) {
        String indent = "";
        updateAncestorStack(cd, ancestorStack);        
        if (showAncestors) {
            indent = calculateIndent(ancestorStack, indentStr);
        }
        // Resets wkld and pd for every node, so a node without a workload never shows the previous
        // node's values.
        wkldID = cd.getWkldID();
        wkld = null;
        pd = null;
        // The default handler returns false, so a failed lookup skips the workload and the walk
        // goes on; a subclass returning true stops it.
        if (getWkldFails(cd)) {

            return true;

        } else if (show(cd.getType())) {
             
            // row is post-incremented, so each shown node gets the next row index, starting from
            // the value given to the constructor.
            addRow(row++, cd, pd, wkld, indent);

        } // filter for display

        return false;
        
    } // visitCD()

} // class DisplayContainersVisitor

    

} // class
