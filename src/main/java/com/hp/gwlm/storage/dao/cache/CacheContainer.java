package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * This class implements caching for the DAOContainer class.
 *
 */
public class CacheContainer extends CacheAbstractBase implements DAOContainer
{
    /**
     * The cache is static and shared by all instances; descriptors are keyed by container ID and
     * configuration time stamp.
     */
    private static DataObjectCache cache = new DataObjectCache();
    private static boolean isValid = false;
    private DAOContainer dao = null;

    /**
     * Create a new instance.
     *
     * @param   dao     DAO object
     */
    public CacheContainer(DAOContainer dao)
    {
        this.dao = dao;
        base = dao;
    }

    /**
     * Clear DAO cache.
     */
    public static void resetCache()
    {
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
	 * Find next container id field in database
	 *
	 * @return	Next container ID to assign
	 * @throws	DAOException	If storage error.
	 */
	public long findNextID()
		throws DAOException
    {
        return(dao.findNextID());
    }

    /**
	 * Store specified container descriptor.
	 *
	 *@param		cd          Container descriptor to store
     *@param        timeStamp   Configuration time stamp
	 *@throws		DAOException	If storing descriptor id fails.
	 */
	public void store(ContainerDescriptor cd, long timeStamp) throws DAOException
    {
		// The store is written first, so a failure leaves the cache untouched, and the same
		// descriptor object is then cached.
		synchronized (cache)
		{
            dao.store(cd, timeStamp);
			cache.put(cd.getID(), timeStamp, cd);
		}
    }

    /**
     * Remove all configuration times after and including specified date.
     * Delete all corresponding data.
     *
     *@param        timeStamp  Time stamp to remove
	 *@throws	    DAOException	If storing resource domain id fails
     */
    public void truncate(Date timeStamp) throws DAOException
    {
        // Database and cache are truncated together under one lock to keep them consistent.
        synchronized (cache)
        {
            dao.truncate(timeStamp);
            cache.truncate(timeStamp);
        }
    }

    /**
	 * Return specific descriptor or null if one does not exist in database.
	 *
	 *@param        id          Resource domain (container) ID
     *@param        timeStamp   Configuration time stamp
	 *@return				    Resource domain descriptor
	 *@throws		DAOException	If data access error occurs.
	 */
	public ContainerDescriptor find(long id, long timeStamp)
		throws DAOException
    {
        // need to lock on entire method in case the
        // cd is removed while updating cache

        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			// search for entry
			if (cache.contains(id, timeStamp))
			{
                // A cached key may map to null, and that is returned as null without a database
                // query.
                ContainerDescriptor cd = (ContainerDescriptor)cache.get(id, timeStamp);
                // A clone is returned so callers cannot change the cached descriptor.
                if (cd != null) { return((ContainerDescriptor)cd.clone()); }
                return (null);
			}

			// not found
			if (!cache.isFull())  { return (null); }
			
		}
        
        // The database fallback runs outside the lock, is reached only when the cache is full, and
        // its result is not added to the cache.
        return(dao.find(id, timeStamp));
    }


	/**
	 * Returns array of all container descriptors in database.
	 *
	 *@return		Array of container descriptors. If data store has no container descriptors,
	 *		  		a zero length array is returned.
	 *@throws		DAOException	If data access error occurs.
	 */
	public ContainerDescriptor[] findAll()
		throws DAOException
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
        // Cached entries win over freshly read rows for the same ID and time stamp.
        ContainerDescriptor objs[] = dao.findAll();

        for (int i=0; i<objs.length; i++)
        {
            if (!cache.contains(objs[i].getID(), objs[i].getTimeStamp()))
            {
                cache.put(objs[i].getID(), objs[i].getTimeStamp(), objs[i]);
            }
        }

        isValid = true;
    }
}
