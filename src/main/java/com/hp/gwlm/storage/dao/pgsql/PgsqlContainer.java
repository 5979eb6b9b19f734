/*
 * Stores serialized ContainerDescriptors in table container, one row per id and configuration
 * time, and takes new container ids from the database sequence cd_id_seq. Each object read back is
 * passed, together with the time of its row, to a ContainerDescriptor constructor. Truncation
 * deletes every row older than a given date.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAOException;

import java.util.Date;
import java.util.List;

/**
 * Purpose: Containers in table container, one row per container and configuration time. A
 * container read back carries the time of its row.
 */
class PgsqlContainer extends PgsqlBase implements DAOContainer {

    PgsqlContainer(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "container" });
    }

    public long findNextID() throws DAOException {
        // In PostgreSQL, nextval is not undone by a rollback, so ids that were handed out but
        // never stored leave gaps.
        return ((Number) single("select nextval('cd_id_seq')", null)).longValue();
    }

    public void store(ContainerDescriptor cd, long timeStamp) throws DAOException {
        // The row's cd_id is taken from cd.getID(), so the descriptor must already carry its id,
        // for example one from findNextID.
        update("insert into container (cd_id, config_time, data) values (?, ?, ?)",
               args(new Long(cd.getID()), new Long(timeStamp), toBytes(cd)));
    }

    public void truncate(Date timeStamp) throws DAOException {
        // The comparison is strict: rows at exactly the cut time are kept.
        update("delete from container where config_time < ?", args(new Long(timeStamp.getTime())));
    }

    public ContainerDescriptor find(long id, long timeStamp) throws DAOException {
        List cds = objects("select data from container where cd_id = ? and config_time = ?",
                           args(new Long(id), new Long(timeStamp)));
        return cds.isEmpty() ? null
            : new ContainerDescriptor((ContainerDescriptor) cds.get(0), timeStamp);
    }

    public ContainerDescriptor[] findAll() throws DAOException {
        // Sorting by time and then by id keeps the containers of each snapshot together and in a
        // stable order.
        List rows = query("select data, config_time from container order by config_time, cd_id",
                          null);
        ContainerDescriptor[] cds = new ContainerDescriptor[rows.size()];
        for (int i = 0; i < cds.length; i++) {
            Object[] row = (Object[]) rows.get(i);
            cds[i] = new ContainerDescriptor((ContainerDescriptor) fromBytes(row[0]),
                                             ((Number) row[1]).longValue());
        }
        return cds;
    }
}
