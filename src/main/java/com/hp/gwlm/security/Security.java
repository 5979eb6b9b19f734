package com.hp.gwlm.security;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;
import java.util.Map;

/**
 * Purpose: Offers and finds the RMI objects of the agents and the management server. A process
 * that binds creates its registry itself, in-process on the port (NodePort or CmsPort), where its
 * objects are exported too; no outside rmiregistry is needed.
 */
public final class Security {

    // port -> the registry this process created on it
    private static final Map registries = new HashMap();

    private Security() {
    }

    /**
     * Binds obj under name in this process's registry on the port, creating the registry first.
     */
    public static void bind(String name, Remote obj, RmiPort port)
        throws RemoteException, SecurityException {
        // The port is read before locking, so a bad port value fails before any registry is
        // created.
        int p = portOf(port);
        // The check and the creation happen under one lock. Otherwise two threads binding on the
        // same port could both call createRegistry, and the second call would fail because the
        // port is taken.
        synchronized (registries) {
            Registry r = (Registry) registries.get(new Integer(p));
            if (r == null) {
                // The registry stays in the map for the life of the process, so later binds on
                // this port reuse it.
                r = LocateRegistry.createRegistry(p);
                registries.put(new Integer(p), r);
            }
            // rebind replaces an object already bound under the name instead of failing.
            r.rebind(name, obj);
        }
    }

    /**
     * Removes the name from this process's registry on the port; an unknown name is ignored.
     */
    public static void unbind(String name, RmiPort port) throws RemoteException, SecurityException {
        Registry r;
        synchronized (registries) {
            r = (Registry) registries.get(new Integer(portOf(port)));
        }
        // With no registry created on this port, this process has bound nothing there.
        if (r == null)
            return;
        try {
            r.unbind(name);
        } catch (NotBoundException e) {
            // nothing to remove
        }
    }

    /**
     * @return the stub bound under name in the registry of host on the port
     */
    public static Remote lookup(String host, String name, RmiPort port)
        throws NotBoundException, RemoteException, SecurityException {
        // The registry map is not used here. Any connection failure shows up when lookup is
        // called, not when the registry is located.
        return LocateRegistry.getRegistry(host, portOf(port)).lookup(name);
    }

    private static int portOf(RmiPort port) throws SecurityException {
        try {
            return port.get();
        } catch (PropertyException pe) {
            // The key, args and cause are carried over, so callers of bind, unbind and lookup see
            // a single exception type.
            throw new SecurityException(pe.getKey(), pe.getArgs(), pe);
        }
    }

    /** Key store for the SSL clients of outside systems: <etc>/security/gwlm.keystore. */
    public static String getKeyStorePath() {
        return Utils.getGwlmEtc() + File.separator + "security" + File.separator + "gwlm.keystore";
    }

    /** Trust store for the SSL clients of outside systems: <etc>/security/gwlm.truststore. */
    public static String getTrustStorePath() {
        return Utils.getGwlmEtc() + File.separator + "security" + File.separator + "gwlm.truststore";
    }

    /** The stores' pass phrase: system property com.hp.gwlm.security.passphrase, else "". */
    public static String getPassPhrase() {
        return System.getProperty("com.hp.gwlm.security.passphrase", "");
    }
}
