package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Callback of a monitoring client, registered with MonitoringMgr. An exception
 * from update unregisters the client.
 */
public interface DataCollection extends Remote
{
    /** The latest samples of one SRD (the first element is the SRD monitored). */
    public void update(ResourceDomainDescriptor[] rdds)
        throws RemoteException;

    /** Monitoring of rdd has ended. */
    public void shutdown(ResourceDomainDescriptor rdd)
        throws RemoteException;
}
