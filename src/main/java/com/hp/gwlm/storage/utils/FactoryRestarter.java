/*
 * Passes every DAOFactory call to the wrapped factory. Getters for associations, workloads,
 * workload apps, workload users, applications, policies, containers and resource domains wrap the
 * result in the matching dao.cache class. Version, data sample and data store DAOs and
 * transactions are returned as they are. startup records its two flags so restart can bring the
 * wrapped factory back with the same settings. Each getter and createTransaction tries once; on a
 * DAOException it restarts the wrapped factory and tries once more. An exception from the restart
 * or the second try reaches the caller.
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOVersion;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.dao.cache.CacheApplication;
import com.hp.gwlm.storage.dao.cache.CacheAssociations;
import com.hp.gwlm.storage.dao.cache.CacheContainer;
import com.hp.gwlm.storage.dao.cache.CachePolicy;
import com.hp.gwlm.storage.dao.cache.CacheResourceDomain;
import com.hp.gwlm.storage.dao.cache.CacheWorkload;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadApp;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadUser;
import com.hp.gwlm.util.Log;

/**
 * Purpose: the DAOFactory DataManager works through. It wraps the database factory:
 * the configuration DAOs it hands out are the dao.cache wrappers, and when making a
 * transaction or a DAO fails, it restarts the database factory once (the database may
 * have been restarted) and tries again.
 */
public class FactoryRestarter extends DAOFactory
{
    private DAOFactory factory;
    /**
     * The flags of the last startup call, which restart passes on; before any startup call a
     * restart uses true and false.
     */
    private boolean    startSample = true;
    private boolean    startMS     = false;

    public FactoryRestarter(DAOFactory factory)
    {
        this.factory = factory;
    }

    public boolean isRunning()
    {
        return factory.isRunning();
    }

    /**
     * Not retried: a failure here reaches the caller at once and leaves the saved startup flags as
     * they were.
     */
    public void shutdown(boolean withCommit, boolean saveData) throws DAOException
    {
        factory.shutdown(withCommit, saveData);
    }

    public void startup(boolean startSample, boolean startMS) throws DAOException
    {
        // The flags are saved before the wrapped startup runs, so they are kept even when that
        // startup throws.
        this.startSample = startSample;
        this.startMS = startMS;
        factory.startup(startSample, startMS);
    }

    public Transaction createTransaction(boolean withCommit) throws DAOException
    {
        // After a failed first try, restart runs and the statement after the catch makes the
        // second try, whose exception is not caught. If restart itself throws, no second try
        // happens.
        try { return factory.createTransaction(withCommit); }
        catch (DAOException e) { restart(e); }
        return factory.createTransaction(withCommit);
    }

    public DAOVersion getVersion() throws DAOException
    {
        try { return factory.getVersion(); }
        catch (DAOException e) { restart(e); }
        return factory.getVersion();
    }

    public DAOVersion getVersion(Transaction tran) throws DAOException
    {
        // On the retry, a transaction made before the restart is handed to the restarted factory
        // unchanged.
        try { return factory.getVersion(tran); }
        catch (DAOException e) { restart(e); }
        return factory.getVersion(tran);
    }

    public DAOAssociations getAssociations() throws DAOException
    {
        // Each call builds a new CacheAssociations around a fresh DAO from the wrapped factory;
        // the other configuration getters follow the same pattern with their own wrapper.
        try { return new CacheAssociations(factory.getAssociations()); }
        catch (DAOException e) { restart(e); }
        return new CacheAssociations(factory.getAssociations());
    }

    public DAOAssociations getAssociations(Transaction tran) throws DAOException
    {
        try { return new CacheAssociations(factory.getAssociations(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheAssociations(factory.getAssociations(tran));
    }

    public DAODataSample getDataSample() throws DAOException
    {
        // Data samples are returned without a cache wrapper, as are the version and data store
        // DAOs.
        try { return factory.getDataSample(); }
        catch (DAOException e) { restart(e); }
        return factory.getDataSample();
    }

    public DAODataSample getDataSample(Transaction tran) throws DAOException
    {
        try { return factory.getDataSample(tran); }
        catch (DAOException e) { restart(e); }
        return factory.getDataSample(tran);
    }

    public DAOWorkload getWorkload() throws DAOException
    {
        try { return new CacheWorkload(factory.getWorkload()); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkload(factory.getWorkload());
    }

    public DAOWorkload getWorkload(Transaction tran) throws DAOException
    {
        try { return new CacheWorkload(factory.getWorkload(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkload(factory.getWorkload(tran));
    }

    public DAOWorkloadApp getWorkloadApp() throws DAOException
    {
        try { return new CacheWorkloadApp(factory.getWorkloadApp()); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkloadApp(factory.getWorkloadApp());
    }

    public DAOWorkloadApp getWorkloadApp(Transaction tran) throws DAOException
    {
        try { return new CacheWorkloadApp(factory.getWorkloadApp(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkloadApp(factory.getWorkloadApp(tran));
    }

    public DAOWorkloadUser getWorkloadUser() throws DAOException
    {
        try { return new CacheWorkloadUser(factory.getWorkloadUser()); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkloadUser(factory.getWorkloadUser());
    }

    public DAOWorkloadUser getWorkloadUser(Transaction tran) throws DAOException
    {
        try { return new CacheWorkloadUser(factory.getWorkloadUser(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheWorkloadUser(factory.getWorkloadUser(tran));
    }

    public DAOApplication getApplication() throws DAOException
    {
        try { return new CacheApplication(factory.getApplication()); }
        catch (DAOException e) { restart(e); }
        return new CacheApplication(factory.getApplication());
    }

    public DAOApplication getApplication(Transaction tran) throws DAOException
    {
        try { return new CacheApplication(factory.getApplication(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheApplication(factory.getApplication(tran));
    }

    public DAOPolicy getPolicy() throws DAOException
    {
        try { return new CachePolicy(factory.getPolicy()); }
        catch (DAOException e) { restart(e); }
        return new CachePolicy(factory.getPolicy());
    }

    public DAOPolicy getPolicy(Transaction tran) throws DAOException
    {
        try { return new CachePolicy(factory.getPolicy(tran)); }
        catch (DAOException e) { restart(e); }
        return new CachePolicy(factory.getPolicy(tran));
    }

    public DAOContainer getContainer() throws DAOException
    {
        try { return new CacheContainer(factory.getContainer()); }
        catch (DAOException e) { restart(e); }
        return new CacheContainer(factory.getContainer());
    }

    public DAOContainer getContainer(Transaction tran) throws DAOException
    {
        try { return new CacheContainer(factory.getContainer(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheContainer(factory.getContainer(tran));
    }

    public DAOResourceDomain getResourceDomain() throws DAOException
    {
        try { return new CacheResourceDomain(factory.getResourceDomain()); }
        catch (DAOException e) { restart(e); }
        return new CacheResourceDomain(factory.getResourceDomain());
    }

    public DAOResourceDomain getResourceDomain(Transaction tran) throws DAOException
    {
        try { return new CacheResourceDomain(factory.getResourceDomain(tran)); }
        catch (DAOException e) { restart(e); }
        return new CacheResourceDomain(factory.getResourceDomain(tran));
    }

    public DAODataStore getDataStore() throws DAOException
    {
        try { return factory.getDataStore(); }
        catch (DAOException e) { restart(e); }
        return factory.getDataStore();
    }

    /**
     * Stop and start the database factory with the settings of the last startup.
     */
    private synchronized void restart(DAOException cause) throws DAOException
    {
        // Only the cause's message is logged before the wrapped factory is shut down without
        // commit or saving data and then started with the saved flags. Being synchronized on this
        // wrapper, concurrent failures restart one after another, so one outage can cause several
        // restarts.
        Log.warning(cause.getMessage());
        // If this shutdown throws, startup is skipped and the caller receives that exception
        // instead of the original cause.
        factory.shutdown(false, false);
        factory.startup(startSample, startMS);
    }
}
