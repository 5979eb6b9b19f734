/*
 * Tests NodeMgrs with a proxy NodeMgr installed through the static setLocalNode, so no remote
 * agent is needed. tearDown clears it after each test, because the static setting would otherwise
 * carry into later tests. The cases cover the local host being answered by that node, a version
 * mismatch in checkAgentVersions, strict and lenient handling of an unresolvable host, and
 * filterHosts removing the local host.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;

/**
 * NodeMgrs: the local host is answered by the local Node, unreachable hosts
 * fail the strict form (true) and are left out by the lenient one, and the
 * versions are checked.
 */
public class NodeMgrsTest {

    /**
     * The .invalid top-level domain is reserved and never resolves, so lookup of this name fails.
     */
    private static final String UNKNOWN = "nosuchhost.invalid";

    /** A local Node standing in for the real one, running the given version. */
    private static NodeMgr localNode(final Version v) {
        // Only getVersion returns a real value; equals compares identity, hashCode is a constant
        // 1, and every other method returns null.
        return (NodeMgr) Proxy.newProxyInstance(NodeMgrsTest.class.getClassLoader(),
            new Class[] { NodeMgr.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("getVersion")) {
                        return v;
                    }
                    if (m.getName().equals("equals")) {
                        return Boolean.valueOf(proxy == args[0]);
                    }
                    return m.getName().equals("hashCode") ? new Integer(1) : null;
                }
            });
    }

    private static String localHost() throws Exception {
        return InetAddress.getLocalHost().getHostName();
    }

    @After
    public void tearDown() {
        NodeMgrs.setLocalNode(null);
    }

    @Test
    public void localHostIsAnsweredByTheLocalNode() throws Exception {
        NodeMgr local = localNode(new Version());
        NodeMgrs.setLocalNode(local);

        NodeMgrs mgrs = new NodeMgrs(new String[] { localHost() });

        // The manager for the local host is expected to be the very local-node object, and the
        // address list and the host-name lookup are expected to agree with it.
        assertSame(local, mgrs.getNodeMgrs()[0]);
        assertEquals(InetAddress.getLocalHost(), mgrs.getIPaddrs().get(0));
        assertEquals(localHost(), mgrs.getHostname(local));
        // A single node running the default Version passes the check; the assertion is that no
        // exception is thrown.
        mgrs.checkAgentVersions("srd");
    }

    @Test
    public void anotherAgentVersionFailsTheCheck() throws Exception {
        // The local node reports NodeMgr.VERSION_02_00_01 instead of the default Version, so the
        // check is expected to throw NodeException.
        NodeMgrs.setLocalNode(localNode(NodeMgr.VERSION_02_00_01));
        try {
            new NodeMgrs(new String[] { localHost() }).checkAgentVersions("srd");
            fail("versions differ");
        } catch (NodeException expected) {
        }
    }

    @Test
    public void unreachableHostsFailTheStrictFormAndAreLeftOutByTheLenient() throws Exception {
        NodeMgrs.setLocalNode(localNode(new Version()));
        String[] hosts = { UNKNOWN, localHost() };
        try {
            // true selects the strict form, so the unknown host makes the constructor throw.
            new NodeMgrs(hosts, true);
            fail("unknown host");
        } catch (NodeException expected) {
        }
        // With false, the unknown host is skipped and only the local host is left, both in the
        // manager array and in the address list.
        NodeMgrs mgrs = new NodeMgrs(hosts, false);
        assertEquals(1, mgrs.getNodeMgrs().length);
        assertEquals(1, mgrs.getIPaddrs().size());
    }

    @Test
    public void filterHostsDropsTheLocalHost() throws Exception {
        // Only the local host's name is removed; the other name is kept even though it cannot be
        // resolved.
        assertArrayEquals(new String[] { UNKNOWN },
            NodeMgrs.filterHosts(new String[] { localHost(), UNKNOWN }, InetAddress.getLocalHost()));
    }
}
