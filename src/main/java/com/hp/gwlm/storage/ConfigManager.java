package com.hp.gwlm.storage;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.utils.ConfigTransport;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Purpose: remote face of the configuration store: snapshots, id allocation and removal.
 * The exact parameter and return types are fixed by the method hashes in DataManager_Stub.
 */
public interface ConfigManager extends Remote
{
    /** Store a whole configuration as one snapshot; returns the snapshot time. */
    public Date storeConfiguration(ConfigTransport st)
        throws StorageException, RemoteException;

    /**
     * Ids are drawn by the server-side store, so every client shares one source. Store errors
     * arrive as StorageException and transport errors as RemoteException.
     */
    public long createUniqueWkldID()
        throws StorageException, RemoteException;

    public long createUniquePDID()
        throws StorageException, RemoteException;

    public long createUniqueCDID()
        throws StorageException, RemoteException;

    public long createUniqueRDDID()
        throws StorageException, RemoteException;

    /**
     * Each remove overload is picked at compile time by the static type of the argument.
     */
    public void remove(Workload workload)
        throws StorageException, RemoteException;

    public void remove(PolicyDescriptor pd)
        throws StorageException, RemoteException;

    public void remove(ResourceDomainDescriptor rd)
        throws StorageException, RemoteException;

    public Date getLastUpdateTime()
        throws StorageException, RemoteException;

    public ConfigTransport getCurrentConfiguration()
        throws StorageException, RemoteException;
}
