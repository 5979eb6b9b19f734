package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.utils.DBWorkloadUsers;

import java.util.Date;

/**
 * This interface defines database operations for the workload user
 * table in a DAO object.
 *
 */
public interface DAOWorkloadUser extends DAOAbstractBase
{
    /**
     * Store specified user object.
     *
     * @param   wkldID   ID to use for non-user or configured user
     * @param   users   Array of users
     * @param   stamp   Configuration time to configure
     *
     * @throws DAOException
     */
    public abstract void store(long wkldID, String[] users, long stamp)
        throws DAOException;

    /**
     * Remove all configuration times before the specified date.
     * Delete all corresponding data.
     *
     *@param        timestamp Time stamp to remove
	 *@throws	    DAOException	If storing resource domain id fails
     */
    public abstract void truncate(Date timestamp) throws DAOException;

    /**
     * Find all users for a selected workload.
     *
     * @param   wkldID   WorkloadID to find
     *
     * @return      All users (from current configuration) or
     *              empty array if none are found.
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract String[] find(long wkldID)
        throws DAOException;

    /**
     * Find all users for a selected workload and time stamp.
     *
     * @param   wkldID   WorkloadID to find
     * @param   timestamp Time stamp
     *
     * @return      All users or empty array if none are found.
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract String[] find(long wkldID, long timestamp)
        throws DAOException;

    /**
     * Return all workload users based on ID/name association in all workload.
     *
     * @return       All workload users found
     *
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract DBWorkloadUsers[] findAll()
        throws DAOException;
}
