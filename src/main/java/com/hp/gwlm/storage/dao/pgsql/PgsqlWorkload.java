/*
 * Stores workloads through the versioned-table queries of PgsqlVersioned, and stamp writes the
 * row's configuration time onto the deserialized workload itself. store adds a row for a new
 * configuration time, update rewrites an existing one, and remove stamps a deletion time through
 * the shared update. find without a time returns the newest row; with a time it returns only the
 * row at exactly that time.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOWorkload;

import java.util.List;

/**
 * Purpose: Workloads in table workload, one row per workload and configuration time.
 */
class PgsqlWorkload extends PgsqlVersioned implements DAOWorkload {

    PgsqlWorkload(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, "workload", "wkld_id", "wkld_id_seq");
    }

    /**
     * The same object is changed and returned, so its time stamp is the row's config_time, not the
     * value it was serialized with.
     */
    Object stamp(Object obj, long configTime) {
        ((Workload) obj).setTimeStamp(configTime);
        return obj;
    }

    public void remove(Workload descriptor, long timeStamp) throws DAOException {
        remove(descriptor.getID(), timeStamp);
    }

    public void store(Workload entry, long configTime) throws DAOException {
        update("insert into workload (wkld_id, config_time, name, data) values (?, ?, ?, ?)",
               new Object[] { new Long(entry.getID()), new Long(configTime), entry.getName(),
                              toBytes(entry) });
    }

    public Workload find(long id, boolean includeDeleted) throws DAOException {
        return (Workload) findNewest(id, includeDeleted);
    }

    public Workload find(long id, long configTime, boolean includeDeleted) throws DAOException {
        return (Workload) findAt(id, configTime, includeDeleted);
    }

    public Workload[] findAll() throws DAOException {
        return Workload.toArray(findAllStamped());
    }

    public void upgrade1dot0to2dot0() throws DAOException {
    }

    /**
     * Touches only the row matching both id and configuration time; with no match nothing is
     * written and no row is added.
     */
    public void update(Workload entry, long configTime) throws DAOException {
        update("update workload set name = ?, data = ? where wkld_id = ? and config_time = ?",
               new Object[] { entry.getName(), toBytes(entry), new Long(entry.getID()),
                              new Long(configTime) });
    }
}
