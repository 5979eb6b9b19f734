/*
 * Stores serialized PolicyDescriptors in table policy together with their id, configuration time
 * and name, and copies the default policies forward to a new time. The PgsqlVersioned superclass
 * is given table policy, id column pd_id and sequence pd_id_seq; find, findAll and remove by id
 * delegate to it. stamp passes configTime to replicate together with the descriptor's own reading
 * and request.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOPolicy;

/**
 * Purpose: Policies in table policy, one row per policy and configuration time; the default
 * policies have the time -1.
 */
class PgsqlPolicy extends PgsqlVersioned implements DAOPolicy {

    PgsqlPolicy(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, "policy", "pd_id", "pd_id_seq");
    }

    Object stamp(Object obj, long configTime) {
        PolicyDescriptor pd = (PolicyDescriptor) obj;
        return pd.replicate(configTime, pd.getReading(), pd.getRequest());
    }

    public long findMaxDefaultID() throws DAOException {
        // When there are no default rows, max returns null and the method returns -1.
        Object max = single("select max(pd_id) from policy where config_time = -1", null);
        return (max == null) ? -1 : ((Number) max).longValue();
    }

    public void remove(PolicyDescriptor descriptor, long timeStamp) throws DAOException {
        remove(descriptor.getID(), timeStamp);
    }

    public void store(PolicyDescriptor descriptor, long timeStamp) throws DAOException {
        update("insert into policy (pd_id, config_time, name, data) values (?, ?, ?, ?)",
               new Object[] { new Long(descriptor.getID()), new Long(timeStamp),
                              descriptor.getName(), toBytes(descriptor) });
    }

    public PolicyDescriptor find(long id, boolean deleted) throws DAOException {
        return (PolicyDescriptor) findNewest(id, deleted);
    }

    public PolicyDescriptor find(long id, long configTime, boolean deleted) throws DAOException {
        return (PolicyDescriptor) findAt(id, configTime, deleted);
    }

    public PolicyDescriptor[] findAll() throws DAOException {
        return PolicyDescriptor.toArray(findAllStamped());
    }

    /** Stores the default policies (those of time -1) again at the given time. */
    public void storeNewDefaultPDs(long configTime) throws DAOException {
        // A single insert-select copies each time -1 row with config_time replaced. The id, name
        // and serialized bytes are copied unchanged, so only the config_time column records the
        // new time.
        update("insert into policy (pd_id, config_time, name, data) select pd_id, ?, name, data"
               + " from policy where config_time = -1", args(new Long(configTime)));
    }

    public void upgrade1dot0to2dot0() throws DAOException {
    }
}
