package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.utils.DBWorkloadUsers;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * 
 * A cache for Users associated to a workload. A single static cache is shared
 * by all instances and guarded by synchronizing on it.
 * 
 */
public class CacheWorkloadUser extends CacheAbstractBase implements DAOWorkloadUser {

	private DAOWorkloadUser dao = null;
	
	/**
	 * Static, so one flag covers every instance; while false, the next timestamped find reloads
	 * from the store.
	 */
	private static boolean isValid = false;
	
	private static DataObjectCache cache = null;
	
	static {
		cache = new DataObjectCache();
	}
	
	public CacheWorkloadUser(DAOWorkloadUser dao) {
		this.dao = dao;
		base=dao;
	}
	
	/**
	 * Also drops the valid flag so the next find reloads, as flushCache does.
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

	// ////////// DAOWorkloadUser //////////////////////
	
	public void store(long wid, String[] users, long timeStamp) 
			throws DAOException {
		synchronized(cache) {
			
			// The cache entry is built before the store write; if the write throws, nothing is put
			// into the cache.
			DBWorkloadUsers dbUsers = new DBWorkloadUsers(wid,timeStamp);
			dbUsers.addUsers(users);
			
			dao.store(wid, users, timeStamp);
			
			cache.put(wid, timeStamp, dbUsers);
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

	public String[] find(long wid) throws DAOException {
		
		return dao.find(wid);
	}

	public String[] find(long wid, long timeStamp) 
			throws DAOException {
		
		synchronized(cache) {
			if(!isValid)
				updateCache();
			// A miss goes to the store only when the cache reports itself full; otherwise it
			// yields an empty array, not null.
			if(cache.contains(wid,timeStamp)) {
						DBWorkloadUsers dbUsers = (DBWorkloadUsers)cache.get(wid,
																	  timeStamp);
						// The cached holder's array is returned without cloning.
						return dbUsers.getUsers();
			} else if(!cache.isFull()) {
						// We dont have the Data. So return an empty array.
						return new String[0];
			}
		}
		
		return dao.find(wid,timeStamp);

	}

	public DBWorkloadUsers[] findAll() throws DAOException {
		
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

		// Fills in only the keys that are not yet cached, then marks the cache valid.
		DBWorkloadUsers[] dbUsers = dao.findAll();

		for (int index = 0; index < dbUsers.length; index++) {
			if(!cache.contains(dbUsers[index].getID(),dbUsers[index].getTimeStamp())) {
					cache.put(dbUsers[index].getID(),dbUsers[index].getTimeStamp(),
							dbUsers[index]);
			} 
		}/* for */

		isValid = true;
	}

	
}
