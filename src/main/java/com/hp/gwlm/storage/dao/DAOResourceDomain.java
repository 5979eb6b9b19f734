package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.utils.DBResourceDomain;

import java.util.Date;

/**
 * This interface defines normal database operations for resource domain
 * table in a DAO object.
 *
 */
public interface DAOResourceDomain extends DAOAbstractBase
{
	/**
	 * Find next resource ID in storage object.
	 *
	 *@return	Next id field to assign
	 *
	 *@throws	DAOException	If an error occurs accessing id field
	 */
	public abstract long findNextID()
		throws DAOException;

    /**
     * Delete specified descriptor and all descendent objects from database.
     *
     *@param  descriptor  Resource domain to delete
     *@param  configTime  Time to delete domain
	 *@throws	DAOException	If storing resource domain id fails
     */
    public abstract void remove(ResourceDomainDescriptor descriptor, long configTime)
        throws DAOException;

    /**
	 * Store specified descriptor and corresponding containers.
	 *
	 *@param  descriptor	Resource domain to check
     *@param  configTime  Configuration time for which to store
	 *@throws	DAOException	If storing resource domain id fails
	 */
	public abstract void store(ResourceDomainDescriptor descriptor, long configTime)
		throws DAOException;

    /**
     * Remove all configuration times before the specified date.
     * Delete all corresponding data.
     *
     *@param        timeStamp  Time stamp to remove
	 *@throws	    DAOException	If deleting resource domain fails
     */
    public abstract void truncate(Date timeStamp) throws DAOException;

	/**
	 * Return specific descriptor and all corresponding containers.  If
     * descriptor does not exist in storage object, null is returned.
     * If deleted is false, null is returned for descriptors whose deletion
     * time is set to a time at/before the specified configuration time.
	 *
	 *@param  rdID          Resource domain ID to find
     *@param  configTime    Configuration time
     *@param  deleted       Include deleted resource domains
	 *@return			    Resource domain descriptor
	 *
	 *@throws	DAOException	If database access problem occurs
	 */
	public abstract ResourceDomainDescriptor find(long rdID, long configTime, boolean deleted)
		throws DAOException;

	/**
	 * Returns array of all resource domain descriptors in storage object (including
     * deleted configurations).
	 *
	 *@return   Array of resource domain descriptors.
	 *
	 *@throws	DAOException	If data access error occurs or null entry passed.
	 */
	public abstract DBResourceDomain[] findAll()
		throws DAOException;

	/**
	 * Returns array of all deployed resource domain descriptors in storage object at the 
     * specified configuration time.
	 *
	 *@param    configTime  Configuration time
	 *@return   Array of all deployed resource domains at the specified configuration time.
	 *@throws	DAOException	If data access error occurs or null entry passed.
	 */
	public abstract DBResourceDomain[] findAllDeployed(long configTime)
		throws DAOException;

    /**
     * Upgrade schema from 1.0 to 2.0.  Add defined default policy.
     *
     *@throws        DAOException	If an error occurs accessing id field
     */
    public abstract void upgrade1dot0to2dot0()
        throws DAOException;
            
}
