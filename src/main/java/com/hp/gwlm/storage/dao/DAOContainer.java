package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.ContainerDescriptor;

import java.util.Date;

/**
 *  This interface defines database operations for the container
 *  table in a DAO object.
 *
 */
public interface DAOContainer extends DAOAbstractBase
{
	/**
	 * Find next container id field in database
	 *
	 * @return	Next container ID to assign
	 * @throws	DAOException	If storage error.
	 */
	public abstract long findNextID()
		throws DAOException;

    /**
	 * Store specified container descriptor.
	 *
	 *@param		cd	Container descriptor to store
     *@param        timeStamp   Time stamp for configuration
	 *@throws		DAOException	If storing descriptor id fails.
	 */
	public abstract void store(ContainerDescriptor cd, long timeStamp)
		throws DAOException; 

    /**
     * Remove all configuration times before the specified date.
     * Delete all corresponding data.
     *
     *@param        timeStamp  Time stamp to remove
	 *@throws	    DAOException	If storing resource domain id fails
     */
    public abstract void truncate(Date timeStamp) throws DAOException;

	/**
	 * Return specific descriptor or null if one does not exist in database.
	 *
	 *@param        id          Resource domain (container) ID
     *@param        timeStamp   Configuration time stamp to search
	 *@return				    Resource domain descriptor
	 *@throws		DAOException	If data access error occurs.
	 */
	public abstract ContainerDescriptor find(long id, long timeStamp)
		throws DAOException;

	/**
	 * Returns array of all container descriptors in database.
	 *
	 *@return		Array of container descriptors. If data store has no container descriptors,
	 *		  		a zero length array is returned.
	 *@throws		DAOException	If data access error occurs.
	 */
	public abstract ContainerDescriptor[] findAll()
		throws DAOException;
}
