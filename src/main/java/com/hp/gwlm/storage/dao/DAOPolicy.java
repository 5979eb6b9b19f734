package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;

import java.util.Date;

/**
 *  This interface defines normal database operations for policy descriptor
 *  table in a DAO object.
 *
 */
public interface DAOPolicy extends DAOAbstractBase
{
	/**
	 * Find next policy descriptor id field defined in table.
	 *
	 *@return	Next policy descriptor ID to assign
	 *@throws	DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract long findNextID()
		throws DAOException;

    /**
     * Return array of all non-deleted policy IDs that
     * match a particular configuration time
     * 
     * @param   configTime  Configuration time of interest
     * 
     * @return  Array of non-deleted policy IDs
     */
    public abstract long[] findNonDeletedIDs(long configTime)
        throws DAOException;

    /**
     * Return an array of all policy IDs having the specified name 
     * for the specified range.  If the simple name is used,
     * all objects with the matching short name are are where the
     * groups object contains the short name.
     * 
     * @param   name            Object name to find
     * @param   range           Date range of interest
     *
     * @return  Array of IDs for all policies matching name
     * @throws DAOException
     */
    public abstract long[] findIDs(String name, DateRange range)
        throws DAOException;

    /**
     * Return the maximum default policy ID used.  Exclusive use
     * is not required.  The DAO object must already exist.
     * 
     * @return      Maximum default ID used
     */
    public abstract long findMaxDefaultID() throws DAOException;

    /**
     * Delete specified policy descriptor from database.
     *
     *@param            descriptor  Policy descriptor to delete
     *@param            timeStamp   Time to begin deletion
     *@throws	        DAOException	If data access error occurs or null entry passed.
     */
    public abstract void remove(PolicyDescriptor descriptor, long timeStamp)
        throws DAOException;

	/**
	 * Store specified descriptor in table.
	 *
	 *@param        descriptor	Descriptor to store
     *@param        timeStamp   Time to store descriptor
	 *@throws		DAOException	If data access error occurs or null entry passed.
	 */
	public abstract void store(PolicyDescriptor descriptor, long timeStamp)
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
	 *@param        id   Policy id
     *@param    deleted  include deleted policies
	 *@return			 Policy descriptor or null if one does not exist
	 *
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract PolicyDescriptor find(long id, boolean deleted)
		throws DAOException;

    /**
     * Return specific descriptor or null if one does not exist in table for
     * specified configuration time.
     * 
     *@param        id   Policy id
     *@param        configTime  configuration time to find
     *@param    deleted  include deleted policies
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract PolicyDescriptor find(long id, long configTime, boolean deleted)
		throws DAOException;

	/**
	 * Returns array of all policy descriptors in table.
	 *
	 *@return		Array of policy descriptors. If table has no policy descriptors,
	 *				a zero length array is returned.
	 *
	 *@throws		DAOException	If data access error occurs or storage object corrupt.
	 */
	public abstract PolicyDescriptor[] findAll()
		throws DAOException;

    
    /**
     * Create any new default policies defined in metadata catalog. Policies are
     * configured as of the default configuration time (-1).
     * @throws DAOException
     */
    public abstract void storeNewDefaultPDs(long configTime)
        throws DAOException;
            
    /**
     * Upgrade schema from 1.0 to 2.0. Create initial default PDs.
     *
     *@throws       DAOException	If an error occurs accessing id field
     */
    public abstract void upgrade1dot0to2dot0()
        throws DAOException;
}
