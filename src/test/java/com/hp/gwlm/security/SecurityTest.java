/*
 * Tests Security's bind, lookup and unbind over RMI on this machine. An echo object is exported on
 * a free port whose number is placed in the NodePort.KEY system property. A second case checks
 * that NodePort refuses bad port values, and tearDown clears the property after every test.
 */
package com.hp.gwlm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.node.NodePort;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.After;
import org.junit.Test;

/**
 * Binding and look-up over RMI on this machine, the port rules and stub equality.
 */
public class SecurityTest {

    public interface Echo extends Remote {
        String echo(String s) throws RemoteException;
    }

    /**
     * Exported through GwlmUnicastRemoteObject on the port given to the constructor.
     */
    static class EchoImpl extends GwlmUnicastRemoteObject implements Echo {
        EchoImpl(int port) throws RemoteException {
            super(port);
        }

        public String echo(String s) {
            return s;
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(NodePort.KEY);
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed again so the RMI export can
     * take that port.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void boundObjectIsFoundAgainAndEqualsItsStub() throws Exception {
        int port = freePort();
        // The property and the export use the same port, so the NodePort objects below point at
        // the port where impl listens.
        System.setProperty(NodePort.KEY, Integer.toString(port));
        EchoImpl impl = new EchoImpl(port);
        try {
            Security.bind("GWLMTestEcho", impl, new NodePort());
            Echo stub = (Echo) Security.lookup("localhost", "GWLMTestEcho", new NodePort());
            assertEquals("hi", stub.echo("hi"));
            // The implementation is expected to equal its stub and to share its hash code.
            assertTrue(impl.equals(stub));
            assertEquals(impl.hashCode(), stub.hashCode());
            Security.unbind("GWLMTestEcho", new NodePort());
        } finally {
            // force is true, so the object is unexported and its port released even when an
            // assertion failed.
            UnicastRemoteObject.unexportObject(impl, true);
        }
    }

    @Test
    public void badPortValueGivesPropertyException() {
        // A non-number and a negative number must both fail with PropertyException.
        String[] bad = { "ninety", "-1" };
        for (int i = 0; i < bad.length; i++) {
            System.setProperty(NodePort.KEY, bad[i]);
            try {
                new NodePort().get();
                fail("accepted " + bad[i]);
            } catch (PropertyException expected) {
                // refused
            }
        }
    }
}
