/*
 * Tests Cluster with members simulated by dynamic proxies. Their handler, Member, records each
 * applyOp command and can be set to refuse one command or to fail every call. The cluster helper
 * puts member i at 127.0.0.(i+1) and passes the first member as the master. The cases cover
 * forEachNonMaster when every member succeeds, its undo path when one member refuses, and add
 * dropping a member that does not answer.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The cluster rules: commands reach every non-master member, a failed
 * round is undone, and members that do not answer are dropped.
 */
public class ClusterTest {

    /** A member standing in for a remote ClusterMember; records the commands it gets. */
    static class Member implements InvocationHandler {
        /**
         * Commands this member applied, in the order received; the tests compare the list with the
         * expected sequence.
         */
        List ops = new ArrayList();
        ClusterCmd refuse;      // applyOp of this command fails
        boolean down;           // every call fails

        /**
         * equals, hashCode and toString are answered before the down check, so a down member can
         * still be compared and looked up in lists.
         */
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String name = m.getName();
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (name.equals("hashCode")) {
                return new Integer(System.identityHashCode(proxy));
            }
            if (name.equals("toString")) {
                return "member";
            }
            if (down) {
                throw new RemoteException("down");
            }
            // applyOp records its argument unless it is the refused command; assemble returns the
            // proxy itself, and every other method returns null.
            if (name.equals("applyOp")) {
                if (args[0] == refuse) {
                    throw new RemoteException("refused");
                }
                ops.add(args[0]);
            }
            return name.equals("assemble") ? proxy : null;
        }

        /**
         * The proxy implements both ClusterMemberOps and ResourceDomainMgr, so the same object can
         * be cast to either, as the Cluster constructor and getIpAddr need.
         */
        ClusterMemberOps proxy() {
            return (ClusterMemberOps) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ClusterMemberOps.class, ResourceDomainMgr.class }, this);
        }
    }

    /**
     * The address is built from raw bytes with a given host name, so no name lookup takes place; n
     * = 3 gives m3 at 127.0.0.3.
     */
    private static InetAddress ip(int n) throws Exception {
        return InetAddress.getByAddress("m" + n, new byte[] { 127, 0, 0, (byte) n });
    }

    private static Cluster cluster(ClusterMemberOps[] ops) throws Exception {
        ArrayList inets = new ArrayList();
        for (int i = 0; i < ops.length; i++) {
            inets.add(ip(i + 1));
        }
        return new Cluster(7, (ResourceDomainMgr) ops[0], new ArrayList(Arrays.asList(ops)),
                           inets, ops.length);
    }

    @Test
    public void forEachNonMasterReachesEveryMemberAndUndoesNothingOnSuccess() throws Exception {
        Member[] h = { new Member(), new Member(), new Member() };
        ClusterMemberOps[] ops = { h[0].proxy(), h[1].proxy(), h[2].proxy() };
        ClusterCmd cmd = new PingCmd(ops[0]);

        // Member 0 is the master, so it is expected to get nothing, while members 1 and 2 each get
        // the command once and no undo.
        cluster(ops).forEachNonMaster(cmd, new CancelElectionCmd(ops[0]));

        assertTrue(h[0].ops.isEmpty());
        assertEquals(Arrays.asList(new Object[] { cmd }), h[1].ops);
        assertEquals(Arrays.asList(new Object[] { cmd }), h[2].ops);
    }

    @Test
    public void forEachNonMasterUndoesTheFailedMemberAndThoseBefore() throws Exception {
        Member[] h = { new Member(), new Member(), new Member(), new Member() };
        ClusterMemberOps[] ops = { h[0].proxy(), h[1].proxy(), h[2].proxy(), h[3].proxy() };
        ClusterCmd cmd = new PingCmd(ops[0]);
        ClusterCmd undo = new CancelElectionCmd(ops[0]);
        // Member 2 refuses the command, so member 1 has already applied it when the failure comes.
        h[2].refuse = cmd;

        try {
            cluster(ops).forEachNonMaster(cmd, undo);
            fail("the failure is passed on");
        } catch (RemoteException expected) {
        }
        // Expected trace: member 1 got cmd and then undo, member 2 failed on cmd and got only
        // undo, member 3 was never reached, and the master got nothing.
        assertTrue(h[0].ops.isEmpty());
        assertEquals(Arrays.asList(new Object[] { cmd, undo }), h[1].ops);
        assertEquals(Arrays.asList(new Object[] { undo }), h[2].ops);
        assertTrue(h[3].ops.isEmpty());
    }

    @Test
    public void addDropsMembersThatDoNotAnswer() throws Exception {
        Member[] h = { new Member(), new Member(), new Member() };
        ClusterMemberOps[] ops = { h[0].proxy(), h[1].proxy(), h[2].proxy(), new Member().proxy() };
        Cluster c = cluster(new ClusterMemberOps[] { ops[0], ops[1], ops[2] });
        c.assemble((ResourceDomainMgr) ops[0], new ArrayList());
        // Member 1 goes down only after assembly, so its failure first shows during add.
        h[1].down = true;

        // Adding the fourth member at m9 contacts the existing members; member 1 does not answer
        // and is expected to be dropped.
        c.add(ops[3], ip(9), ops[0]);

        // Expected order after the drop: m1, m3 and the new m9; member 2 still maps to m3, and
        // member 1 has no address any more.
        assertEquals(Arrays.asList(new Object[] { ip(1), ip(3), ip(9) }),
                     new ArrayList(c.getMemberInets()));
        assertEquals(ip(3), c.getIpAddr((ResourceDomainMgr) ops[2]));
        assertEquals(null, c.getIpAddr((ResourceDomainMgr) ops[1]));
    }
}
