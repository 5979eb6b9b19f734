package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.Date;

/**
 * This interface defines database operations to be performed on data samples.
 *
 */
public interface DAODataSample extends DAOAbstractBase
{
    /**
     * Store array of samples in database.  Any conflicting samples that may exist in database
     * for the same (or overlapping) time periods are replaced.
     *
     * @param    data        Data samples to store
     *
     * @throws   DAOException    If query error
     */
    public abstract void store(SampleTransport data) throws DAOException;

    /**
     * Remove all samples that ended before the specified date.
     *
     * @param   date    Samples that ended before this date are deleted
     *
     * @throws  DAOException    If query error
     */
    public abstract void truncate(Date date) throws DAOException;

    /**
     * Find all data samples for specified container that occurs during selected range.
     *
     * @param    id        Workload id
     * @param    range	   Date range
     *
     * @return    Samples for this container within specified period
     * @throws   DAOException    If query error
     */
    public abstract SampleTransport[] find(long id, DateRange range)
        throws DAOException;
        
    /**
     * Find all data samples for specified container and time that occurs during selected range.
     *
     * @param    id			Workload id
     * @param    rdID		Resource domain id
     * @param    range		Date range
     *
     * @return    Samples for this container within specified period
     * @throws   DAOException    If query error
     */
    public abstract SampleTransport[] find(long id, long rdID, DateRange range)
        throws DAOException;
        
    /**
     * Return the end time of the last sample for the specified container.
     *
     * @param    id        Workload id
     * @param    rdID      Resource domain id
     * @param    start     Start of period to search
     * @param    end       End of period to search
     *
     * @return    Time of last sample
     * @throws  DAOException    If query error
     */
    public abstract Date getLastSampleEnd(long id, long rdID, Date start, Date end)
        throws DAOException;
}
