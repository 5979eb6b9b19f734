/*
 * Keeps each user name of a workload at a configuration time as its own row. The find methods
 * return the names for the newest or a given time, and findAll folds every row into one
 * DBWorkloadUsers per workload and time.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.utils.DBWorkloadUsers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Purpose: The users of a workload at a configuration time, in table workload_user.
 */
class PgsqlWorkloadUser extends PgsqlBase implements DAOWorkloadUser {

    PgsqlWorkloadUser(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "workload_user" });
    }

    /**
     * Each array element becomes its own row, so duplicate names give duplicate rows, and an empty
     * array stores nothing.
     */
    public void store(long wkldID, String[] users, long stamp) throws DAOException {
        for (int i = 0; i < users.length; i++)
            update("insert into workload_user (wkld_id, config_time, user_name) values (?, ?, ?)",
                   args(new Long(wkldID), new Long(stamp), users[i]));
    }

    public void truncate(Date timestamp) throws DAOException {
        update("delete from workload_user where config_time < ?",
               args(new Long(timestamp.getTime())));
    }

    public String[] find(long wkldID) throws DAOException {
        // No order by is given, so the names come back in whatever order the database returns.
        // With no rows for the workload, max is null and the result is an empty array.
        return names(query("select user_name from workload_user where wkld_id = ? and config_time ="
                           + " (select max(config_time) from workload_user where wkld_id = ?)",
                           args(new Long(wkldID), new Long(wkldID))));
    }

    public String[] find(long wkldID, long timestamp) throws DAOException {
        return names(query("select user_name from workload_user where wkld_id = ? and config_time = ?",
                           args(new Long(wkldID), new Long(timestamp))));
    }

    private static String[] names(List rows) {
        // The first column of each row is the user name, so the array has exactly one entry per
        // row.
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) ((Object[]) rows.get(i))[0];
        return names;
    }

    public DBWorkloadUsers[] findAll() throws DAOException {
        List rows = query("select wkld_id, config_time, user_name from workload_user"
                          + " order by config_time, wkld_id", null);
        List all = new ArrayList();
        DBWorkloadUsers last = null;
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = (Object[]) rows.get(i);
            long id = ((Number) r[0]).longValue(), time = ((Number) r[1]).longValue();
            // Rows are sorted by time, then id, so all rows of one workload and time are adjacent
            // and a new group starts whenever either value changes; within a group the user order
            // is not fixed.
            if (last == null || last.getID() != id || last.getTimeStamp() != time) {
                last = new DBWorkloadUsers(id, time);
                all.add(last);
            }
            last.addUser((String) r[2]);
        }
        return DBWorkloadUsers.toArray(all);
    }
}
