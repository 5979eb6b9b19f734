package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * <p>
 * A cache for Policies.
 * <p>
 * A single static cache is shared by all instances and guarded by
 * synchronizing on it.
 * 
 */
public class CachePolicy extends CacheAbstractBase implements DAOPolicy {

	private DAOPolicy dao = null;

	/**
	 * Static, so one flag covers every instance; while false, the next timestamped find reloads
	 * from the store before answering.
	 */
	private static boolean isValid = false;

	private static DataObjectCache cache = null;

	static {
		cache = new DataObjectCache();
	}

	public CachePolicy(DAOPolicy dao) {
		this.dao = dao;
		base = dao;
	}

	/**
	 * Clears the entries and also drops the valid flag, so the next timestamped find reloads
	 * everything from the store.
	 */
	public static void resetCache() {
		synchronized (cache) {
			cache.clear();
			isValid = false;
		}
	}

	/**
	 * Like resetCache, drops the valid flag, so the next timestamped find reloads.
	 */
	public void flushCache() {
		resetCache();
	}

	// ///////////// DAOPolicy //////////////////////////////////////////

	public long findNextID() throws DAOException {
		return dao.findNextID();
	}

	public long[] findNonDeletedIDs(long sid) throws DAOException {
		return dao.findNonDeletedIDs(sid);
	}

	public long[] findIDs(String serviceType, DateRange dpc)
			throws DAOException {

		return dao.findIDs(serviceType, dpc);
	}

	public long findMaxDefaultID() throws DAOException {
		return dao.findMaxDefaultID();
	}

	public void remove(PolicyDescriptor pd, long timeStamp) throws DAOException {

		// The store write and the cache update happen under one lock, so no find sees the store
		// changed while the cache still holds the old entry.
		synchronized (cache) {
			dao.remove(pd, timeStamp);
			cache.remove(pd.getID(), timeStamp);
		}
	}

	public void store(PolicyDescriptor pd, long timeStamp) throws DAOException {

		synchronized (cache) {
			dao.store(pd, timeStamp);
			cache.put(pd.getID(), timeStamp, pd);
		}
	}

	/**
	 * Removes data objects that are completely out of a specific period of
	 * validity.
	 * 
	 * @param timeStamp
	 *            TimeStamp before which to truncate the table.
	 */
	public void truncate(Date timeStamp) throws DAOException {

		synchronized (cache) {
			dao.truncate(timeStamp);
			cache.truncate(timeStamp);
		}
	}

	public PolicyDescriptor find(long pdID, boolean deleted)
			throws DAOException {
		return dao.find(pdID, deleted);
	}

	public PolicyDescriptor find(long pdID, long timeStamp, boolean deleted)
			throws DAOException {

		// Once the cache is valid, a miss goes to the store only when the cache reports itself
		// full; otherwise a miss means the entry does not exist.
		synchronized (cache) {
			if (!isValid)
				updateCache();
			if (cache.contains(pdID, timeStamp)) {
				PolicyDescriptor pd = (PolicyDescriptor) cache.get(pdID,
						timeStamp);
				// A clone is returned so callers cannot change the cached descriptor.
				if (pd != null)
					return (PolicyDescriptor) pd.clone();
				else
					return null;
			} else if (!cache.isFull()) {
				// We dont have the Data. So return null;
				return null;
			}
		}

		return dao.find(pdID, timeStamp, deleted);
	}

	public PolicyDescriptor[] findAll() throws DAOException {

		return dao.findAll();
	}

	/**
	 * Loads all entries from the store into the cache that it does not
	 * already hold, and marks the cache valid.
	 * 
	 * @throws DAOException
	 */
	private void updateCache() throws DAOException {

		// Entries already cached are kept as they are and are not replaced by what the store
		// returns.
		PolicyDescriptor[] pds = dao.findAll();

		for (int index = 0; index < pds.length; index++) {
			if (!cache.contains(pds[index].getID(), pds[index].getTimeStamp()))
				cache.put(pds[index].getID(), pds[index].getTimeStamp(),
						pds[index]);
		}

		isValid = true;
	}

	public void storeNewDefaultPDs(long configTime) throws DAOException {
		dao.storeNewDefaultPDs(configTime);
		// Only the flag is cleared, so stored default descriptors are loaded into the cache on the
		// next timestamped find; this runs without taking the cache lock.
		isValid = false;
	}

	public void upgrade1dot0to2dot0() throws DAOException {
		this.dao.upgrade1dot0to2dot0();
	}

}
