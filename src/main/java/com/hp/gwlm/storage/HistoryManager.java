package com.hp.gwlm.storage;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * Purpose: remote face of the history database (workload samples and configuration snapshots).
 * The exact parameter and return types are fixed by the method hashes in DataManager_Stub.
 */
public interface HistoryManager extends Remote
{
    public void storeHistory(SampleTransport st)
        throws StorageException, RemoteException;

    /**
     * Batch form of storeHistory: one remote call for many samples.
     */
    public void storeHistory(SampleTransport[] st)
        throws StorageException, RemoteException;

    /** Remove the samples older than the given date. */
    public void truncateHistory(Date before)
        throws StorageException, RemoteException;

    /** Remove the configurations older than the newest one at or before the given date. */
    public void truncateConfigs(Date before)
        throws StorageException, RemoteException;

    public long[] getWorkloadIDs()
        throws StorageException, RemoteException;

    /**
     * Narrowed to the given name and date range, unlike the form without arguments.
     */
    public long[] getWorkloadIDs(String name, DateRange dr)
        throws StorageException, RemoteException;

    public List getAllDeployedWkldNames(String pdname, DateRange dr)
        throws StorageException, RemoteException;

    public long[] getPolicyIDs(String name, DateRange dr)
        throws StorageException, RemoteException;

    /** The configuration in effect at the given date, or null. */
    public ConfigTransport getConfiguration(Date date)
        throws StorageException, RemoteException;

    /**
     * Each configuration time comes as a long rather than a Date.
     */
    public long[] getConfigDates()
        throws StorageException, RemoteException;

    public ConfigTransport[] getConfigHistory(long id)
        throws StorageException, RemoteException;

    public void prefetchConfigHistory()
        throws StorageException, RemoteException;

    public SampleTransport[] getWorkloadHistory(long id, DateRange range)
        throws StorageException, RemoteException;

    /**
     * Same as the form above, but also limited by rdmID.
     */
    public SampleTransport[] getWorkloadHistory(long id, long rdmID, DateRange range)
        throws StorageException, RemoteException;

    /**
     * End time of the latest sample for the workload and prdmID that falls between begin and end.
     */
    public Date getLastSampleEnd(long wkldID, long prdmID, Date begin, Date end)
        throws StorageException, RemoteException;
}
