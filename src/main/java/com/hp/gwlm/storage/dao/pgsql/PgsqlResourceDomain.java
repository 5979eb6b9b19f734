/*
 * Stores resource-domain descriptors through the versioned-table queries of PgsqlVersioned, naming
 * the table, id column and id sequence and supplying stamp. store writes the descriptor without
 * its containers into data, and copies name and deployed into their own columns so findAllDeployed
 * can filter on deployed in SQL. Reads deserialize data and pass it through stamp. findAll and
 * findAllDeployed pair each descriptor with its time stamp in a DBResourceDomain.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.utils.DBResourceDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Shared resource domains in table resource_domain, one row per SRD and configuration
 * time. The SRD is stored without its containers, which are stored and re-attached on their own.
 */
class PgsqlResourceDomain extends PgsqlVersioned implements DAOResourceDomain {

    PgsqlResourceDomain(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, "resource_domain", "rd_id", "rd_id_seq");
    }

    /**
     * Builds a new descriptor instead of setting the time on the read one, so each descriptor this
     * class returns has an empty container array and the row's configuration time.
     */
    Object stamp(Object obj, long configTime) {
        return new ResourceDomainDescriptor((ResourceDomainDescriptor) obj,
                                            new ContainerDescriptor[0], configTime);
    }

    public void remove(ResourceDomainDescriptor descriptor, long configTime) throws DAOException {
        remove(descriptor.getID(), configTime);
    }

    public void store(ResourceDomainDescriptor descriptor, long configTime) throws DAOException {
        // The name and deployed columns come from the full descriptor, while data gets only the
        // copy without containers.
        ResourceDomainDescriptor bare = new ResourceDomainDescriptor(
            descriptor, new ContainerDescriptor[0], configTime);
        update("insert into resource_domain (rd_id, config_time, name, deployed, data)"
               + " values (?, ?, ?, ?, ?)",
               new Object[] { new Long(descriptor.getID()), new Long(configTime),
                              descriptor.getName(), Boolean.valueOf(descriptor.isDeployed()),
                              toBytes(bare) });
    }

    public ResourceDomainDescriptor find(long rdID, long configTime, boolean deleted)
        throws DAOException
    {
        return (ResourceDomainDescriptor) findAt(rdID, configTime, deleted);
    }

    public DBResourceDomain[] findAll() throws DAOException {
        return wrap(findAllStamped());
    }

    public DBResourceDomain[] findAllDeployed(long configTime) throws DAOException {
        // Only rows at exactly this configuration time match, and config_time is not selected, so
        // the loop below stamps every result with the argument itself.
        List rdds = objects("select data from resource_domain where config_time = ? and deployed",
                            args(new Long(configTime)));
        for (int i = 0; i < rdds.size(); i++)
            rdds.set(i, stamp(rdds.get(i), configTime));
        return wrap(rdds);
    }

    private static DBResourceDomain[] wrap(List rdds) {
        List dbs = new ArrayList(rdds.size());
        for (int i = 0; i < rdds.size(); i++) {
            ResourceDomainDescriptor rdd = (ResourceDomainDescriptor) rdds.get(i);
            dbs.add(new DBResourceDomain(rdd.getTimeStamp(), rdd));
        }
        return DBResourceDomain.toArray(dbs);
    }

    public void upgrade1dot0to2dot0() throws DAOException {
    }
}
