package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.storage.dao.DAOException;

import java.util.Date;
import java.util.List;

/**
 * Purpose: Shared queries of the tables that keep one row per object and configuration time, with
 * a deletion time stamped by remove (workload, policy, resource_domain). Ids come from a sequence,
 * so an id handed out is never handed out again. An object counts as deleted at time T when its
 * deletion time is at or before T.
 */
abstract class PgsqlVersioned extends PgsqlBase {

    private final String table;
    private final String idCol;
    private final String sequence;

    PgsqlVersioned(PgsqlFactory factory, PgsqlTransaction tran, String table, String idCol,
                   String sequence)
    {
        super(factory, tran, new String[] { table });
        this.table = table;
        this.idCol = idCol;
        this.sequence = sequence;
    }

    /** Gives the object read from a row the configuration time of that row. */
    abstract Object stamp(Object obj, long configTime);

    public long findNextID() throws DAOException {
        // The sequence name is pasted into the SQL; it only ever comes from the subclass
        // constructor.
        return ((Number) single("select nextval('" + sequence + "')", null)).longValue();
    }

    public long[] findNonDeletedIDs(long configTime) throws DAOException {
        // configTime is bound twice: once to pick the rows of that time, once for the deletion
        // test.
        return ids("select distinct " + idCol + " from " + table + " where config_time = ?"
                   + " and (deleted_time is null or deleted_time > ?) order by 1",
                   args(new Long(configTime), new Long(configTime)));
    }

    /** Ids of the objects of that name in the configurations in effect during the range. */
    public long[] findIDs(String name, DateRange range) throws DAOException {
        Long start = new Long(range.getStartDate().getTime());
        // The lower bound is the newest configuration at or before the range start, the one in
        // effect when the range begins; with none, the start itself. With configurations at 100,
        // 200 and 300 and the range 150 to 250, rows at 100 and 200 count. The subquery looks at
        // all names.
        return ids("select distinct " + idCol + " from " + table + " where name = ? and config_time"
                   + " between coalesce((select max(config_time) from " + table
                   + " where config_time <= ?), ?) and ? order by 1",
                   new Object[] { name, start, start,
                                  new Long(range.getStopDate().getTime()) });
    }

    void remove(long id, long time) throws DAOException {
        // Every row of the id is stamped, but only the ones not yet deleted, so a second remove
        // keeps the first deletion time.
        update("update " + table + " set deleted_time = ? where " + idCol + " = ?"
               + " and deleted_time is null", args(new Long(time), new Long(id)));
    }

    /** Rows older than the date go; the default policies' rows (time -1) stay. */
    public void truncate(Date timeStamp) throws DAOException {
        // Strictly older rows go; the -1 rows are kept by the second test.
        update("delete from " + table + " where config_time < ? and config_time <> -1",
               args(new Long(timeStamp.getTime())));
    }

    /** The newest row of the object; null if it is deleted and deleted ones are not wanted. */
    Object findNewest(long id, boolean deleted) throws DAOException {
        // Only the newest row is read; its deletion state decides alone.
        List rows = query("select data, config_time, deleted_time from " + table + " where "
                          + idCol + " = ? order by config_time desc limit 1", args(new Long(id)));
        if (rows.isEmpty())
            return null;
        Object[] row = (Object[]) rows.get(0);
        // Any deletion time at all hides the object here, whether it is past or future.
        if (row[2] != null && !deleted)
            return null;
        return stamp(fromBytes(row[0]), ((Number) row[1]).longValue());
    }

    /** The row of the object at that configuration time. */
    Object findAt(long id, long configTime, boolean deleted) throws DAOException {
        // When deleted ones are excluded, a third placeholder is added, so the argument list must
        // grow with it.
        List rows = query("select data from " + table + " where " + idCol + " = ? and config_time = ?"
                          + (deleted ? "" : " and (deleted_time is null or deleted_time > ?)"),
                          deleted ? args(new Long(id), new Long(configTime))
                          : args(new Long(id), new Long(configTime), new Long(configTime)));
        // Stamped with the asked time, which equals the row's config_time.
        return rows.isEmpty() ? null
            : stamp(fromBytes(((Object[]) rows.get(0))[0]), configTime);
    }

    /** Every row, each stamped with its configuration time. */
    List findAllStamped() throws DAOException {
        // The list from query is reused, each row replaced in place by its stamped object, ordered
        // by time and then id.
        List rows = query("select data, config_time from " + table
                          + " order by config_time, " + idCol, null);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            rows.set(i, stamp(fromBytes(row[0]), ((Number) row[1]).longValue()));
        }
        return rows;
    }
}
