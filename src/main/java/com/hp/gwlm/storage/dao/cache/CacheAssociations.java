package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBAssociations;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements caching for the DAOAssociations class.
 *
 */
public class CacheAssociations extends CacheAbstractBase implements DAOAssociations
{
    /**
     * The cache is static and shared by all instances; each entry is keyed by workload ID and time
     * stamp and holds a list of associations.
     */
    private static DataObjectCache cache = new DataObjectCache();
    private static boolean isValid = false;
    private DAOAssociations dao = null;

    /**
     * Create a new instance.
     *
     * @param   dao     DAO object
     */
    public CacheAssociations(DAOAssociations dao)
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
	 * Store specified resource domain element.
	 *
	 *@param   rdID         Resource domain ID
	 *@param   cdID         Corresponding container descriptor ID
	 *@param   pdID         Corresponding performance descriptor ID
     *@param   wkldID       Workload ID
     *@param   timeStamp    Configuration time stamp
	 *@throws   DAOException   If storing resource domain id fails
	 */
	public void store(long rdID, long cdID, long pdID, long wkldID, long timeStamp)
        throws DAOException
    {
		// The database write comes first, so if it throws the cache is left unchanged.
		synchronized (cache)
		{
			dao.store(rdID, cdID, pdID, wkldID, timeStamp);

            // assert new key/value pair
            if (!cache.contains(wkldID, timeStamp))
            {
                // An empty list is made the first time a workload and time stamp pair is seen.
                cache.put(wkldID, timeStamp, new ArrayList());
            }

            // The contains check depends on DBAssociations equality, so storing the same row twice
            // adds just one list entry.
            DBAssociations db = new DBAssociations(wkldID, rdID, cdID, pdID, timeStamp);
            List array = ((List)cache.get(wkldID, timeStamp));
            if (!array.contains(db))
            {
                array.add(db);
            }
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
        // The database and the cache are cut at the same date under one lock so they stay in line.
        synchronized (cache)
        {
            dao.truncate(timeStamp);
            cache.truncate(timeStamp);
        }
    }

    /**
     * Find configuration time for current resource domain descriptors.
     *
     *@return   Configuration time of current records
	 *@throws	    DAOException	If data access error occurs.
     */
    public long findCurrentConfigTime() throws DAOException
    {
        // The uncached queries below pass straight through to the database without taking the
        // lock.
        return(dao.findCurrentConfigTime());
    }

    /**
     * Return array of all different configuration times (including default time) in
     * database.   All entries are sorted in descending order with respect to time.
     * 
     * @return  All configuration times or -1 if no configuration has been set
	 * @throws	DAOException	If data access error occurs.
     */
    public long[] findAllConfigTimes() throws DAOException
    {
        return(dao.findAllConfigTimes());
    }

    /**
     * Return array of all different configuration times (including default time) in
     * database for the specified workload.  All entries are sorted in descending order with respect to time.
     * 
     * @param       wkldID  Workload ID
     *
     * @return      All configuration times for a workload
	 * @throws	DAOException	If data access error occurs.
     */
    public long[] findAllConfigTimes(long wkldID) throws DAOException
    {
        return(dao.findAllConfigTimes(wkldID));
    }

    /**
     * Return the configuration time that precedes or follows the reference date.  If an
     * earlier time exist, it is returned; otherwise, the next time is returned.  If no
     * previous or future time exist, the reference date is returned.
     * 
     *@param    refDate   Reference date
     *
     *@return   Adjacent configuration time
	 *@throws	DAOException	If data access error occurs
     */
    public Date findAdjacentConfigTime(Date refDate) throws DAOException
    {
        return(dao.findAdjacentConfigTime(refDate));
    }

   
    /**
     * Return array of workload IDs.
     * 
     * @return  All workload IDs defined in database
	 * @throws	   DAOException	If data access error occurs.
     */
    public long[] findAllWkldIDs() throws DAOException
    {
        return(dao.findAllWkldIDs());
    }

    /**
	 * Find all resource domain ids of the configuration stored at the given time.
	 *
	 *@param    configTime  Configuration time
	 *@return	Array of resource domain ids. 
	 *@throws	DAOException	If data access error occurs.
	 */
	public long[] findRDIDs(long configTime)
		throws DAOException 
    {
        return(dao.findRDIDs(configTime));
    }
    
    /**
	 *  Find all resource domain ids for the specific workload and time stamp.
	 *
	 *@param    wkldID      Workload ID
     *@param       timeStamp   Time stamp
	 *@return	Array of resource domain ids. 
	 *@throws	DAOException	If data access error occurs.
	 */
	public long[] findRDIDs(long wkldID, long timeStamp)
		throws DAOException 
    {
        // The lock covers loading and reading, so no store or truncate can change the list while
        // it is copied.
        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			// A hit returns one ID for each association under the pair, in insertion order, and
			// duplicates are possible when several share a resource domain.
			if (cache.contains(wkldID, timeStamp))
			{  
				long[] rdids = null;
				
				List array = (List)cache.get(wkldID, timeStamp);
				Iterator it = array.iterator();
                int i = 0;
				rdids = new long[array.size()];
				while (it.hasNext())
				{
					DBAssociations db = (DBAssociations)it.next();
					rdids[i++] = db.getRDID(); 
				}
				return (rdids);
			}
			// If the cache is not full, a miss means no rows exist, so an empty array is returned
			// without a query.
			if (!cache.isFull())
			{
				return(new long[] {});  // empty long array
			}
		}

        // only a subset is found
        return(dao.findRDIDs(wkldID, timeStamp));
    }

    /**
	 * Find all container IDs for the specified workload and time stamp.
	 *
     *@param    wkldID      Workload ID
     *@param  timeStamp   Time stamp for which container IDs are searched
	 *@return	Array of container descriptor ids. 
	 *@throws	DAOException	If data access error occurs.
	 */
	public long[] findCDIDsByWkld(long wkldID, long timeStamp) 
		throws DAOException 
    {
        // Same cache walk as findRDIDs, taking container IDs instead.
        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			if (cache.contains(wkldID, timeStamp))
			{  
				long[] cdids = null;
				
				List array = (List)cache.get(wkldID, timeStamp);
				Iterator it = array.iterator();
                int i = 0;
				cdids = new long[array.size()];
				while (it.hasNext())
				{
					DBAssociations db = (DBAssociations)it.next();
					cdids[i++] = db.getCDID(); 
				}
				return (cdids);
			}
			if (!cache.isFull())
			{
				return(new long[] {});  // empty long array
			}
		}

        // only a subset is found
        return(dao.findCDIDsByWkld(wkldID, timeStamp));
    }

	/**
	 * Find all container descriptor ids for the specified resource domain.
	 *
     *@param    wkldID      Workload ID
	 *@param		rdid		Resource domain for which to find container descriptors
     *@param  timeStamp   Time stamp for which container IDs are searched
	 *
	 *@return	Array of container descriptor ids.  If resource domain does not exist or is
	 *			empty, a zero length array is returned.
	 *
	 *@throws	DAOException	If data access error occurs.
	 */
	public long[] findCDIDs(long wkldID, long rdid, long timeStamp) 
		throws DAOException 
    {
        // Only the first association matching the resource domain is used, so the result has at
        // most one ID even when the database holds more.
        long[] cdids = null;

        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			// find first association entry
			if (cache.contains(wkldID, timeStamp))
			{
					// loop through list
				List array = (List)cache.get(wkldID, timeStamp);
				Iterator it = array.iterator();
				while (it.hasNext())
				{
					DBAssociations db = (DBAssociations)it.next();
					if (db.getRDID() == rdid) 
					{
						cdids = new long[1];
						cdids[0] = db.getCDID();
						return (cdids);
					}
				}
				
				// The pair is cached but no entry has this resource domain, so the answer is empty
				// without a query.
				return ( new long[] {});	// zero length array
			}
			if (!cache.isFull())
			{
				return ( new long[] {});	// nothing found and cache is up to date
			}
		}

        // only a subset is found
        return(dao.findCDIDs(wkldID, rdid, timeStamp));
    }

	 /**
	 *  Find all performance descriptor ids for the specified workload.
	 *
     *@param    wkldID      Workload ID
	 *@param  timeStamp   Time stamp for which container IDs are searched
	 *
	 *@return	Array of performance descriptor or a zero length array ids.
	 *@throws	DAOException	If data access error occurs.
	 */
	public long[] findPDIDs(long wkldID, long timeStamp) 
	  throws DAOException
    {
        // Same cache walk as findRDIDs, taking performance descriptor IDs instead.
        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			if (cache.contains(wkldID, timeStamp))
			{  
				long[] pdids = null;
				
				List array = (List)cache.get(wkldID, timeStamp);
				Iterator it = array.iterator();
                int i = 0;
				pdids = new long[array.size()];
				while (it.hasNext())
				{
					DBAssociations db = (DBAssociations)it.next();
					pdids[i++] = db.getPDID(); 
				}
				return (pdids);
			}
			if (!cache.isFull())
			{
				return(new long[] {});  // empty long array
			}
		}

        // only a subset is found
        return(dao.findPDIDs(wkldID, timeStamp));
    }
	/**
	 * Return true if workload exists.
	 *
     *@param    wkldID      Workload ID
	 *@param  timeStamp   Time stamp for which container IDs are searched
	 *
	 *@return	true if workload exists.
	 *@throws   DAOException	If data access error occurs.
	 */
	public boolean existsWkld(long wkldID, long timeStamp) 
	  throws DAOException
    {
        // The pair counts as present only if at least one association was cached for it.
        synchronized (cache)
		{
            // Update cache
            if (!isValid) { updateCache(); }
			
			if (cache.contains(wkldID, timeStamp)) { return (true); }
			if (!cache.isFull()) { return (false); }
				
			
		}

        // This database query is reached only when the cache is full and the pair was missing.
        return(dao.existsWkld(wkldID, timeStamp));
    }

	/**
	 * Return all resource domain, corresponding container, and performance
     * descriptor ids.
	 *
	 *@return	Array of associations
	 *@throws	DAOException	If database access problem occurs
	 */
	public DBAssociations[] findAll() throws DAOException
    {
        return dao.findAll();
    }

	/**
	 * Return all resource domain, corresponding container, and performance
     * descriptor ids for the specified workload.
	 *
	 *@param    wkldID      Workload ID
	 *
	 *@return	Array of associations
	 *@throws	DAOException	If database access problem occurs
	 */
	public DBAssociations[] findAll(long wkldID) throws DAOException
    {
        return dao.findAll(wkldID);
    }

    /**
     * Update cache information using database object.
     *
     * @throws DAOException
     */
    private void updateCache() throws DAOException
    {
        // The workload ID comes from getID, and rows are grouped into one list per workload and
        // time stamp pair.
        DBAssociations objs[] = dao.findAll();

        for (int i=0; i<objs.length; i++)
        {
            long wkldID = objs[i].getID();
            long tstamp = objs[i].getTimeStamp();

            if (!cache.contains(wkldID, tstamp))
            {
                cache.put(wkldID, tstamp, new ArrayList());
            }
            
            List array = (List)cache.get(wkldID, tstamp);
            if (!array.contains(objs[i]))
            {
                array.add(objs[i]);
            }

        }

        // Set only after a complete load; an exception leaves the flag false so the next call
        // retries.
        isValid = true;
    }
}
