/*
 * Keeps one row per application, keyed by workload id, configuration time and seq, with the
 * application serialized in data. Both find methods read back ordered by seq, so the array returns
 * in stored order. findAll folds every row into one DBWorkloadApps per workload and time.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.utils.DBWorkloadApps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Purpose: The applications of a workload at a configuration time, in table workload_app.
 */
class PgsqlWorkloadApp extends PgsqlBase implements DAOWorkloadApp {

    PgsqlWorkloadApp(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "workload_app" });
    }

    /**
     * seq is the array index, which fixes the order find returns. An empty array writes no row, so
     * a later find at that time yields an empty array.
     */
    public void store(long wkldID, Application[] app, long stamp) throws DAOException {
        for (int i = 0; i < app.length; i++)
            update("insert into workload_app (wkld_id, config_time, seq, data) values (?, ?, ?, ?)",
                   new Object[] { new Long(wkldID), new Long(stamp), new Integer(i),
                                  toBytes(app[i]) });
    }

    public void truncate(Date timestamp) throws DAOException {
        // Every row older than the date goes, including any at a negative time.
        update("delete from workload_app where config_time < ?",
               args(new Long(timestamp.getTime())));
    }

    public Application[] find(long wkldID) throws DAOException {
        // The subquery picks the newest time with any row for this workload; with no rows max is
        // null, the equality matches nothing and the result is an empty array.
        return apps(objects("select data from workload_app where wkld_id = ? and config_time ="
                            + " (select max(config_time) from workload_app where wkld_id = ?)"
                            + " order by seq", args(new Long(wkldID), new Long(wkldID))));
    }

    public Application[] find(long wkldID, long timestamp) throws DAOException {
        return apps(objects("select data from workload_app where wkld_id = ? and config_time = ?"
                            + " order by seq", args(new Long(wkldID), new Long(timestamp))));
    }

    private static Application[] apps(List list) {
        return (Application[]) list.toArray(new Application[list.size()]);
    }

    public DBWorkloadApps[] findAll() throws DAOException {
        List rows = query("select wkld_id, config_time, data from workload_app"
                          + " order by config_time, wkld_id, seq", null);
        List all = new ArrayList();
        DBWorkloadApps last = null;
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = (Object[]) rows.get(i);
            long id = ((Number) r[0]).longValue(), time = ((Number) r[1]).longValue();
            // Rows arrive sorted by time, then id, then seq, so rows of one workload and time are
            // adjacent and a group starts whenever id or time changes; for example
            // (5,100),(5,100),(7,100),(5,200) give three groups.
            if (last == null || last.getID() != id || last.getTimeStamp() != time) {
                last = new DBWorkloadApps(id, time);
                all.add(last);
            }
            last.addApp((Application) fromBytes(r[2]));
        }
        return DBWorkloadApps.toArray(all);
    }
}
