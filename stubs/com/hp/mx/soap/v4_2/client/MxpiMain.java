// Stand-in for the management console's SOAP client (not available): only the members
// that events.HPSIMadaptor calls. See MxpiMainFactory for what it does.
package com.hp.mx.soap.v4_2.client;

import java.rmi.RemoteException;

public interface MxpiMain {

    /** Looks up the console's nodes for the given host names. */
    MxpiGetNodesResults getNodes(String token, String[] hosts) throws RemoteException;

    /** Adds an event; returns its id, or null when it was not added. */
    String addEvent(String token, String node, String type, String severity,
                    String state, String[] extendedData) throws RemoteException;
}
