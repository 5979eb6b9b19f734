package com.hp.gwlm.node;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Purpose: the node agents (NodeMgr) of a list of hosts, looked up through
 * the RMI registry of each host, with their addresses, host names and
 * versions. Inside an agent, the local host is answered by the local Node
 * object itself rather than by a stub of it, so that the cluster code can
 * tell itself from its peers.
 */
public class NodeMgrs {

    /** the Node of this agent process, null outside an agent */
    private static NodeMgr localNode;

    /**
     * Index i here matches index i of inets; both lists are filled together and only for hosts
     * that were reached.
     */
    private NodeMgr[] nodeMgrs;
    private ArrayList inets = new ArrayList();     // InetAddress per node manager
    /**
     * Identity maps: lookups must use the very objects from getNodeMgrs(), since an equal but
     * distinct stub finds nothing.
     */
    private Map hostNames = new IdentityHashMap(); // NodeMgr -> host name
    private Map versions = new IdentityHashMap();  // NodeMgr -> Version

    /**
     * Called by the Node of this process when it is created.
     */
    static void setLocalNode(NodeMgr node) {
        localNode = node;
    }

    /**
     * Looks up the agents of all hosts; fails when any host cannot be
     * resolved or its agent cannot be reached.
     */
    public NodeMgrs(String[] hosts) throws NodeException {
        this(hosts, true);
    }

    /**
     * Looks up the agents of the hosts. strict: true fails as the one-argument
     * form does, false logs each host that cannot be resolved or reached and
     * leaves it out, so the list may be empty.
     */
    public NodeMgrs(String[] hosts, boolean strict) throws NodeException {
        ArrayList mgrs = new ArrayList();
        // In strict mode the hosts that could not be reached are gathered so one exception names
        // them all; cause keeps only the last failure.
        StringBuffer unreachable = new StringBuffer();
        Exception cause = null;
        for (int i = 0; i < hosts.length; i++) {
            InetAddress addr;
            NodeMgr mgr;
            try {
                addr = InetAddress.getByName(hosts[i]);
            } catch (UnknownHostException e) {
                // Unlike a failed lookup, a name that does not resolve fails at once, before the
                // remaining hosts are tried.
                if (strict) {
                    throw new NodeException(MessageKey.HOST_LOOKUP_FAILED,
                                            new Object[] { hosts[i] }, e);
                }
                logSkipped(hosts[i], e);
                continue;
            }
            try {
                // Compared by address, so any name or alias of this host gets the local Node. If
                // getLocalHost fails, the catch below treats the host as unreachable.
                if (localNode != null && addr.equals(InetAddress.getLocalHost())) {
                    mgr = localNode;
                } else {
                    mgr = (NodeMgr) Security.lookup(hosts[i], NodeMgr.SERVER_NAME, new NodePort());
                }
            } catch (Exception e) {
                if (strict) {
                    unreachable.append(unreachable.length() > 0 ? ", " : "").append(hosts[i]);
                    cause = e;
                } else {
                    logSkipped(hosts[i], e);
                }
                continue;
            }
            mgrs.add(mgr);
            inets.add(addr);
            hostNames.put(mgr, hosts[i]);
        }
        // cause is set only in strict mode, so the non-strict form never throws here and may
        // return an empty list.
        if (cause != null) {
            Log.log(Level.FINE, cause);
            throw new NodeException(MessageKey.UNREACHABLE_HOSTS,
                                    new Object[] { unreachable.toString() }, cause);
        }
        nodeMgrs = (NodeMgr[]) mgrs.toArray(new NodeMgr[mgrs.size()]);
    }

    private static void logSkipped(String host, Exception e) {
        Log.warning(Utils.getMessageText(MessageKey.UNREACHABLE_HOSTS, new Object[] { host }));
        Log.log(Level.FINE, e);
    }

    public NodeMgr[] getNodeMgrs() {
        return nodeMgrs;
    }

    /**
     * A new list of the addresses, one per entry of getNodeMgrs() in the
     * same order.
     */
    public ArrayList getIPaddrs() {
        return new ArrayList(inets);
    }

    /**
     * Null for a manager that did not come from this list.
     */
    public String getHostname(NodeMgr n) {
        return (String) hostNames.get(n);
    }

    /**
     * The agent's version, asked once and then kept.
     */
    public Version getVersion(NodeMgr n) throws NodeException {
        Version v = (Version) versions.get(n);
        // Null means not asked yet. A failed call is not stored, so the next call asks again.
        if (v == null) {
            try {
                v = n.getVersion();
            } catch (RemoteException e) {
                throw new NodeException(MessageKey.UNREACHABLE_HOSTS,
                                        new Object[] { getHostname(n) }, e);
            }
            versions.put(n, v);
        }
        return v;
    }

    /**
     * Fails unless every agent runs the version of this build.
     */
    public void checkAgentVersions(String rddName) throws NodeException {
        for (int i = 0; i < nodeMgrs.length; i++) {
            // Versions are asked in list order; an unreachable agent fails with UNREACHABLE_HOSTS
            // before any later version is compared.
            if (!NodeMgr.CURRENT_VERSION.equals(getVersion(nodeMgrs[i]))) {
                throw new NodeException(MessageKey.VALIDATE_AGENT_VERSIONS_DIFF,
                                        new Object[] { rddName, versionsToString() });
            }
        }
    }

    /**
     * "host: version, ..." for every agent; "?" where the version cannot be had.
     */
    public String versionsToString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nodeMgrs.length; i++) {
            String v;
            try {
                v = getVersion(nodeMgrs[i]).toString();
            } catch (NodeException e) {
                // An unreachable agent does not stop the listing.
                v = "?";
            }
            sb.append(i > 0 ? ", " : "").append(getHostname(nodeMgrs[i])).append(": ").append(v);
        }
        return sb.toString();
    }

    /**
     * The hosts that do not resolve to the given address (unresolvable ones
     * included).
     */
    public static String[] filterHosts(String[] hosts, InetAddress local) {
        ArrayList others = new ArrayList();
        for (int i = 0; i < hosts.length; i++) {
            try {
                // A name that cannot be resolved is kept, since it cannot be shown to be the given
                // address.
                if (InetAddress.getByName(hosts[i]).equals(local)) {
                    continue;
                }
            } catch (UnknownHostException e) {
                // not this host
            }
            others.add(hosts[i]);
        }
        return (String[]) others.toArray(new String[others.size()]);
    }
}
