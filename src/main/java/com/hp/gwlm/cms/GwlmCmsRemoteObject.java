package com.hp.gwlm.cms;

import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.util.Log;

import java.rmi.RemoteException;

/**
 * Description: Base of each RMI object exported by the management server; all are exported on
 * the server's port (CmsPort).
 */
public class GwlmCmsRemoteObject extends GwlmUnicastRemoteObject {

    /**
     * Stays -1 only until the static block runs, which always happens before any constructor.
     */
    private static int cmsPort = -1;

    static {
        try {
            // A bad server port stops the JVM as soon as the class loads, as on the agent.
            cmsPort = (new CmsPort()).get();
        } catch (PropertyException pe) {
            Log.severe(pe.getMessage());
            System.exit(1);
        }
    }

    public GwlmCmsRemoteObject() throws RemoteException {
        super(cmsPort);
    }
}
