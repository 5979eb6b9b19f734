package com.hp.gwlm.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Purpose: a remote party that an agent informs of each new state of a
 * deployed SRD (update) and of the SRD going away (shutdown).
 */
public interface RemoteObserver extends Remote {

    /** Called each interval with the new descriptors. */
    void update(Object[] args) throws RemoteException;

    /** Called when the observed object shuts down. */
    void shutdown(Object arg) throws RemoteException;
}
