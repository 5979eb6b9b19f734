/*
 * Stores serialized SampleTransports in table data_sample, keyed by workload, SRD, container and
 * policy ids plus start and end times in epoch milliseconds. Samples are read back by workload,
 * optionally narrowed to one SRD, over a date range. store runs a delete and then an insert. With
 * a transaction both steps run on one connection; without one, each step commits on its own.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.Date;
import java.util.List;

/**
 * Purpose: Aggregated samples in table data_sample, found by workload id and SRD id. A sample
 * replaces the stored ones of the same workload, SRD, container and policy whose periods overlap
 * its own.
 */
class PgsqlDataSample extends PgsqlBase implements DAODataSample {

    PgsqlDataSample(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "data_sample" });
    }

    public void store(SampleTransport data) throws DAOException {
        Long wk = new Long(data.getWkldID()), rd = new Long(data.getRDID());
        Long cd = new Long(data.getCDID()), pd = new Long(data.getPDID());
        Long start = new Long(data.getRange().getStartDate().getTime());
        Long end = new Long(data.getRange().getStopDate().getTime());
        // A stored period is deleted when its start is before the new end and its end is after the
        // new start, so periods that only touch survive. For example, a new sample 100-200 removes
        // 150-250 but keeps 200-300. The array passes end before start to match the order of the
        // placeholders.
        update("delete from data_sample where wkld_id = ? and rd_id = ? and cd_id = ?"
               + " and pd_id = ? and start_time < ? and end_time > ?",
               new Object[] { wk, rd, cd, pd, end, start });
        update("insert into data_sample (wkld_id, rd_id, cd_id, pd_id, start_time, end_time, data)"
               + " values (?, ?, ?, ?, ?, ?, ?)",
               new Object[] { wk, rd, cd, pd, start, end, toBytes(data) });
    }

    public void truncate(Date date) throws DAOException {
        // Only samples that ended before the date are removed. A sample that began earlier but
        // ends at or after the date stays.
        update("delete from data_sample where end_time < ?", args(new Long(date.getTime())));
    }

    public SampleTransport[] find(long wkldID, DateRange range) throws DAOException {
        // This overlap test is inclusive, so a sample ending exactly at the range start, or
        // starting exactly at its end, is returned. That differs from the strict test that store
        // uses.
        return SampleTransport.toArray(objects(
            "select data from data_sample where wkld_id = ? and end_time >= ? and start_time <= ?"
            + " order by start_time",
            args(new Long(wkldID), new Long(range.getStartDate().getTime()),
                 new Long(range.getStopDate().getTime()))));
    }

    public SampleTransport[] find(long wkldID, long rdID, DateRange range) throws DAOException {
        return SampleTransport.toArray(objects(
            "select data from data_sample where wkld_id = ? and rd_id = ? and end_time >= ?"
            + " and start_time <= ? order by start_time",
            new Object[] { new Long(wkldID), new Long(rdID),
                           new Long(range.getStartDate().getTime()),
                           new Long(range.getStopDate().getTime()) }));
    }

    public Date getLastSampleEnd(long wkldID, long rdID, Date start, Date end)
        throws DAOException
    {
        // between is inclusive at both ends. When no row matches, max returns null, and the method
        // then returns null instead of a Date.
        Object last = single("select max(end_time) from data_sample where wkld_id = ? and rd_id = ?"
                             + " and end_time between ? and ?",
                             new Object[] { new Long(wkldID), new Long(rdID),
                                            new Long(start.getTime()), new Long(end.getTime()) });
        return (last == null) ? null : new Date(((Number) last).longValue());
    }
}
