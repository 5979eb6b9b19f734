package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBApplication;
import com.hp.gwlm.storage.utils.DataObjectCache;

/**
 * This class implements caching for the DAOApplication class.
 *
 */
public class CacheApplication extends CacheAbstractBase implements DAOApplication
{
    /**
     * The cache and its valid flag are static, so all instances share one cache whatever DAO they
     * wrap; every access locks on this cache object.
     */
    private static DataObjectCache cache = new DataObjectCache();
    /**
     * False means the cache has not been loaded from the database since the last reset.
     */
    private static boolean isValid = false;
    private DAOApplication dao = null;

    /**
     * Create a new instance.
     *
     * @param    dao        DAO object
     */
    public CacheApplication(DAOApplication dao)
    {
        // The same DAO is kept both typed, for the application calls, and as the base, for the
        // lifecycle calls.
        this.dao = dao;
        base = dao;
    }

    /**
     * Clear DAO cache.
     */
    public static void resetCache()
    {
        // Clearing and resetting the flag together under the lock makes the next find reload the
        // cache from the database.
        synchronized (cache)
        {
            cache.clear();
            isValid = false;
        }
    }

    /**
     * Flush DAO cache.
     */
    public void flushCache()
    {
        resetCache();
    }

    /**
     * Store specified application.  Return ID of newly stored application.
     *
     * @param    app        Application to add
     *
     * @return        ID of stored application
     * @throws        DAOException    If storing fails
     */
    public long store(Application app) throws DAOException
    {
        // The store and the cache insert share one lock, so a reader never sees the stored row
        // without its cache entry.
        long id = 0;

        synchronized (cache)
        {
            id = dao.store(app);
            // Applications are keyed by ID alone, with time stamp 0 as a fixed second key.
            cache.put(id, 0, new DBApplication(id, app));
        }
        return(id);
    }

    /**
     * Return application with specified id.
     *
     * @param       id       Application ID
     *
     * @return      Application with ID
     * @throws      DAOException    If data access error occurs or the
     *                              application cannot be found
     */
    public Application find(long id) throws DAOException
    {
        // need to lock on entire method in case the
        // object is removed while updating cache

        synchronized (cache)
        {
            // Update cache
            if (!isValid) { updateCache(); }

            // search for entry
            if (cache.contains(id, 0)) { return(((DBApplication)cache.get(id, 0)).getApplication()); }

            // not found
            if (!cache.isFull())
            {
                // A miss in a cache that is not full is taken to mean the ID is absent, so this
                // throws rather than return the null the interface allows.
                throw new DAOException(MessageKey.STORAGE_NO_APPID,
                                       new Object[]{new Long(id)});
            }
        }
        
        
        // A full cache may hold only part of the rows, so a miss falls through to the database
        // outside the lock.
        return(dao.find(id));
    }

    /**
     * Return array of all applications.
     * @return        All applications
     * @throws DAOException    If data access error occurs
     */
    public DBApplication[] findAll() throws DAOException
    {
        return(dao.findAll());
    }

    /**
     * Update cache information using database object.
     *
     * @throws DAOException
     */
    private void updateCache() throws DAOException
    {
        // Entries already cached are kept, and only IDs not yet present are added.
        DBApplication objs[] = dao.findAll();

        for (int i=0; i<objs.length; i++)
        {
            if (!cache.contains(objs[i].getID(), 0))
            {
                cache.put(objs[i].getID(), 0, objs[i]);
            }
        }

        // This is set only after every row is loaded; an exception leaves the flag false so the
        // next call tries again.
        isValid = true;
    }
}
