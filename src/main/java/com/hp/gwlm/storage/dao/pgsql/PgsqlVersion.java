/*
 * getCurrentVersion reads the version column, and setCurrentVersion rewrites the whole table.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOVersion;

/**
 * Purpose: The schema version, the one row of table gwlm_version.
 */
class PgsqlVersion extends PgsqlBase implements DAOVersion {

    PgsqlVersion(PgsqlFactory factory, PgsqlTransaction tran) {
        super(factory, tran, new String[] { "gwlm_version" });
    }

    public String getCurrentVersion() throws DAOException {
        String version = (String) single("select version from gwlm_version", null);
        // A null result is thrown as a DAOException rather than returned to the caller.
        if (version == null)
            throw new DAOException("no schema version");
        return version;
    }

    public void setCurrentVersion(String version) throws DAOException {
        // Deleting every row before the insert leaves only the new version, however many rows the
        // table held.
        update("delete from gwlm_version", null);
        update("insert into gwlm_version (version) values (?)", args(version));
    }
}
