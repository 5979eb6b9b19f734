package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * 
 * A cache for Workloads. A single static cache is shared by all instances
 * and guarded by synchronizing on it.
 * 
 */
public class CacheWorkload extends CacheAbstractBase implements DAOWorkload {

	private DAOWorkload dao = null;
	
	/**
	 * Static, so one flag covers every instance; while false, the next timestamped find reloads
	 * from the store.
	 */
	private static boolean isValid = false;
	
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}
	
	public CacheWorkload(DAOWorkload dao) {
		this.dao = dao;
		base=dao;
	}
	
	/**
	 * Clears the entries and also drops the valid flag, as flushCache does.
	 */
	public static void resetCache() {
		synchronized (cache) {
			cache.clear();
			isValid=false;
		}
	}
	
	public void flushCache() {
		resetCache();
	}

	public long findNextID() throws DAOException {
		return dao.findNextID();
	}
	
	public long[] findNonDeletedIDs(long sid) throws DAOException {
		return dao.findNonDeletedIDs(sid);
	}
	
	public long[] findIDs(String serviceType, DateRange dpc) throws DAOException {
		return dao.findIDs(serviceType, dpc);
	}
	
	public void remove(Workload w, long timeStamp) throws DAOException {
		// The store removal and the cache removal are done under one lock so that finds see both
		// or neither.
		synchronized(cache) {
			dao.remove(w, timeStamp);
			cache.remove(w.getID(), timeStamp);
		}
		
	}

	public void store(Workload w, long timeStamp) throws DAOException {
		synchronized(cache) {
			dao.store(w, timeStamp);
			cache.put(w.getID(), timeStamp, w);
		}
	}
	
	/**
	 * Removes data objects that are completely out of a specific period of
	 * validity.
	 * @param timeStamp TimeStamp before which to truncate the table.
	 */
	public void truncate(Date timeStamp) throws DAOException {
		
		synchronized(cache) {
			dao.truncate(timeStamp);
			cache.truncate(timeStamp);
		}
	}

	/**
	 * Bypasses the cache; only the timestamped lookup reads cached entries.
	 */
	public Workload find(long wid, boolean includeDeleted) throws DAOException {
		return dao.find(wid,includeDeleted);
	}
	public Workload find(long wid, long timeStamp, boolean includeDeleted) 
			throws DAOException {
		synchronized(cache) {
			if(!isValid)
				updateCache();
			// A miss goes to the store only when the cache reports itself full; otherwise it is
			// taken to mean the workload does not exist.
			if(cache.contains(wid,timeStamp)) {
						Workload w = (Workload)cache.get(wid, timeStamp);
						// A clone is returned so callers cannot change the cached workload.
						if(w!=null)
							return (Workload)w.clone();
						else
							return null;
			} else if(!cache.isFull()) {
						// We dont have the Data. So return null;
						return null;
			}
		}
		
		return dao.find(wid,timeStamp,includeDeleted);
	}

	public Workload[] findAll() throws DAOException {
		return dao.findAll();
	}

	// /////////// Private Methods ////////////////////////////////////////
	// ------------------------------------------------------------------

	/**
	 * Loads all entries from the store into the cache that it does not
	 * already hold, and marks the cache valid.
	 * 
	 * @throws DAOException
	 */
	private void updateCache() throws DAOException {

		// Entries already cached are kept and are not replaced by the copy from the store.
		Workload[] ws1 = dao.findAll();

		for (int index = 0; index < ws1.length; index++) {
			if(!cache.contains(ws1[index].getID(),ws1[index].getTimeStamp()))
				cache.put(ws1[index].getID(),ws1[index].getTimeStamp(),
						  ws1[index]);
		}/* for */

		isValid = true;
	}
	
	public void upgrade1dot0to2dot0() throws DAOException {
		this.dao.upgrade1dot0to2dot0();
	}

	public void update(Workload workload, long timeStamp) throws DAOException {
		
		synchronized(cache) {
			dao.update(workload,timeStamp);
		    // As in store, this put is made while holding the cache lock, so it is ordered with
		    // concurrent finds.
		    cache.put(workload.getID(), timeStamp, workload);
		}
		
	}
	
	
}
