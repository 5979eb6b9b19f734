package com.hp.gwlm.ui.cli;

import com.hp.gwlm.cms.Discovery;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.repository.XMLConfigData;
import com.hp.gwlm.repository.XMLEncoder;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WritableFile;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command for performing automatic discovery on one or more hosts.
 * 
 */

class DiscoCmd implements Cmd {
    private String[] hosts = null;

    private String filename = null;

    /**
     * In --nested mode this list lines up with hosts by position. Otherwise it is the set of types
     * to search.
     */
    private Vector cdTypes = new Vector(); // container types to discover

    private boolean helpFlag = false;

    private boolean hierarchyFlag = false;

    private boolean verboseFlag = false;

    private boolean typeFlag = false;

    // discovered resource domains
    private Vector rddVec = new Vector();

    // workloads of the discovered resource domains
    private Vector wlVec = new Vector();

    private boolean managedWorkloadError = false;

    private long time = System.currentTimeMillis();

    private PolicyDescriptor defaultPD = null;

    private static final String CMDNAME = "discover";

    protected static final String HIERARCHY_OPT = "nested";

    protected static final String VERBOSE_OPT = "verbose";

    /**
     * Validates and converts <code>arg</code>.
     * 
     * <code>arg</code> might be an abbreviation of a valid container type;
     * this method returns the fully expanded container type.
     * 
     * @return the container type or null if it isn't a valid type.
     */

    protected static String validateContainerTypeArg(String arg) {
        // argToContainerType may expand an abbreviation to a type not listed here, and such types
        // are rejected.
        String[] types = { "fss", "pset", "vpar", "npar", "hpvm" };
        if (arg == null) {
            return null;
        }
        String containerType = CliUtils.argToContainerType(arg);
        if (containerType != null) {
            for (int i = 0; i < types.length; i++) {
                if (containerType.equals(types[i])) {
                    return containerType;
                }
            }
        }

        return null;
    }

    private static final String SYNTAX1 = CMDNAME
            + " [--file=<name>] [--type={fss|pset|vpar|npar|hpvm}] "
            + "[--verbose]" + NL + "       " + "<host1> [<host2> [...<hostN>]]";

    private static final String SYNTAX2 = CMDNAME
            + " [--file=<name>] --nested --type={fss|pset|vpar|npar|hpvm} "
            + "[--verbose]" + NL + "       " + "<host1> [<host2> [...<hostN>]]";

    private static final String SYNTAX3 = CMDNAME
            + " [--file=<name>] --nested --type={fss|pset|vpar|npar|hpvm}"
            + NL + " [--type={fss|pset|vpar|npar|hpvm" + "}"
            + " [...--type={fss|pset|vpar|npar|hpvm" + "}]]"
            + " [--" + VERBOSE_OPT + "]" + NL + "       "
            + "<host1> [<host2> [...<hostN>]]";

    /**
     * The syntax text is fixed once, when the class loads.
     */
    private static final String SYNTAX = UiUtils.isNestedPartitionsEnabled() ? SYNTAX1
            + NL + "OR" + NL + SYNTAX2 + NL + "OR" + NL + SYNTAX3
            : SYNTAX1;

    static final String USAGEMSG = Utils.getMessageText(
            MessageKey.CLI_USAGE, new Object[] { SYNTAX });

    private static final String HELPMSG = USAGEMSG
            + NL
            + NL
            + "  --file=<name>                 "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_FILE, null)
            + NL
            + "  --type=fss                    "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_TYPE,
                    new Object[] { "fss" })
            + NL
            + "  --type=pset                   "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_TYPE,
                    new Object[] { "pset" })
            + NL
            + "  --type=vpar                   "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_TYPE,
                    new Object[] { "vpar" })
            + NL
            + "  --type=npar                   "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_TYPE,
                    new Object[] { "npar" })
            + NL
            + "  --type=hpvm                   "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_TYPE,
                    new Object[] { "hpvm" })
            + NL
            + "  --verbose                     "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_VERBOSE, null)
            + NL
            + ((UiUtils.isNestedPartitionsEnabled()) ? "  --nested                      "
                    + Utils.getMessageText(MessageKey.CLI_HELP_DISCO_NESTED, null)
                    + NL : "")
            + "  <host>                        "
            + Utils.getMessageText(
                    MessageKey.CLI_HELP_DISCO_HOST, null);

    /**
     * Constructs a discovery command based on the command line.
     * 
     * @throws GwlmException
     *             if there is an error in the command line
     */
    public DiscoCmd(String[] args) throws GwlmException {

        Getopt g = null;
        LongOpt[] opts = null;

        // --nested is registered only when nested partitions are enabled. Otherwise Getopt treats
        // it as unknown, and the default case marks a syntax error.
        if (UiUtils.isNestedPartitionsEnabled()) {
            opts = new LongOpt[] {
                    new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
                    new LongOpt("file", LongOpt.REQUIRED_ARGUMENT, null, 1),
                    new LongOpt(HIERARCHY_OPT, LongOpt.NO_ARGUMENT,
                            null, 3),
                    new LongOpt(VERBOSE_OPT, LongOpt.NO_ARGUMENT, null,
                            4),
                    new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null,
                            2), };
            g = new Getopt(CMDNAME, args, "h", opts);
        } else {
            opts = new LongOpt[] {
                    new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h'),
                    new LongOpt("file", LongOpt.REQUIRED_ARGUMENT, null, 1),
                    new LongOpt(VERBOSE_OPT, LongOpt.NO_ARGUMENT, null,
                            4),
                    new LongOpt("type", LongOpt.REQUIRED_ARGUMENT, null,
                            2), };
            g = new Getopt(CMDNAME, args, "h", opts);
        }

        int longindex;
        boolean syntaxError = false;
        int c, optind;
        while ((c = g.getopt()) != -1) {
            switch (c) {
            case 1: // file
                // A repeated --file is an error, but the last value is still kept.
                if (filename != null) {
                    syntaxError = true;
                }
                filename = g.getOptarg();
                break;
            case 2: // type
                typeFlag = true;
                String containerType = validateContainerTypeArg(g
                        .getOptarg());
                if (containerType != null) {
                    cdTypes.add(containerType);
                } else {
                    // unrecognized container type or no arg
                    longindex = g.getLongind();
                    // The long option index differs between the two option tables (type is entry 4
                    // or 3), so the name is looked up rather than hard-coded.
                    String name = opts[longindex].getName();
                    System.err.println(CMDNAME
                            + ": "
                            + Utils.getMessageText(
                                    MessageKey.CLI_OPT_EXPECTS_OR,
                                    new Object[] {
                                            "--" + name,
                                            "'fss', 'pset', 'vpar', 'npar'",
                                            "'hpvm'" }));
                    syntaxError = true;
                }
                break;

            case 3: // --nested
                hierarchyFlag = true;
                break;

            case 4: // --verbose
                verboseFlag = true;
                break;
            case 'h':
                helpFlag = true;
                break;
            default:
                syntaxError = true;
                break;
            }
        }

        optind = g.getOptind();
        // Getopt moves non-option arguments to the end, so the first one left must be the command
        // name itself. Host operands follow it.
        assert (args[optind].equals(CMDNAME));
        optind++;

        // optind walks through the command line one operand per loop
        if (optind < args.length) {
            // One slot per remaining operand. Each operand is resolved through lookupHost before
            // it is stored.
            hosts = new String[args.length - optind];

            int j = 0;
            while (optind < args.length) {
                hosts[j] = CliUtils.lookupHost(args[optind]);

                optind++;
                j++;
            }
        } else {
            syntaxError = true;
        }

        // --help suppresses every syntax error, including a missing host, so hosts may stay null.
        // The checks below and execute() must allow for that.
        if (syntaxError && !helpFlag) {
            System.err.println(USAGEMSG);
            throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {
                SYNTAX });
        }

        if (hierarchyFlag && hosts != null) {
            // With --nested, types pair with hosts by count. One type is copied for every host:
            // "--nested --type=vpar h1 h2 h3" becomes [vpar, vpar, vpar]. Any other mismatch
            // between the number of types and hosts is a usage error.
            if ((cdTypes.size() == 1) && (hosts.length > 1)) {
                String type = (String) cdTypes.get(0);
                // replicate the single container type to all hosts
                while (cdTypes.size() < hosts.length) {
                    cdTypes.add(type);
                }
            }

            if (cdTypes.size() != hosts.length) {
                System.err.println(USAGEMSG);
                throw new GwlmException(MessageKey.CLI_USAGE, new Object[] {
                    SYNTAX });
            }
        } else {
            // no --type given: find all container types
            if (!typeFlag) {
                cdTypes.add("fss");
                cdTypes.add("pset");
                cdTypes.add("vpar");
                cdTypes.add("npar");
                cdTypes.add("hpvm");

            } else {
                // remove duplicates
                cdTypes = new Vector(new HashSet(cdTypes));
            }
        }
    }

    /**
     * Per-command initialization and checks. If an output file was given,
     * checks that it is writable.
     * 
     * @return error message or null if successful
     */
    public String setup() {
        if (filename != null) {
            WritableFile file = new WritableFile(filename);

            if (!file.isWritable()) {
                return file.getMessage();
            }
        }

        return null;
    }

    /**
     * @param workload
     * @return If wlVec contains <code>workload</code>, then return the
     *         object from wlVec, otherwise null.
     */
    private Workload contains(Workload workload) {
        Workload w;
        for (Iterator it = wlVec.iterator(); it.hasNext();) {
            w = (Workload) it.next();
            // compareTo returning 0 is the only equality test used for workloads.
            if (workload.compareTo(w) == 0) {
                return w;
            }
        }
        return null;
    }

    /**
     * Creates a ResourceDomainDescriptor from the array of
     * ContainerDescriptors. Creates the name of the new ResourceDomain if it
     * doesn't already exist.
     * 
     * @param forest
     *            the full discovered tree that contains <code>cds</code>
     *            descriptors; used to derive the name and interval and to
     *            attach ancestors
     * @param cds
     *            array of "sibling" ContainerDescriptors
     * @param out
     *            the report PrintStream; maybe null for quiet processing
     */
    public ResourceDomainDescriptor createDiscoveredRdd(
            MultiwayTree[] forest, ContainerDescriptor[] cds, PrintStream out) {
        String rddName = null;
        long rddId;
        // find the matching Rdd, if any
        ResourceDomainDescriptor[] matchingRddVec = UiUtils
                .matchDeployedRDD(cds);

        // Only exactly one matching deployed RDD supplies the name and ID. Zero or several matches
        // get a derived name and a temporary ID.
        int matchingRddCnt = (matchingRddVec == null) ? 0
                : matchingRddVec.length;
        // add container IDs
        UiUtils.addContainerIds(cds, time);

        // find or create workloads for managed CDs
        // assign temp ids to workloads so we don't get confused

        // extract host name from first container, if any
        String hostName = null;

        for (int i = 0; i < cds.length; i++) {
            ContainerDescriptor cd = cds[i];

            // if managed w/o rdd
            if (cd.getWkldID() < 0) {
                // always create a new wkld, then look for an existing match
                Workload w = new Workload(UiUtils.getWkldName(cd));
                // Workloads match by compareTo on the derived name. Containers that produce the
                // same name share one Workload object and one ID.
                Workload oldWl = contains(w);
                if (oldWl == null) {
                    // Temporary IDs are negative, so the check above treats these workloads as not
                    // yet deployed. wlVec only grows, so each new ID is lower than every earlier
                    // one: the first new workload gets -2 and the next -3, or lower if existing
                    // workloads were added in between.
                    w.assignID(-2 - wlVec.size());
                    // assign default policy
                    w.attachPolicy(defaultPD);
                    wlVec.add(w);
                } else {
                    // don't copy name or policies
                    w = oldWl;
                }
                cd.link(w);
            }

            // The host name comes from the first container. It is null only if cds is empty.
            if (hostName == null) {
                hostName = cd.getHostName();
            }
        }

        // find or create rdd name / id:
        // Use the ID of the matching RDD or create a new ID. Derive the rdd
        // name from the host name if we're using --nested or a single type
        if (matchingRddCnt == 1) {
            rddName = matchingRddVec[0].getName();
            rddId = matchingRddVec[0].getID();
        } else {
            // With --nested, or with a single type, the name is derived from the host. Otherwise
            // it is derived from the forest and the group of containers.
            if ((hierarchyFlag) || (cdTypes.size() == 1)) {
                rddName = UiUtils.getSRDName(hostName);
            } else {
                rddName = UiUtils.getSRDName(forest, cds);
            }

            // New RDDs get negative temporary IDs counted from rddVec, which grows after every
            // call. The first new RDD gets -2 and the second -3. Matched RDDs are counted too, so
            // the numbers can skip but never repeat.
            rddId = -2 - rddVec.size();
        }

        // report top-level rdd name
        if (out != null) {
            out.println("SRD: " + rddName);
        }

        // report containers
        for (int j = 0; j < cds.length; j++) {
            ContainerDescriptor cd = cds[j];
            // report managed / free
            String wlName;

            if (cd.getWkldID() >= 0) {
                Workload w = CliUtils.getWL(cd);
                if (w != null) {
                    // could be an existing managed wkld
                    wlName = w.getName();
                    // This keeps an existing workload from being added again when several
                    // containers or RDDs reference it.
                    if (contains(w) == null) {
                        // A workload that already has policies keeps them. Only one without any
                        // gets the default.
                        if (w.getPolicyDescriptors().length == 0) {
                            // assign default policy
                            w.attachPolicy(defaultPD);
                        }
                        // keep it around to be saved if a configFile was
                        // selected
                        wlVec.add(w);
                    }
                } else {
                    // The container reports a workload ID that cannot be resolved. execute()
                    // prints one warning at the end instead of failing here.
                    wlName = "??";
                    // Invalid workload ID, user needs to be notified
                    managedWorkloadError = true;
                }

            } else {
                // Unmanaged
                wlName = "--";
            }

            if (out != null) {
                String format = UiUtils.getResourceFormatPattern(cd.getType());
                String formattedSize = Utils.customFormat(format,
                        cd.getSize().get("CPU"));
                out.println("  " + cd.getType() + ": "
                        + UiUtils.getShortHostName(cd.getName())
                        + "\thost: "
                        + UiUtils.getShortHostName(cd.getHostName())
                        + "\tCPUs: " + formattedSize
                        + "\t" + "workload" + ": " + wlName);
            }
        }
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(rddId,
                rddName, cds, time);

        // unless forced to keep the default interval, derive the resource
        // update interval from the discovered descriptors
        if (System
                .getProperty("com.hp.gwlm.cms.forceDiscoDefaultInterval") == null) {
            UiUtils.IntervalAnalyzer analyzer = new UiUtils.IntervalAnalyzer(
                    forest, cds);
            rdd.setInterval(analyzer.getResourceInterval());
        }

        // save all discovered RDDs in case user wants to save them to a file
        rddVec.add(rdd);
        if (rdd.needsAncestors()) {
            try {
                UiUtils.attachAncestorDescriptors(forest, rdd);
            } catch (Exception e) {
                if (out != null) {
                    out.println("Exception: "
                            + UiUtils.getMessage(e)
                            + " trying to find ancestors");
                }
            }
        }

        return rdd;
    }

    private static String formatDescendantData(ContainerDescriptor cd,
            String sep) {
        String u = cd.getType();
        String t = "";
        String cpuData = "";
        String typeData = "";
        String hostName = "";
        // The host name is shown only for types that represent an operating system instance.
        if (u.equals("vpar") || u.equals("os")
                || u.equals("hpvmhost")) {
            hostName = " [" + cd.getHostName() + "]";
        }
        t = u + " " + cd.getNativeId() + hostName;

        // complex does not report CPU data
        if (!u.equals("complex")) {
            double min = cd.getMinimum().get("CPU");
            double max = cd.getMaximum().get("CPU");
            double size = cd.getSize().get("CPU");
            String minStr = Utils.customFormat(UiUtils
                    .getResourceFormatPattern(u), min);
            String maxStr = Utils.customFormat(UiUtils
                    .getResourceFormatPattern(u), max);
            String sizeStr = Utils.customFormat(UiUtils
                    .getResourceFormatPattern(u), size);

            cpuData = sep + "Min/Size/Max: " + minStr + "/" + sizeStr + "/"
                    + maxStr;

            // format Capabilities
            if (cd.isIcapSupported()) {
                typeData += sep + "iCAP";
            }
            if (cd.isTicapSupported()) {
                typeData += sep + "TiCAP";
            }
            if (cd.isStopped()) {
                typeData += sep + "Stopped";
            }
            if (cd.isManaged()) {
                typeData += sep + "Managed";
            }
        }
        return (t + cpuData + typeData);
    }

    /**
     * Reports on the discovery tree of CDs available for management.
     * 
     * 
     */
    public static void printDiscoveryTree(MultiwayTree[] forest, final String sep,
            final String indentStr, final PrintStream out) {
        class PrintVisitor extends UiUtils.DisplayContainersVisitor {

            private String sepStr;

            private PrintStream out = null;

            PrintVisitor(final String sepStr, final String indentStr,
                    final PrintStream out) {
                super(true, indentStr, 0);
                this.out = out;
                this.sepStr = sepStr;
                this.indentStr = indentStr;
            }

            protected void addRow(int numDescDisplayed,
                    ContainerDescriptor cd, PolicyDescriptor pd, Workload w,
                    String indentation) {
                out.println(indentation + formatDescendantData(cd, sepStr));
            }
            // other VisitorWithWorkload methods aren't used on discovery

            protected boolean getWkldExceptionHandler(Exception e) {
                // Discovery nodes have no workloads to fetch, so lookup failures are neither
                // handled nor treated as failures.
                return false;
            }

            protected boolean show(String u) {
                // Nodes of type "mrg" are left out of the printed tree.
                return !u.equals("mrg");
            }

            protected boolean getWkldFails(ContainerDescriptor cd) {
                return false;
            }
        }

        final PrintVisitor visitor = new PrintVisitor(sep, indentStr, out);
        out.println();
        out.println("Discovered compartments: ");
        out.println();
        UiUtils.visitCdTree(forest, visitor);
        return;
    }

    /** Perform the primary function of this command. */
    public void execute() {
        if (helpFlag) {
            System.out.println(HELPMSG);
            return;
        }
        // The timestamp is reset to discovery time. It is used for container IDs and RDD creation,
        // so the value taken at construction is replaced.
        time = System.currentTimeMillis();
        MultiwayTree[] forest = null;
        try {
            forest = (new Discovery(hosts)).get();
        } catch (Exception e) {
            CliUtils.errExit(MessageKey.CLI_DISCO_ERR,
                    new Object[] { UiUtils.getMessage(e) });
        }

        // set policy type, default to utilization
        defaultPD = null;

        // The first default whose type is "Utilization" is used. If there is none, defaultPD stays
        // null.
        PolicyDescriptor[] dpd = PDFactory.getDefaults();
        for (int i = 0; i < dpd.length; i++) {
            if ("Utilization".equals(dpd[i].getType())) {
                defaultPD = dpd[i];
                break;
            }
        }

        ContainerDescriptor[][] cds = null;

        if (hierarchyFlag) {
            // treat the forest as independent trees, one RDD per tree
            final MultiwayTree[] tmpForest = new MultiwayTree[] { null };
            for (int i = 0; i < forest.length; i++) {
                tmpForest[0] = forest[i];

                // filter types so other types don't appear in the tree
                String[] types = new String[cdTypes.size()];
                cds = new ContainerDescriptor[][] { null };

                cds[0] = UiUtils.findContainersToManage(tmpForest, hosts,
                        (String[]) cdTypes.toArray(types));

                // createDiscoveredRDD assumes siblings
                if (cds[0].length > 0) {
                    // The result is split into sibling groups so FSS 0 can be hidden, then merged
                    // back into one array for a single RDD.
                    cds = CdUtils.findSiblingCds(cds[0]);
                    UiUtils.hideFSS0(cds);
                    createDiscoveredRdd(tmpForest, CdUtils.combineCdArrays(cds), System.out);
                }
            }

            if (rddVec.size() == 0) {
                // Found no nested Containers.
                System.out
                        .println(Utils
                                .getMessageText(MessageKey.CLI_DISCO_NO_NESTED_CONTAINER, null));
            }
        } else {
            // find commune containers of each type
            for (Iterator it = cdTypes.iterator(); (it != null) && it.hasNext();) {
                final String type = (String) it.next(); // "fss", "pset", ...
                cds = UiUtils.getCommuneContainers(forest, type);

                // FSS 0 is hidden so it can't be managed
                if (cds.length > 0) {
                    if (type.equals("fss")) {
                        // Only FSS groups contain FSS 0 to hide.
                        UiUtils.hideFSS0(cds);
                    }
                    for (int i = 0; i < cds.length; i++) {
                        // Each commune group becomes its own RDD.
                        createDiscoveredRdd(forest, cds[i], System.out);
                    }
                } else {
                    // A missing type is reported only when types were asked for explicitly. The
                    // default full type list stays quiet.
                    if (typeFlag) {
                        System.out
                                .println(Utils
                                        .getMessageText(
                                                MessageKey.CLI_DISCO_NO_CONTAINER_FOR_TYPE,
                                                new Object[] { type }));
                    }
                }
            }
        }
        if (verboseFlag) {
            printDiscoveryTree(forest, "  ", "   ", System.out);
        }

        if (managedWorkloadError) {
            System.err.println(Utils
                    .getMessageText(MessageKey.WARNING, null)
                    + ": "
                    + Utils
                            .getMessageText(MessageKey.CLI_UNKNOWN_MANAGED_WKLD, null));
        }

        // wlVec holds both newly created workloads with temporary IDs and existing managed
        // workloads that were found.
        Workload[] wlArray = new Workload[wlVec.size()];
        wlArray = (Workload[]) wlVec.toArray(wlArray);

        ResourceDomainDescriptor[] rddArray = new ResourceDomainDescriptor[rddVec
                .size()];
        rddArray = (ResourceDomainDescriptor[]) rddVec.toArray(rddArray);

        // Writability of the file was checked in setup(). Any failure while writing is still
        // reported here.
        if (filename != null) {
            try {
                XMLConfigData data = new XMLConfigData(null, // PSRDs
                        wlArray, rddArray);
                XMLEncoder encoder = new XMLEncoder(filename);
                encoder.writeObject(data);

            } catch (Exception e) {
                CliUtils.errExit(MessageKey.CLI_DISCO_SAVE_ERR,
                        new Object[] { UiUtils.getMessage(e) });
            }
        }
    }
}
