package com.hp.gwlm.node;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.util.Log;

import java.rmi.RemoteException;

/**
 * Description: For each RMI object DECLARED and EXPORTED by the
 * NodeAgent a corresponding subclass of this class should be
 * created.
 */
class GwlmAgentRemoteObject extends GwlmUnicastRemoteObject {

    private static int nodePort = -1;

    static {
        try {
            // A missing or bad node port stops the whole JVM as soon as the class loads.
            nodePort = (new NodePort()).get();
        } catch (PropertyException pe) {
            Log.severe(pe.getMessage());
            System.exit(1);
        }
    }

    public GwlmAgentRemoteObject() 
        throws RemoteException {
        // Every subclass is exported on the same configured node port.
        super(nodePort);
    }
}
