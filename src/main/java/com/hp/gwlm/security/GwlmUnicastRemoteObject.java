package com.hp.gwlm.security;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

/**
 * Purpose: Base of the exported RMI objects of the agent and the server: exports on the given
 * port, and makes a server object equal to its own stubs.
 */
public class GwlmUnicastRemoteObject extends UnicastRemoteObject {

    private static final long serialVersionUID = 2298817374125452262L;

    protected GwlmUnicastRemoteObject(int port) throws RemoteException {
        // A port of 0 lets RMI choose a free port.
        super(port);
    }

    /**
     * A dynamic proxy stub is compared through its invocation handler, which holds the remote
     * reference; so the server object equals its own stub (RemoteObject compares the references).
     */
    public boolean equals(Object o) {
        // Only proxy stubs whose handler is a RemoteObject are unwrapped. Any other object,
        // including a stub that is not a proxy, goes straight to RemoteObject's comparison.
        if (o != null && Proxy.isProxyClass(o.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(o);
            if (h instanceof RemoteObject)
                return super.equals(h);
        }
        return super.equals(o);
    }
}
