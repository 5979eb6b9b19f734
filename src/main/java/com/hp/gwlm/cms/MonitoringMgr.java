package com.hp.gwlm.cms;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Live monitoring on the CMS, bound as "GWLMMonitoringMgr": a registered
 * DataCollection receives the samples of deployed SRDs each interval.
 */
public interface MonitoringMgr extends Remote
{
    /** Monitor every deployed SRD for collector. */
    public void startMonitoring(DataCollection collector)
        throws ConfigException, RemoteException;

    /** Monitor one deployed SRD for collector. */
    public void startMonitoring(ResourceDomainDescriptor rdd, DataCollection collector)
        throws Exception;

    /** Stop every SRD monitored for collector. */
    public void stopMonitoring(DataCollection collector)
        throws RemoteException;

    /** Re-register with the agents of rdd, e.g. after a (re)deploy. */
    public void restart(ResourceDomainDescriptor rdd)
        throws RemoteException;
}
