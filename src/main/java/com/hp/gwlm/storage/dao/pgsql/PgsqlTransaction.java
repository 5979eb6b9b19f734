package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Purpose: A transaction on one JDBC connection. The connection is opened by the first statement;
 * commit and rollback end it and close the connection, and the next statement opens a new one, so
 * the transaction stays usable after a commit. Errors are logged; a failed commit is thrown too.
 */
class PgsqlTransaction implements Transaction {

    private final PgsqlFactory factory;
    private final boolean withCommit;
    private Connection con;

    PgsqlTransaction(PgsqlFactory factory, boolean withCommit) {
        this.factory = factory;
        this.withCommit = withCommit;
    }

    synchronized Connection getConnection() throws SQLException {
        if (con == null)
            con = factory.connect(withCommit);
        return con;
    }

    public synchronized void commit() throws StorageException {
        SQLException failed = end(true);
        if (failed != null)
            throw new StorageException(MessageKey.STORAGE_TRANS_ERROR,
                                       new Object[] { failed.getMessage() });
    }

    public synchronized void rollback() {
        end(false);
    }

    private SQLException end(boolean commit) {
        SQLException failed = null;
        if (con == null)
            return null;
        try {
            if (!con.getAutoCommit()) {
                if (commit)
                    con.commit();
                else
                    con.rollback();
            }
        } catch (SQLException e) {
            failed = e;
            Log.severe(Utils.getMessageText(commit ? MessageKey.STORAGE_TRANS_ERROR
                                            : MessageKey.STORAGE_ERROR_ROLLBACK,
                                            new Object[] { e.getMessage() }));
        }
        try {
            con.close();
        } catch (SQLException e) {
            Log.severe(Utils.getMessageText(MessageKey.STORAGE_ERROR_CLOSE,
                                            new Object[] { e.getMessage() }));
        }
        con = null;
        return failed;
    }
}
