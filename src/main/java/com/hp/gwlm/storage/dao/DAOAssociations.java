package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.utils.DBAssociations;

import java.util.Date;

/**
 * This interface defines database operations for the associations 
 * table in a DAO object.
 *
 */
public interface DAOAssociations extends DAOAbstractBase
{
    /**
	 * Store specified resource domain element.
	 *
	 *@param   rdID         Resource domain ID
	 *@param   cdID         Corresponding container descriptor ID
	 *@param   pdID         Corresponding performance descriptor ID
     *@param   wkldID       Workload ID
     *@param   timeStamp    Time stamp to use for configuration
	 *@throws	DAOException	If storing resource domain id fails
	 */
	public abstract void store(long rdID, long cdID, long pdID, long wkldID, long timeStamp)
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
     * Return most current configuration time.  All resource domain descriptors with a time
     * stamp equivalent to this value have the current configuration.  Return -1 if no
     * configuration time has ever been specified.
     * 
     *@return       Most current configuration time or -1 if no time has been configured
	 *@throws	    DAOException	If data access error occurs.
     */
    public abstract long findCurrentConfigTime()
        throws DAOException;

    /**
     * Return array of all different configuration times (including default time) in
     * database.   All entries are sorted in ascending order with respect to time.
     * Empty if no configuration time has ever been specified.
     * 
     *@return        All configuration times, empty if no configuration has been set
	 *@throws	    DAOException	If data access error occurs.
     */
    public abstract long[] findAllConfigTimes() throws DAOException;

    /**
     * Return array of all different configuration times (including default time) in
     * database for the specified workload.  All entries are sorted in ascending order with respect to time.
     * 
	 * @param   wkldID	Workload ID
     *
     * @return        All configuration times for the workload or -1 if no configuration 
     *                has not been set
	 * @throws	    DAOException	If data access error occurs.
     */
    public abstract long[] findAllConfigTimes(long wkldID)
        throws DAOException;

    /**
     * Return the newest configuration time at or before the reference date, or null if
     * there is none.
     * 
     *@param    refDate   Reference date
     *
     *@return   Adjacent configuration time
	 *@throws	DAOException	If data access error occurs
     */
    public abstract Date findAdjacentConfigTime(Date refDate) throws DAOException;

    /**
     * Return array of all workload IDs that exist in database.
     * 
     *@return       Array of workload IDs
	 *@throws	   DAOException	If data access error occurs.
     */
    public abstract long[] findAllWkldIDs() throws DAOException;

	/**
	 * Find all resource domain ids of the configuration stored at the given time.
	 *
     *@param    configTime  Configuration time
	 *@return	Array of resource domain ids.  
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract long[] findRDIDs(long configTime)
		throws DAOException; 

    /**
     * Find all resource domain ids that correspond to the specified workload and time stamp.
     *
     *@param    wkldID      Workload ID
     *@param    timeStamp   Time stamp to search
     *@return 	Array of resource domain IDs. 
     *@throws	DAOException	If data access error occurs.
     */
    public abstract long[] findRDIDs(long wkldID, long timeStamp)
        throws DAOException;

    /**
     * Find all container IDs that correspond to the specified workload and time stamp.
     *
     *@param    wkldID      Workload ID
     *@param    timeStamp   Time stamp to search
	 *@return	Array of container descriptor ids. 
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract long[] findCDIDsByWkld(long wkldID, long timeStamp) 
		throws DAOException; 

	/**
	 * Find all container descriptor ids for the specified resource domain
	 * at the specified time stamp.
	 *
     *@param    wkldID      Workload ID
	 *@param    rdID		Resource domain for which to find container descriptors
     *@param    timeStamp   Time stamp to search
	 *
	 *@return	Array of container descriptor ids.  If resource domain does not exist or is
	 *			empty, a zero length array is returned.
	 *
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract long[] findCDIDs(long wkldID, long rdID, long timeStamp) 
		throws DAOException; 

	 /**
	 *  Find all performance descriptor ids configured for workload and time stamp.
	 *
     *@param    wkldID      Workload ID
     *@param    timeStamp   Time stamp to search
	 *@return	Array of performance descriptor ids. If data store contains no performance descriptors,
	 *  a zero length array is returned.
	 *
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract long[] findPDIDs(long wkldID, long timeStamp) 
	  throws DAOException;
	
	/**
	 *  Return true if workload exists.
	 *
     *@param    wkldID      Workload ID
     *@param    timeStamp   Time stamp to search
	 *@return	boolean		True if workload exists; false otherwise.
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract boolean existsWkld(long wkldID, long timeStamp) 
	  throws DAOException;
	
	 /**
	 *  Find all resource domain, container descriptor, and performance descriptor ids.
	 *
	 *@return	Array of associations.
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract DBAssociations[] findAll() throws DAOException;

	 /**
	 *  Find all resource domain, container descriptor, and performance descriptor ids
     *  for the specified workload.
	 *
	 *@param    workloadID  Workload ID
	 *@return	Array of associations.
	 *@throws	DAOException	If data access error occurs.
	 */
	public abstract DBAssociations[] findAll(long workloadID) 
	  throws DAOException;
	}
