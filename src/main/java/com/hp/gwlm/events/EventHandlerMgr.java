package com.hp.gwlm.events;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The CMS's remote event receiver, bound as "GWLMEventHandlerMgr"; the node agents
 * deliver their events to it.
 */
public interface EventHandlerMgr extends Remote {

    /**
     * Called remotely by the node agents; transport failures surface as RemoteException.
     */
    public void deliver(GwlmEvent event) throws RemoteException;
}
