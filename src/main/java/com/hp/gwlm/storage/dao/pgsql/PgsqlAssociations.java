/*
 * Answers which workload, SRD, container and policy ids, and which configuration times, exist in
 * the association rows, and adds and truncates those rows. Every method is one parameterized
 * statement run through PgsqlBase. A DAO made with a transaction therefore works on that
 * transaction's connection. Times are stored and compared as epoch milliseconds, the same unit
 * that Date.getTime returns.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBAssociations;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Purpose: The links of a configuration snapshot in table associations: one row per workload,
 * SRD, container and policy at a configuration time, -1 standing for "none". The times of the
 * rows are the times of the stored configurations.
 */
class PgsqlAssociations extends PgsqlBase implements DAOAssociations {

    PgsqlAssociations(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "associations" });
    }

    /**
     * The parameters come in the order rd, cd, pd, wkld, but the array follows the column order
     * wkld, rd, cd, pd, time. Keep the column list and the array aligned when either changes.
     */
    public void store(long rdID, long cdID, long pdID, long wkldID, long timeStamp)
        throws DAOException
    {
        update("insert into associations (wkld_id, rd_id, cd_id, pd_id, config_time)"
               + " values (?, ?, ?, ?, ?)",
               new Object[] { new Long(wkldID), new Long(rdID), new Long(cdID), new Long(pdID),
                              new Long(timeStamp) });
    }

    /**
     * The comparison is strict, so rows older than timeStamp go and a snapshot stored at exactly
     * that time stays. For example, truncating at 1000 keeps a snapshot with config_time 1000.
     */
    public void truncate(Date timeStamp) throws DAOException {
        update("delete from associations where config_time < ?",
               args(new Long(timeStamp.getTime())));
    }

    public long findCurrentConfigTime() throws DAOException {
        // When the table is empty, max returns null and coalesce turns it into -1. Callers
        // therefore get -1 instead of a null that longValue could not be called on.
        return ((Number) single("select coalesce(max(config_time), -1) from associations", null))
            .longValue();
    }

    public long[] findAllConfigTimes() throws DAOException {
        // Each time appears once, in ascending order. An empty table gives an empty array.
        return ids("select distinct config_time from associations order by 1", null);
    }

    public long[] findAllConfigTimes(long wkldID) throws DAOException {
        return ids("select distinct config_time from associations where wkld_id = ? order by 1",
                   args(new Long(wkldID)));
    }

    public Date findAdjacentConfigTime(Date refDate) throws DAOException {
        // max over no rows still returns one row holding null, and single passes that null
        // through, so a refDate before every snapshot gives null. For example, with snapshots at
        // 100 and 200, refDate 150 gives 100.
        Object time = single("select max(config_time) from associations where config_time <= ?",
                             args(new Long(refDate.getTime())));
        return (time == null) ? null : new Date(((Number) time).longValue());
    }

    public long[] findAllWkldIDs() throws DAOException {
        // The test wkld_id >= 0 leaves out the -1 rows that link no workload.
        return ids("select distinct wkld_id from associations where wkld_id >= 0 order by 1", null);
    }

    public long[] findRDIDs(long configTime) throws DAOException {
        return ids("select distinct rd_id from associations where config_time = ? order by 1",
                   args(new Long(configTime)));
    }

    public long[] findRDIDs(long wkldID, long timeStamp) throws DAOException {
        // There is no distinct and no order by here, so the array holds one id per matching row.
        // Duplicates are kept and the order is whatever the database returns. findCDIDsByWkld and
        // findPDIDs work the same way.
        return ids("select rd_id from associations where wkld_id = ? and config_time = ?",
                   args(new Long(wkldID), new Long(timeStamp)));
    }

    public long[] findCDIDsByWkld(long wkldID, long timeStamp) throws DAOException {
        return ids("select cd_id from associations where wkld_id = ? and config_time = ?",
                   args(new Long(wkldID), new Long(timeStamp)));
    }

    public long[] findCDIDs(long wkldID, long rdID, long timeStamp) throws DAOException {
        // limit 1 keeps the result to at most one id, and the array is empty when no row matches.
        return ids("select cd_id from associations where wkld_id = ? and rd_id = ?"
                   + " and config_time = ? limit 1",
                   args(new Long(wkldID), new Long(rdID), new Long(timeStamp)));
    }

    public long[] findPDIDs(long wkldID, long timeStamp) throws DAOException {
        return ids("select pd_id from associations where wkld_id = ? and config_time = ?",
                   args(new Long(wkldID), new Long(timeStamp)));
    }

    public boolean existsWkld(long wkldID, long timeStamp) throws DAOException {
        // select 1 only yields a row when some row matches, so a non-null result means the
        // workload is in that snapshot.
        return single("select 1 from associations where wkld_id = ? and config_time = ? limit 1",
                      args(new Long(wkldID), new Long(timeStamp))) != null;
    }

    public DBAssociations[] findAll() throws DAOException {
        // An empty where clause lists every row, ordered by time.
        return rows("", null);
    }

    public DBAssociations[] findAll(long workloadID) throws DAOException {
        return rows(" where wkld_id = ?", args(new Long(workloadID)));
    }

    /**
     * The where text is pasted into the SQL as it is and must start with a space. Only the values
     * are passed as parameters.
     */
    private DBAssociations[] rows(String where, Object[] args) throws DAOException {
        List rows = query("select wkld_id, rd_id, cd_id, pd_id, config_time from associations"
                          + where + " order by config_time", args);
        List assocs = new ArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = (Object[]) rows.get(i);
            assocs.add(new DBAssociations(((Number) r[0]).longValue(), ((Number) r[1]).longValue(),
                                          ((Number) r[2]).longValue(), ((Number) r[3]).longValue(),
                                          ((Number) r[4]).longValue()));
        }
        return DBAssociations.toArray(assocs);
    }
}
