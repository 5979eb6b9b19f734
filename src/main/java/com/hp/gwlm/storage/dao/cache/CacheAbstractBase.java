package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOAbstractBase;
import com.hp.gwlm.storage.dao.DAOException;

/**
 * This abstract class implements common functionality for 
 * caching DAOXxx classes.
 *
 */
public abstract class CacheAbstractBase implements DAOAbstractBase
{
    /**
     * Subclasses must set this to their wrapped DAO in their constructors; every lifecycle call
     * here is forwarded to it, and a null value fails on the first call.
     */
    protected DAOAbstractBase base;

    /**
     * Flush cache information related to this object.
     */
    public abstract void flushCache();

    /**
     * Create underlying persistent store.  If the database is missing, it is created.  If the database
     * already exists, the statement is ignored.  If any of the database elements have been removed
     * from the database, they are recreated; otherwise, they are not modified.  This includes
     * database tables, indexes, and required data records.
     *
     *@throws DAOException
     */
    public void create() throws DAOException { base.create(); }
        
    /**
     * Destroy underlying persistent store.  Remove all data from the database, and drop any associated
     * indexes and tables.  The database if it exists is destroyed; if it does not exist, the request
     * is ignored.
     *
     *@throws DAOException
     */
    public void destroy() throws DAOException { base.destroy(); }
        
    /**
     * Clear underlying persistent store.  Remove all data from the database, but do not
     * change any indexes or tables that exist.  Required data is restored as necessary.
     *
     *@throws DAOException
     */
    public void clear() throws DAOException { base.clear(); }
        
    /**
     * Return true if all of the elements of underlying persistent store exists.
     * This includes the database, all tables, and all indexes.
     *
     *@return  True if all parts of the database exist; false otherwise
     */
    public boolean exists() { return base.exists(); }

    /**
     * Return true if specified database exists.
     * 
     * @param   id  ID of database to check
     *
     *@return  True if database exists; false otherwise
     */
    public boolean exists(int id) { return base.exists(id); }

    /**
     * Close underlying persistent store.
     *
     *@throws DAOException
     */
    public void close() throws DAOException { base.close(); }
}
