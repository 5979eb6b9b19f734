package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static search, grouping and aggregation helpers over ContainerDescriptor arrays. Finders return
 * the first match, or -1/null when nothing matches, and most of them skip null elements.
 */
public class CdUtils {
    // Search methods for finding ContainerDescriptors within arrays of ContainerDescriptors
    // These methods return index values rather than object references to facilitate various
    // update operations, i.e. in-place updates, replacement, etc.

    /**
     * Locates the first instance of cd, comparing object references, in the cds array
     *
     * @param cd
     *            The ContainerDescriptor to find
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The index of the first instance of cd in cds, or -1 if either argument is null or
     *         cd was not found in the array
     */
    public static int findCdIndex(ContainerDescriptor cd, ContainerDescriptor[] cds) {
        if (cd != null && cds != null) {
            for (int i = 0; i < cds.length; i++) {
                // Matching is by identity, not equals(), so a distinct but equal descriptor is not
                // found.
                if (cd == cds[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Locates the first instance of cd, comparing object references, in the cds array
     *
     * @param cd
     *            The ContainerDescriptor to find
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The first instance of cd in cds, or null if either argument is null or
     *         cd was not found in the array
     */
    public static ContainerDescriptor findCd(ContainerDescriptor cd,
            ContainerDescriptor[] cds) {

        int cdIndex = findCdIndex(cd, cds);
        if (cdIndex >= 0) {
            return cds[cdIndex];
        } else {
            return null;
        }
    }

    /**
     * Locate the first instance of a ContainerDescriptor with the given id value in the array.
     *
     * @param cdId
     *            The ContainerDescriptor id to match.
     * @param cds
     *            An array of ContainerDescriptors to search
     * @return The index of the first instance of a ContainerDescriptor cd[i] such that <br>
     *         cd[i] != null and cd[i].getID() == cdId. If not found, -1 is returned.
     */
    public static int findCdIndexById(long cdId, ContainerDescriptor[] cds) {
        if (cds != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                // The null check lets arrays with empty slots be searched without a
                // NullPointerException.
                if (cd != null && cd.getID() == cdId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Attempt to find a ContainerDescriptor with the given id value in the array.
     *
     * @param cdId
     *            The ContainerDescriptor id to match.
     * @param cds
     *            An array of ContainerDescriptors to search
     * @return The first ContainerDescriptor cd in cds such that cd.getID() == cdId. If not
     *         found, null is returned
     */
    public static ContainerDescriptor findCdById(long cdId, ContainerDescriptor[] cds) {
        int index = findCdIndexById(cdId, cds);
        if (index >= 0) {
            return cds[index];
        }
        return null;
    }

    /**
     * Locates the first ContainerDescriptor in the given array that matches the given java string
     * that was returned from ContainerDescriptor.getUniqueIdString()
     *
     * @param uniqueIdString
     *            Java string describing a ContainerDescriptor by its characteristics suitable for
     *            lookup (i.e. native id, type, host, etc.)
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The index of the first instance of matching cd in cds, or -1 if either argument is
     *         null or a match was not found. Null ContainerDescriptor elements of the given array
     *         are ignored in the search
     */
    public static int findCdIndexByUniqueIdString(String uniqueIdString,
            ContainerDescriptor[] cds) {

        if (uniqueIdString != null && cds != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                if (cd != null) {
                    if (cd.uniqueIdStringMatch(uniqueIdString)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Locates the first ContainerDescriptor in the given array that matches the given java string
     * that was returned from ContainerDescriptor.getUniqueIdString()
     *
     * @param uniqueIdString
     *            Java string describing a ContainerDescriptor by its characteristics suitable for
     *            lookup (i.e. native id, type, host, etc.)
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The first instance of matching cd in cds, or null if either argument is null or no
     *         match was found. Null ContainerDescriptor elements of the given array are ignored in
     *         the search
     */
    public static ContainerDescriptor findCdByUniqueIdString(String uniqueIdString,
            ContainerDescriptor[] cds) {

        int cdIndex = findCdIndexByUniqueIdString(uniqueIdString, cds);
        // findCdIndexByUniqueIdString only returns -1 or a valid index, so this test is the same
        // as >= 0.
        if (cdIndex > -1) {
            return cds[cdIndex];
        } else {
            return null;
        }
    }

    /**
     * Finds next index into cds[] having type.equals(cds[index].getType()).
     *
     * @param type
     *            Compartment Type used for search criteria
     * @param fromIndex
     *            Index into cds[] to start search
     * @param cds
     *            Array of ContainerDescriptors to search
     *
     * @return Index of first matching ContainerDescriptor in cds starting at fromIndex, or -1
     *         indicating no such match was found
     */
    public static int findCdIndexOfType(
            String type,
            int fromIndex,
            ContainerDescriptor[] cds) {

        // A negative fromIndex returns -1 instead of throwing. A fromIndex past the end also gives
        // -1, because the loop never runs.
        if (type != null && cds != null && fromIndex >= 0) {
            for (int i = fromIndex; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                if (cd != null && type.equals(cd.getType())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find the default container in a set of descriptors.
     *
     * @param cds
     *            An array of containerdescriptors, some of which may be the default.
     * @return The index of the default in the array, or -1 if there was no default.
     */
    public static int findDefaultIndex(ContainerDescriptor[] cds) {

        if (cds != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor cd = cds[i];
                if (cd != null && cd.isDefault()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find the default container in a set of descriptors.
     *
     * @param cds
     *            An array of containerdescriptors, some of which may be the default.
     * @return The default, or null if there was no default.
     */
    public static ContainerDescriptor findDefault(ContainerDescriptor[] cds) {

        int i = findDefaultIndex(cds);
        if (i > -1) {
            return cds[i];
        } else {
            return null;
        }
    }

    /**
     * Find next index position of element in cds which is a "sibling" of some container descriptor
     * for which cd.getSiblingMatchingString() equals the given matcher string (object must be a
     * sibling under the definition provided by ContainerDescriptor.isSiblingOf())
     *
     * @param siblingMatchingString
     *            The java string returned from the getSiblingMatchingString method of some
     *            ContainerDescriptor
     * @param fromIndex
     *            The 0-offset index within cds to find the next sibling.
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The first instance of index, >= fromIndex, of cds[i] matching cd, or -1 if
     *         siblingMatchingString == null or cds == null or a sibling does not exist, such that
     *         <br>
     *
     *         cds[i].isSiblingOf(siblingMatchingString)
     */
    public static int findNextSiblingIndex(
            String siblingMatchingString, int fromIndex, ContainerDescriptor[] cds) {

        if (siblingMatchingString != null && cds != null) {
            // The i >= 0 guard means a negative fromIndex returns -1 rather than reading cds[-1].
            for (int i = fromIndex; i >= 0 && i < cds.length; i++) {
                ContainerDescriptor check = cds[i];
                if (check != null) {
                    if (check.isSiblingOf(siblingMatchingString)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Find next index position of element in cds which is a "sibling" of a cd.
     *
     * @param cd
     *            The container for which we want a sibling (NOTE: cd must be a plain old
     *            container).
     * @param fromIndex
     *            The 0-offset index within cds to find the next sibling.
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The first instance of index, >= fromIndex, of cds[i] matching cd, or -1 if
     *         cds == null or a sibling does not exist, such that <br>
     *
     *         cds[i].isSiblingOf(cd)
     */
    public static int findNextSiblingIndex(ContainerDescriptor cd,
            int fromIndex, ContainerDescriptor[] cds) {

        // cd is dereferenced without a null check, so a null cd throws here, unlike the String
        // overload which returns -1.
        return findNextSiblingIndex(cd.getSiblingMatchingString(),
                fromIndex, cds);
    }

    /**
     * Find next index position of element in cds which is a sibling of cd. cd must be a
     * non-collection.
     *
     * @param cd
     *            The container for which we want a sibling.
     * @param fromIndex
     *            The 0-offset index within cds to find the next sibling.
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return The next sibling at an index >= fromIndex, or null if no such index.
     */
    public static ContainerDescriptor findNextSibling(ContainerDescriptor cd,
            int fromIndex, ContainerDescriptor[] cds) {

        int match = findNextSiblingIndex(cd, fromIndex, cds);
        if (match > -1) {
            return cds[match];
        } else {
            return null;
        }
    }

    /**
     * Finds all ContainerDescriptors that match the given collector containers sibling matching
     * value.
     *
     * @param cd
     *            The containers for which we want siblings (NOTE: cd must be a plain old
     *            container).
     * @param cds
     *            2D array of ContainerDescriptors to search
     *
     * @return An array of siblings of the given container descriptor cd
     */
    public static ContainerDescriptor[] findSiblings(ContainerDescriptor cd,
            ContainerDescriptor[][] cds) {

        ArrayList l = new ArrayList();
        if (cds != null && cd != null) {
            // The matching string is computed once and reused for every inner search.
            String siblingMatchingString = cd.getSiblingMatchingString();

            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor[] oneArray = cds[i];
                if (oneArray != null) {
                    int index = 0;
                    while (true) {

                        int nextSibling = findNextSiblingIndex(siblingMatchingString, index,
                                oneArray);
                        if (nextSibling >= 0) {
                            l.add(oneArray[nextSibling]);
                            // Restarting one past the last hit finds every sibling exactly once.
                            // Restarting at nextSibling itself would loop forever on the same
                            // element.
                            index = nextSibling + 1;
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return (ContainerDescriptor[]) l.toArray(new ContainerDescriptor[l.size()]);
    }

    /**
     * Finds all ContainerDescriptors that match the given collector containers sibling matching
     * value.
     *
     * @param cd
     *            The containers for which we want siblings (NOTE: cd must be a plain old
     *            container).
     * @param cds1
     *            An array of ContainerDescriptors to search
     * @param cds2
     *            An array of ContainerDescriptors to search
     *
     * @return An array of siblings of the given container descriptor cd
     */
    public static ContainerDescriptor[] findSiblings(ContainerDescriptor cd,
            ContainerDescriptor[] cds1, ContainerDescriptor[] cds2) {

        // A null cds1 or cds2 is allowed, because findSiblings(ContainerDescriptor,
        // ContainerDescriptor[][]) skips null inner arrays.
        return findSiblings(cd, new ContainerDescriptor[][]
        { cds1, cds2 });
    }

    /**
     * Finds all ContainerDescriptors that match the given collector containers sibling matching
     * value.
     *
     * @param cd
     *            The containers for which we want siblings (NOTE: cd must be a plain old
     *            container).
     * @param cds
     *            An array of ContainerDescriptors to search
     *
     * @return An array of siblings of the given container descriptor cd
     */
    public static ContainerDescriptor[] findSiblings(ContainerDescriptor cd,
            ContainerDescriptor[] cds) {

        return findSiblings(cd, cds, null);
    }

    /**
     * Find children of the given container the given list.
     *
     * @param cd
     *            The Container descriptor.
     * @param cds
     *            2D array of ContainerDescriptors to search.
     *
     * @return The array of children of container.
     */
    public static ContainerDescriptor[] findChildren(ContainerDescriptor cd,
            ContainerDescriptor[][] cds) {

        ArrayList l = new ArrayList();
        if (cds != null && cd != null) {
            for (int i = 0; i < cds.length; i++) {
                ContainerDescriptor[] thisList = cds[i];
                if (thisList != null) {
                    for (int j = 0; j < thisList.length; j++) {
                        // Null elements of thisList are passed to isParentOf as they are, so that
                        // method decides how null is handled.
                        if (cd.isParentOf(thisList[j])) {
                            l.add(thisList[j]);
                        }
                    }
                }
            }
        }
        return (ContainerDescriptor[]) l.toArray(new ContainerDescriptor[l.size()]);
    }

    /**
     * Find children of the given container the given lists.
     *
     * @param cd
     *            The Container descriptor.
     * @param cds1
     *            An array of ContainerDescriptors to search
     * @param cds2
     *            Another array of ContainerDescriptors to search
     *
     * @return The array of children of container.
     */
    public static ContainerDescriptor[] findChildren(ContainerDescriptor cd,
            ContainerDescriptor[] cds1, ContainerDescriptor[] cds2) {

        return findChildren(cd, new ContainerDescriptor[][]
        { cds1, cds2 });
    }

    /**
     * Find children of the given container the given list.
     *
     * @param cd
     *            The Container descriptor.
     * @param cds
     *            An array of ContainerDescriptors to search.
     *
     * @return The array of children of container.
     */
    public static ContainerDescriptor[] findChildren(
            ContainerDescriptor cd, ContainerDescriptor[] cds) {

        return findChildren(cd, cds, null);
    }

    /**
     * Find the tree of ancestors for the given cd
     *
     * @param cd
     *            A non-null container descriptor whose ancestors are to be found
     * @param cds
     *            array of ContainerDescriptor to search
     *
     * @return A list of ancestors of the cd, the first is the parent, the second its parent, etc.
     */
    static ArrayList findAncestorCds(
            ContainerDescriptor cd, ContainerDescriptor[] cds) {

        ArrayList ancestors = new ArrayList();

        ContainerDescriptor containerAncestor = cd;
        // This walks up the chain until findParent returns null. If parent links formed a cycle,
        // the loop would never end.
        while (true) {
            containerAncestor = containerAncestor.findParent(cds);
            if (containerAncestor != null) {
                ancestors.add(containerAncestor);
            } else {
                return ancestors;
            }
        }
    }

    /**
     * returns container descriptor for specific workload
     *
     * @param workloadId
     *            workload ID
     * @param descriptors
     *            container descriptor array
     */
    public static ContainerDescriptor findCdByWorkloadId(
            long workloadId, ContainerDescriptor[] descriptors) {

        if (descriptors != null) {
            for (int i = 0; i < descriptors.length; i++) {
                ContainerDescriptor cd = descriptors[i];
                if (cd != null && workloadId == cd.getWkldID()) {
                    return cd;
                }
            }
        }
        return null;
    }

    /**
     * Utility: find Hostname of workload
     *
     * @param workload
     *            The workload whose hostname is to be found.
     * @param containerDescriptors
     *            The container descriptors to search.
     *
     * @return The workload's hostname
     */
    public static String findHostnameforWkld(Workload workload,
            ContainerDescriptor[] containerDescriptors) {

        ContainerDescriptor wkldCd = findCdByWorkloadId(workload.getID(), containerDescriptors);
        return (wkldCd == null) ? "" : wkldCd.getHostName();
    }

    /**
     * Order container descriptors to match ContainerTypes.listTypes.
     *
     * @param cds
     *            Container descriptors in any order.
     * @return A list of the descriptors according to ContainerTypes.listTypes.
     */
    public static ContainerDescriptor[] orderCds(ContainerDescriptor[] cds) {
        // cds must be non-null. Null elements are kept and grouped under the key "null", so they
        // end up at the end of the result.
        int n = cds.length;
        MultiMap sortedCds = new MultiMap();
        for (int i = 0; i < n; i++) {
            String type;
            ContainerDescriptor thisCd = cds[i];
            if (thisCd != null) {
                type = thisCd.getType();
            } else {
                type = "null";
            }
            sortedCds.put(type, thisCd);
        }
        ArrayList ordered = new ArrayList();
        String[] types = ContainerTypes.listTypes();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            if (sortedCds.containsKey(type)) {
                // Types not returned by listTypes are never copied, so descriptors of an unknown
                // type are left out of the result.
                ordered.addAll(sortedCds.get(type));
            }
        }
        // This call assumes sortedCds.get returns an empty collection for a key that is absent.
        ordered.addAll(sortedCds.get("null"));
        // The result is a new array sized to the descriptors kept, so the caller's array is not
        // modified.
        return (ContainerDescriptor[]) ordered.toArray(new ContainerDescriptor[ordered.size()]);
    }

    /**
     * Order container descriptors to match ContainerTypes.listTypes.
     *
     * @param cds
     *            Container descriptors in any order.
     * @return A list of the descriptors according to ContainerTypes.listTypes.
     */
    public static ContainerDescriptor[] orderCds(Collection cds) {
        return orderCds((ContainerDescriptor[]) cds.toArray(
                new ContainerDescriptor[cds.size()]));
    }

    /**
     * Concatenates an array of arrays of ContainerDescriptors into a single, larger, array.
     *
     * @param cds
     *            A 2D array of ContainerDescriptors
     *
     * @return cds concatenated into a single ContainerDescriptor array, empty if cds is null.
     */
    public static ContainerDescriptor[] combineCdArrays(
            ContainerDescriptor[][] cds) {

        int totalCds = 0;
        // A null cds yields an empty array. A null inner array throws a NullPointerException.
        for (int i = 0; cds != null && i < cds.length; i++) {
            totalCds += cds[i].length;
        }
        ContainerDescriptor[] allCds = new ContainerDescriptor[totalCds];

        int pos = 0;
        for (int i = 0; cds != null && i < cds.length; i++) {
            int ncds = cds[i].length;
            // Element order is kept: all of cds[0], then cds[1], and so on.
            System.arraycopy(cds[i], 0, allCds, pos, ncds);
            pos += ncds;
        }
        return allCds;
    }

    /**
     * Buckets ContainerDescriptors by their sibling matching strings.
     *
     * @param typeMatch
     *            Type to use as the matching criteria or null if none
     * @param cds
     *            An array of ContainerDescriptors
     *
     * @return A 2D array, grouping cds by their sibling matching strings, as computed by
     *         ContainerDescriptor.getSiblingMatchingString.
     */
    public static ContainerDescriptor[][] findSiblingCds(String typeMatch,
            ContainerDescriptor[] cds) {

        MultiMap mm = new MultiMap();
        for (int i = 0; cds != null && i < cds.length; i++) {
            ContainerDescriptor thisCd = cds[i];
            if (thisCd != null) {
                // A null or unrecognised typeMatch turns the type filter off, so every non-null
                // descriptor is grouped.
                if (typeMatch != null && ContainerTypes.isValidType(typeMatch)) {
                    if (!typeMatch.equals(thisCd.getType())) {
                        continue;
                    }
                }
                String siblingMatchingString = thisCd.getSiblingMatchingString();
                mm.put(siblingMatchingString, thisCd);
            }
        }
        // Group order follows mm.keySet() iteration order.
        ContainerDescriptor[][] siblingCds = new ContainerDescriptor[mm.keySize()][];
        int i = 0;
        for (Iterator iter = mm.keySet().iterator(); iter.hasNext();) {
            String smkey = (String) iter.next();
            Collection group = mm.get(smkey);
            ContainerDescriptor[] oneSiblingSet = (ContainerDescriptor[]) group.toArray(
                    new ContainerDescriptor[group.size()]);
            siblingCds[i++] = oneSiblingSet;
        }
        return siblingCds;
    }

    /**
     * Buckets ContainerDescriptors by their sibling matching strings.
     *
     * @param cds
     *            An array of ContainerDescriptors
     *
     * @return A 2D array, grouping cds by their sibling matching strings, as computed by
     *         ContainerDescriptor.getSiblingMatchingString.
     */
    public static ContainerDescriptor[][] findSiblingCds(
            ContainerDescriptor[] cds) {

        return findSiblingCds(null, cds);
    }

    /**
     * Buckets ContainerDescriptors by their sibling matching strings. Identifies orphans from the
     * two sets of containers, i.e. containers that have no parent in the second set.
     *
     * @param cds1
     *            An array of ContainerDescriptors
     * @param cds2
     *            A second array of ContainerDescriptors
     *
     * @return A 2D array, grouping orphan cds by their sibling matching strings, as computed by
     *         ContainerDescriptor.getSiblingMatchingString.
     */
    public static ContainerDescriptor[][] findOrphans(
            ContainerDescriptor[] cds1, ContainerDescriptor[] cds2) {

        ArrayList orphans = new ArrayList();
        // Both arrays must be non-null. The parent of every element is searched for in cds2 only.
        for (int i = 0; i < cds1.length; i++) {
            ContainerDescriptor thisCd1 = cds1[i];
            if (thisCd1 != null && thisCd1.findParentIndex(cds2) < 0) {
                orphans.add(thisCd1);
            }
        }
        for (int i = 0; i < cds2.length; i++) {
            ContainerDescriptor thisCd2 = cds2[i];
            if (thisCd2 != null && thisCd2.findParentIndex(cds2) < 0) {
                orphans.add(thisCd2);
            }
        }
        return findSiblingCds((ContainerDescriptor[]) orphans.toArray(
                new ContainerDescriptor[orphans.size()]));
    }

    /**
     * Finds container descriptors in cds2 not already present in cds1. The function returns an
     * augmented list containing the container descriptors in cds1 plus copies, stamped with
     * timeStamp, of the missing container descriptors in cds2. If stopped is true, the new
     * containers are stopped and their size, utilization and entitlement are zeroed.
     *
     * @param cds1
     *            An array of ContainerDescriptors
     * @param cds2
     *            A second array of ContainerDescriptors
     * @param timeStamp
     *            time stamp for newly-created ContainerDescriptors
     * @param stopped
     *            If true, newly-created ContainerDescriptors will be stopped
     * @param useUniqueId
     *            If true, each container will be matched by its 'uniqueId' value; otherwise, they
     *            will be matched by 'id' value.
     *
     * @return cds1 plus copies of the container descriptors in cds2 missing from cds1
     */
    public static ContainerDescriptor[] addMissingCds(
            ContainerDescriptor[] cds1, ContainerDescriptor[] cds2, long timeStamp, boolean stopped,
            boolean useUniqueId) {

        ArrayList cdl = new ArrayList();
        for (int i = 0; cds2 != null && i < cds2.length; i++) {
            ContainerDescriptor cd2 = cds2[i];
            // An element of cds2 is dereferenced without a null check, so a null entry throws
            // here.
            int match = useUniqueId
                    ? findCdIndexByUniqueIdString(cd2.getUniqueIdString(), cds1) : findCdIndexById(
                            cd2.getID(), cds1);
            if (match >= 0) {
                continue;
            }
            // The copy is given timeStamp, and the entry in cds2 is not modified.
            ContainerDescriptor modCd = new ContainerDescriptor(cd2, timeStamp);
            if (stopped) {
                // Note: sleeping containers should have quota of 0
                modCd.setStopped(true);
                modCd.updateSize(new BasicResource(0.0));
                modCd.updateUtilization(new BasicResource(0.0));
                modCd.updateEntitlement(new BasicResource(0.0));
                modCd.updateEntitlement(new BasicResource(0.0));
            }
            cdl.add(modCd);
        }
        int nCdsAdd = cdl.size();
        if (nCdsAdd > 0) {
            ContainerDescriptor[] cdsAdd = new ContainerDescriptor[nCdsAdd];
            cdl.toArray(cdsAdd);
            return combineCdArrays(new ContainerDescriptor[][]
            { cds1, cdsAdd });
        } else {
            // When nothing is missing, the same cds1 instance is returned instead of a copy.
            return cds1;
        }
    }

    /**
     * Update the mutant cds with the native ids of the pristine cds. Each pristine element is
     * matched by id against the mutant array; where the pristine native id is set and differs,
     * the mutant element is replaced by a copy carrying the pristine native id.
     *
     * @param pristine
     *            Reference container descriptors supplying the native id values
     * @param mutant
     *            The cd array updated with the pristine native id values
     * @return The number of updates made to the mutant array
     */
    public static int updateNativeIds(
            ContainerDescriptor[] pristine, ContainerDescriptor[] mutant) {

        int nMatches = 0;
        // A null mutant makes findCdIndexById return -1, so nothing is updated. A null element in
        // pristine throws.
        for (int i = 0; pristine != null && i < pristine.length; i++) {
            ContainerDescriptor pristineCd = pristine[i];
            int match = findCdIndexById(pristineCd.getID(), mutant);
            if (match >= 0) {
                String id = pristineCd.getNativeId();
                ContainerDescriptor matchCd = mutant[match];
                String mutantId = matchCd.getNativeId();
                // A null pristine native id never overwrites the mutant value. Equal ids are not
                // counted.
                if (id != null && (mutantId == null || !mutantId.equals(id))) {
                    // Replace the mutant entry with a copy carrying the pristine native id
                    mutant[match] = new ContainerDescriptor(matchCd, id,
                            matchCd.getGranularity());
                    nMatches++;
                }
            }
        }
        return nMatches;
    }

    /**
     * Find the set of hosts represented by this set of container descriptors.
     *
     * @param containerType
     *            The type of the ContainerDescriptor whose hosts are sought or null to indicate all
     *
     * @param descriptors
     *            The array of container descriptors.
     * @return The set of hostnames (not just ip).
     */
    public static Set findHostSet(String containerType, ContainerDescriptor[] descriptors) {
        Set hostnames = new LinkedHashSet();
        // Both descriptors and its elements must be non-null. The LinkedHashSet keeps first-seen
        // order and drops duplicate hostnames.
        for (int i = 0; i < descriptors.length; i++) {
            if (null == containerType || containerType.equals(descriptors[i].getType())) {
                hostnames.add(descriptors[i].getHostName());
            }
        }
        return hostnames;
    }

    /**
     * Find the set of hosts represented by this set of container descriptors.
     *
     * @param containerType
     *            The type of the ContainerDescriptor whose hosts are sought or null to indicate all
     * @param descriptors
     *            The array of container descriptors.
     * @return The set of hostnames (not just ip).
     */
    public static String[] findHosts(String containerType, ContainerDescriptor[] descriptors) {
        Set hosts = findHostSet(containerType, descriptors);
        return (String[]) hosts.toArray(new String[hosts.size()]);
    }

    /**
     * Compute the amount of resource (may be cpu, may be memory, etc.) in the given
     * ContainerDescriptor array.
     *
     * @param cds
     *            ContainerDescriptor[]
     * @return The aggregated resource used by the ContainerDescriptors in the cds array.
     */
    public static BasicResource computeCdArraySize(ContainerDescriptor[] cds) {

        BasicResource sum = new BasicResource();
        // A null element throws. An empty array returns a new default BasicResource.
        for (int i = 0; i < cds.length; i++) {
            sum = sum.sum(cds[i].getSize());
        }
        return sum;
    }

    /**
     * Compute the utilization of an array of ContainerDescriptors that comprise a complete set of
     * basis vectors (i.e. either all cds in one domain or all cds of one type)
     *
     * @param cds
     *            ContainerDescriptor[]
     *
     * @return The utilization of the set
     */
    public static BasicResource computeCdArrayUtilization(
            ContainerDescriptor[] cds) {

        return computeCdArraysUtilization(new ContainerDescriptor[][]
        { cds });
    }

    /**
     * Compute the utilization of an array of ContainerDescriptor arrays. Each array should comprise
     * a complete set of basis vectors, i.e. entire domain, type collapse.
     *
     * @param cds
     *            ContainerDescriptor[]
     * @return The utilization of the set
     */
    public static BasicResource computeCdArraysUtilization(
            ContainerDescriptor[][] cds) {

        int totalCds = 0;
        BasicResource totalUse = new BasicResource();
        BasicResource totalSize = new BasicResource();
        for (int i = 0; i < cds.length; i++) {
            ContainerDescriptor[] oneArrayOfCds = cds[i];
            for (int j = 0; j < oneArrayOfCds.length; j++) {
                ContainerDescriptor cd = oneArrayOfCds[j];
                if (cd != null) {
                    BasicResource cdSize = cd.getSize();
                    // This is a size-weighted mean, sum(util*size)/sum(size). For example, sizes 2
                    // and 6 with utilizations 0.5 and 0.1 give (1.0+0.6)/8 = 0.2.
                    totalUse = totalUse.sum(cd.getUtilization().multiply(cdSize));
                    totalSize = totalSize.sum(cdSize);
                    totalCds++;
                }
            }
        }
        // An empty set, or one holding only nulls, returns 0 instead of dividing by a zero size.
        return (totalCds > 0) ? totalUse.divideBy(totalSize) : new BasicResource(0d);
    }

    /**
     * Useful for updating collector containers virtual parents from native descendant containers.
     *
     * @param descendants
     *            Containers descriptors (natives) whose utilization is used to update ancestors.
     * @param ancestors
     *            Container descriptors (virtuals) whose utilization is updated.
     */
    public static void updateAncestorUtilization(
            ContainerDescriptor[] descendants, ContainerDescriptor[] ancestors) {

        // Ancestors are processed in listTypes order, so lower types are updated before higher
        // types that may contain them.
        ContainerDescriptor[] orderedAncestors = orderCds(ancestors);
        for (int i = 0; i < orderedAncestors.length; i++) {
            ContainerDescriptor ancestor = orderedAncestors[i];
            // Children are searched in ancestors as well as descendants, so an ancestor can draw
            // on the utilization already updated for a lower ancestor.
            ContainerDescriptor[] natives = findChildren(ancestor, descendants, ancestors);
            // Compute the size-weighted average utilization of this set of natives
            ancestor.updateUtilization(computeCdArrayUtilization(natives));
        }
    }
}
