package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.Workload;

import java.util.Date;

/**
 * This interface defines normal database operations
 * on workload table in a DAO object.
 *
 */
public interface DAOWorkload extends DAOAbstractBase
{
 	/**
	 * Find next workload id field in table
	 *
	 *@return     Next workload ID to assign
	 *@throws	    DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract long findNextID()
		throws DAOException;

    /**
     * Return array of all non-deleted workload IDs that
     * match a particular configuration time
     * 
     * @param   configTime  Configuration time of interest
     * 
     * @return  Array of non-deleted workload IDs
     */
    public abstract long[] findNonDeletedIDs(long configTime)
        throws DAOException;

    /**
     * Return an array of all workload IDs having the specified name for the
     * specified configuration time.  If the simple name is used, all objects with
     * the matching short name are are where the groups object contains the short
     * name.
     * 
     * @param   name            Object name to find
     * @param   configTime      Configuration time of interest
     *
     * @return  Array of IDs for all workloads matching name
     * @throws DAOException
     */
    public abstract long[] findIDs(String name, DateRange configTime)
        throws DAOException;

	/**
	 * Delete specified descriptor from table.
	 *
	 *@param        descriptor	Descriptor to delete
     *@param        timeStamp   Time to delete
	 *@throws	    DAOException	If data access error occurs or null entry passed.
     * @deprecated  Replaced by update
	 */
	public abstract void remove(Workload descriptor, long timeStamp)
		throws DAOException;

	/**
	 * Store specified entry in table.
	 *
	 *@param        entry		    Object to store
     *@param        configTime      Configuration date for object
	 *@throws		DAOException	If data access error occurs or null entry passed.
	 */
	public abstract void store(Workload entry, long configTime)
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
	 * Return specific descriptor or null if one does not exist in table.
	 *
     * @param   id              Workload ID
     * @param   includeDeleted  True to permit deleted workloads to be returned
	 *@return			        Workload descriptor or null if one does not exist
	 *
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract Workload find(long id, boolean includeDeleted)
		throws DAOException;

    /**
     * Return specific descriptor or null if one does not exist in table for the
     * specified configuration time.
     * 
     * @param   id              Workload ID
     * @param   configTime      Configuration time of interest
     * @param   includeDeleted  True to permit deleted workloads to be returned
     *
	 *@return			         Workload descriptor or null if one does not exist
	 *
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract Workload find(long id, long configTime, boolean includeDeleted)
		throws DAOException;

	/**
	 * Returns array of all WLM workload descriptor in table.
	 *
	 *@return		Array of workload descriptors. If table has no workload descriptors,
	 *				a zero length array is returned.
	 *
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract Workload[] findAll()
		throws DAOException;

    /**
     * Upgrade schema from 1.0 to 2.0.  Fill new duration fields.
     *
     *@throws       DAOException	If an error occurs accessing id field
     */
    public abstract void upgrade1dot0to2dot0()
        throws DAOException;

	/**
	 * Update specified entry in table.  Set state for the specified configuration
     * time.  This should be done only in the case where a new configuration
     * is being saved.  Otherwise, the configuration is read-only to ensure
     * that all data from the period corresponds to the specified description.
     * <em>This should also be done only for objects whose start time corresponds to
     * the specified date.</em>
     * 
	 *@param        entry           Object to update
     *@param        configTime      Time stamp to update
	 *
	 *@throws		DAOException	If data access error occurs or null entry passed.
	 */
	public abstract void update(Workload entry, long configTime)
		throws DAOException;

}
