package com.hp.gwlm.storage.dao.cache;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.utils.DBResourceDomain;
import com.hp.gwlm.storage.utils.DataObjectCache;

import java.util.Date;

/**
 * 
 * A cache for resource domain descriptors. A single static cache is shared by
 * all instances and guarded by synchronizing on it.
 * 
 */
public class CacheResourceDomain extends CacheAbstractBase implements
		DAOResourceDomain {

	private DAOResourceDomain dao = null;

	private static DataObjectCache cache = null;

	/**
	 * Static, so one flag covers every instance; while false, the next timestamped find reloads
	 * from the store.
	 */
	private static boolean isValid = false;

	static {
		cache = new DataObjectCache();
	}

	public CacheResourceDomain(DAOResourceDomain dao) {
		this.dao = dao;
		base = dao;
	}

	/**
	 * Clears the entries and also drops the valid flag, so the next find reloads, as flushCache
	 * does.
	 */
	public static void resetCache() {
		synchronized (cache) {
			cache.clear();
			isValid = false;
		}
	}

	public void flushCache() {
		resetCache();
	}

	public long findNextID() throws DAOException {

		return dao.findNextID();
	}

	// /////////// DAOResourceDomain ////////////////////////

	public void remove(ResourceDomainDescriptor rdd, long timeStamp)
			throws DAOException {

		synchronized (cache) {
			dao.remove(rdd, timeStamp);
			cache.remove(rdd.getID(), timeStamp);
		}

	}

	public void store(ResourceDomainDescriptor rdd, long timeStamp)
			throws DAOException {

		synchronized (cache) {
			dao.store(rdd, timeStamp);

			// Cache the rdd, then detach _ALL_ containers from it
			cache.put(rdd.getID(), timeStamp, new DBResourceDomain(timeStamp,
					rdd));
			ContainerDescriptor[] cds = rdd.getContainerDescriptors();
			// Every container attached to the caller's descriptor is detached, so after store
			// returns the caller holds a descriptor without containers.
			for (int index = 0; index < cds.length; index++) {
				rdd.detachContainer(cds[index]);
			}
		}
	}

	public void truncate(Date timeStamp) throws DAOException {
		synchronized (cache) {
			dao.truncate(timeStamp);
			cache.truncate(timeStamp);
		}
	}

	public ResourceDomainDescriptor find(long rdid, long timeStamp,
			boolean deleted) throws DAOException {

		synchronized (cache) {

			if (!isValid)
				updateCache();

			// A miss goes to the store only when the cache reports itself full; otherwise it means
			// no such domain, and null is returned.
			if (cache.contains(rdid, timeStamp)) {
				DBResourceDomain dbRDD = (DBResourceDomain) cache.get(rdid,
						timeStamp);
				// The wrapper is assumed to be present for any key that is contained; only its
				// descriptor is checked for null.
				ResourceDomainDescriptor rdd = dbRDD.getRDD();
				if (rdd != null)
					return (ResourceDomainDescriptor) rdd.clone();
				else
					return null;
			} else if (!cache.isFull()) {
				// We dont have the Data. So return null;
				return null;
			}

		}

		// Cache is full but does not contain the required resource domain,
		// so read it from the store.
		return dao.find(rdid, timeStamp, deleted);
	}

	public DBResourceDomain[] findAll() throws DAOException {
		return dao.findAll();
	}

	public DBResourceDomain[] findAllDeployed(long date) throws DAOException {
		return dao.findAllDeployed(date);
	}
	
	/**
	 * Fills in only the keys that are not yet cached, then marks the cache valid.
	 */
	private void updateCache() throws DAOException {

		DBResourceDomain rdds[] = dao.findAll();
		for (int index = 0; index < rdds.length; index++) {
			if (!cache.contains(rdds[index].getID(), rdds[index].getTimeStamp()))
				cache.put(rdds[index].getID(), rdds[index].getTimeStamp(),
						rdds[index]);
		}

		isValid = true;
	}

	public void upgrade1dot0to2dot0() throws DAOException {
		this.dao.upgrade1dot0to2dot0();
	}

}
