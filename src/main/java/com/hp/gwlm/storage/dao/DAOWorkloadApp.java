package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.utils.DBWorkloadApps;

import java.util.Date;

/**
 * This interface defines database operations for the workload application
 * table in a DAO object.
 *
 */
public interface DAOWorkloadApp extends DAOAbstractBase
{
    /**
     * Store specified application object.
     *
     * @param   wkldID   ID to use for non-user or configured application
     * @param   app     Application descriptor
     * @param   stamp   Configuration time to configure
     *
     * @throws DAOException
     */
    public abstract void store(long wkldID, Application[] app, long stamp)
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
     * Find all applications for selected workload.
     *
     * @param   wkldID      Workload ID to find
     *
     * @return      All applications (from current configuration) or
     *              empty array is none are found.
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract Application[] find(long wkldID)
        throws DAOException;

    /**
     * Find all applications for selected workload.
     *
     * @param   wkldID      Workload ID
     * @param   timestamp   Time stamp
     *
     * @return      All applications or empty array is none are found.
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract Application[] find(long wkldID, long timestamp)
        throws DAOException;

    /**
     * Find all workloads and application associations in database.
     *
     * @return       All workloads and associated applications
     *
     * @throws		DAOException	If data access error occurs or storage object corrupt.
     */
    public abstract DBWorkloadApps[] findAll()
        throws DAOException;
}
