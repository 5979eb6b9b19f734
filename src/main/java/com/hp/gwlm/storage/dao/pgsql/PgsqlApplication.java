/*
 * Stores serialized Applications in table application and reads them back, one statement per call
 * through the PgsqlBase helpers. store writes the path next to the serialized object and returns
 * the app_id that the insert's returning clause reports. find and findAll deserialize the data
 * column.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.utils.DBApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Applications in table application, each under an id of its own.
 */
class PgsqlApplication extends PgsqlBase implements DAOApplication {

    PgsqlApplication(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "application" });
    }

    public long store(Application app) throws DAOException {
        return ((Number) single("insert into application (path, data) values (?, ?) returning app_id",
                                args(app.getPath(), toBytes(app)))).longValue();
    }

    public Application find(long appID) throws DAOException {
        // No matching row gives null. When rows match, only the first one in the list is used.
        List apps = objects("select data from application where app_id = ?", args(new Long(appID)));
        return apps.isEmpty() ? null : (Application) apps.get(0);
    }

    public DBApplication[] findAll() throws DAOException {
        List rows = query("select app_id, data from application order by app_id", null);
        List all = new ArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = (Object[]) rows.get(i);
            // Columns are read by position, as in the select: column 0 is the id as a Number and
            // column 1 is the serialized bytes.
            all.add(new DBApplication(((Number) r[0]).longValue(), (Application) fromBytes(r[1])));
        }
        return DBApplication.toArray(all);
    }
}
