package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Convenience container, metatyping and utility methods for container types.
 */
public class ContainerTypes {
    public static final String PSET = "pset";
    public static final String OS = "os";
    public static final String VPAR = "vpar";
    public static final String COMPLEX = "complex";
    public static final String NPAR = "npar";
    public static final String FSS = "fss";
    public static final String HPVM = "hpvm";
    public static final String HPVMHOST = "hpvmhost"; // special type for hpvm host pseudo container
    public static final String MRG = "mrg";

    // granularity of the different container type's load
    private static Map granMap = new HashMap();
    static {
        // The default processing granularity for most containers is one; FSS and HPVM allow
        // fractional amounts.
        granMap.put(PSET, new BasicResource(1.0, 0.0));
        granMap.put(OS, new BasicResource(1.0, 0.0));
        granMap.put(VPAR, new BasicResource(1.0, 0.0));
        granMap.put(COMPLEX, new BasicResource(1.0, 0.0));
        granMap.put(NPAR, new BasicResource(1.0, 0.0));
        granMap.put(FSS, new BasicResource(.05, 0.0));
        granMap.put(HPVM, new BasicResource(.01, 0.0));
        granMap.put(HPVMHOST, new BasicResource(1.0, 0.0));
        // MRG granularity is 1024*1024 = 1048576 units rather than 1.
        granMap.put(MRG, new BasicResource(1.0 * (1024 * 1024), 0.0));
    }

    // Default native id specs for the known types
    private static Map nativeIdMap = new HashMap();
    static {
        nativeIdMap.put(PSET, "0");
        // The null values are stored on purpose. containsKey still succeeds for these types, so
        // getDefaultNativeID returns null instead of throwing.
        nativeIdMap.put(OS, null);
        nativeIdMap.put(VPAR, null);
        nativeIdMap.put(COMPLEX, null);
        nativeIdMap.put(NPAR, null);
        nativeIdMap.put(FSS, "1");
        nativeIdMap.put(HPVM, "HPVM_NONVM");
        nativeIdMap.put(HPVMHOST, null);
        nativeIdMap.put(MRG, "0");
    }

    // Hierarchical order of the container types
    private static ArrayList hierarchyOrder = new ArrayList();
    static {
        // List order defines the order used by listTypes, orderCds and compareHierarchyOrder, with
        // index 0 lowest.
        hierarchyOrder.add(MRG);
        hierarchyOrder.add(FSS);
        hierarchyOrder.add(PSET);
        hierarchyOrder.add(HPVM);
        hierarchyOrder.add(VPAR);
        hierarchyOrder.add(OS);
        hierarchyOrder.add(HPVMHOST);
        hierarchyOrder.add(NPAR);
        hierarchyOrder.add(COMPLEX);
    }

    /**
     * Returns the processing granularity for the given container type.
     * 
     * @param type
     *            the container type.
     * @return granularity in utilization BasicResource.
     * @throws IllegalArgumentException
     *             if the given container type is unknown.
     */
    public static BasicResource getGranularity(String type) throws IllegalArgumentException {
        if (granMap.containsKey(type)) {
            return (BasicResource) granMap.get(type);
        } else {
            throw new IllegalArgumentException("unknown compartment type " + type);
        }
    }

    /**
     * @return The finest granularity exposed by any of the types currently supported
     */
    public static BasicResource getMinimumGranularity() {

        String[] types = listTypes();
        // The starting value of 1.0 caps the result, so types coarser than 1 (such as MRG) never
        // raise it.
        BasicResource min = new BasicResource(1.0); // never need more
        for (int i = 0; i < types.length; i++) {
            min = min.min(getGranularity(types[i]));
        }
        return min;
    }

    /**
     * Checks if the given container type is sub CPU, as opposed to sub OS.
     * 
     * @param type
     *            Compartment type to check
     * @return TRUE if type is sub cpu, else FALSE.
     */
    public static boolean isSubCPU(String type) {

        // An unknown type throws IllegalArgumentException from getGranularity.
        return getGranularity(type).get("CPU") < 1.0;
    }

    /**
     * Returns the default native specification for the given type.
     * 
     * @param type
     *            compartment type to check
     * @return Default native id for the given type, null if the integration domain decides the
     *         native id.
     * @throws IllegalArgumentException
     *             if the given container type is unknown.
     */
    public static String getDefaultNativeID(String type) throws IllegalArgumentException {
        if (nativeIdMap.containsKey(type)) {
            return (String) nativeIdMap.get(type);
        } else {
            throw new IllegalArgumentException("unknown compartment type " + type);
        }
    }

    /**
     * @return a system-wide choice for a natively supported native id that must be rejected.
     */
    public static String getInvalidNativeId() {
        return "-1";
    }

    /**
     * Checks if the given container type is whole OS, as opposed to sub OS.
     * 
     * @param type
     *            compartment type to check
     * @return TRUE if type can have OS resources, else FALSE.
     */
    public static boolean isWholeOS(String type) {
        // these types can host natives
        if (NPAR.equals(type))
            return true;
        if (VPAR.equals(type))
            return true;
        if (HPVMHOST.equals(type))
            return true;
        return false;
    }

    /**
     * Checks if the given container type is sub OS, as opposed to whole OS
     * 
     * @param type
     *            compartment type to check
     * @return TRUE if type can manage sub OS resources, else FALSE.
     */
    public static boolean isSubOS(String type) {
        if (PSET.equals(type))
            return true;
        if (FSS.equals(type))
            return true;
        if (MRG.equals(type))
            return true;
        if (HPVM.equals(type))
            return true;
        return false;
    }

    /**
     * Returns a list of the Container types supported by GWLM.
     * 
     * @return an array of String types supported by the GWLM application, in hierarchical order.
     */
    public static String[] listTypes() {

        int n = hierarchyOrder.size();
        return (String[]) hierarchyOrder.toArray(new String[n]);
    }

    /**
     * Indicates whether a given container type is supported by this GWLM release
     * 
     * @param type
     *            ContainerType to be verified as known to GWLM
     * @return True if type is a supported Container Type, else false.
     */
    public static boolean isValidType(String type) {
        return hierarchyOrder.contains(type);
    }

    /**
     * Compare the relative ordering of two container types, according to this module's known
     * hierarchical ordering. See listTypes for static ordering of container types.
     * 
     * @param type1
     *            ContainerType to be compared
     * @param type2
     *            ContainerType to be compared
     * @return a negative value, 0, or a positive value if type1 precedes, equals, follows type2,
     *         respectively
     */
    public static int compareHierarchyOrder(String type1, String type2) {

        // An unknown type has index -1, so it sorts before every known type.
        return hierarchyOrder.indexOf(type1) - hierarchyOrder.indexOf(type2);
    }

    /**
     * Get the index of the given type, according to this module's known hierarchical ordering. See
     * listTypes for static ordering of container types.
     * 
     * @param type
     *            ContainerType to be compared
     * @return index in list of the type's place in the hierarchical order, or -1 if not found
     */
    public static int getHierarchyOrder(String type) {

        return hierarchyOrder.indexOf(type);
    }

    /**
     * Return the uniqueIdString of a like container type
     * 
     * @param type
     *            Desired container type
     * @param hostName
     *            Desired host name to prefix to the normal native id, etc. or null
     * @param nativeId
     *            Desired native id or null
     * @param separator
     *            Desired separator or null
     * @return A uniqueIdString String of a like container type
     *
     */
    public static String makeUniqueIdString(String type, String hostName, String nativeId,
            String separator) throws IllegalArgumentException {

        String defaultNativeId = getDefaultNativeID(type);
        if (separator == null) {
            separator = "";
        }

        // If we need a hostName to prefix the native id, do so now
        String appPart = "";
        // The app prefix is added only for types that have a default native id. Types mapped to
        // null get no prefix.
        if (hostName != null && defaultNativeId != null) {
            appPart = hostName.toLowerCase() + separator;
        }

        String nativeIdPart = "";
        if (nativeId != null) {
            nativeIdPart = separator + nativeId;
        }

        // For example, type "fss", hostName "A", separator "~" and nativeId "3" give "a~fss~3".
        // The separator appears in both parts.
        return appPart + type + nativeIdPart;
    }

    /**
     * Certain types require configuration via an application manager.
     * 
     * @param type
     *            The container type to check
     * @return True if the given container type needs to be managed through an application
     *         manager
     */
    public static boolean needsAppMgr(String type) {

        return type != null && (type.equals(FSS) || type.equals(PSET) || type.equals(MRG));
    }

    /**
     * Certain types are most sensibly generated initially as free pool components, others are
     * assigned to particular workloads. This method returns the default setting per type.
     * 
     * @param type
     *            The container type to check
     * @return True if the given container type is best initially generated as a free pool type.
     */
    public static boolean defaultIsFreePool(String type) {
        return type != null
                && (type.equals(FSS) || type.equals(PSET) || type.equals(MRG) || type
                        .equals(HPVM));
    }
}
