package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAOAbstractBase;
import com.hp.gwlm.storage.dao.DAOException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: JDBC plumbing shared by the PostgreSQL DAOs. A DAO made with a transaction runs every
 * statement on the transaction's connection; one made without runs each statement on a connection
 * of its own in autocommit mode, so it holds nothing between calls and close() has nothing to do.
 * Statements take their values as parameters.
 */
abstract class PgsqlBase implements DAOAbstractBase {

    protected final PgsqlFactory factory;
    private final PgsqlTransaction tran;
    private final String[] tables;

    PgsqlBase(PgsqlFactory factory, PgsqlTransaction tran, String[] tables) {
        this.factory = factory;
        this.tran = tran;
        this.tables = tables;
    }

    private Connection open() throws SQLException {
        // A transaction's connection is shared and left open. Without a transaction, each
        // statement gets a fresh autocommit connection.
        return (tran != null) ? tran.getConnection() : factory.connect(true);
    }

    private void release(Connection con) {
        // Only connections opened here are closed; the transaction's connection belongs to the
        // transaction.
        if (tran == null && con != null) {
            try { con.close(); } catch (SQLException e) { }
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] args)
        throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(sql);
        // JDBC parameters are numbered from 1. Null args means a statement with no parameters.
        for (int i = 0; args != null && i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** Runs an insert, update, delete or DDL statement; returns the row count. */
    int update(String sql, Object[] args) throws DAOException {
        Connection con = null;
        try {
            con = open();
            PreparedStatement ps = prepare(con, sql, args);
            // The statement is closed in its own finally, so it is freed even when executeUpdate
            // fails.
            try { return ps.executeUpdate(); } finally { ps.close(); }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        } finally {
            release(con);
        }
    }

    /** Runs a query; returns its rows, each an Object[] of the column values. */
    List query(String sql, Object[] args) throws DAOException {
        Connection con = null;
        try {
            con = open();
            PreparedStatement ps = prepare(con, sql, args);
            try {
                // All rows are copied out before the statement closes, because closing the
                // statement also closes its result set.
                ResultSet rs = ps.executeQuery();
                int n = rs.getMetaData().getColumnCount();
                List rows = new ArrayList();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
                return rows;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            // Only the message is carried into DAOException; the SQLException itself is not kept.
            throw new DAOException(e.getMessage());
        } finally {
            release(con);
        }
    }

    /** The first column of every row, as longs. */
    long[] ids(String sql, Object[] args) throws DAOException {
        List rows = query(sql, args);
        long[] ids = new long[rows.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((Number) ((Object[]) rows.get(i))[0]).longValue();
        return ids;
    }

    /** The first column of the first row, or null when there is no row or the value is null. */
    Object single(String sql, Object[] args) throws DAOException {
        List rows = query(sql, args);
        // Returns null both when there is no row and when the value is null, and callers cannot
        // tell these apart.
        return rows.isEmpty() ? null : ((Object[]) rows.get(0))[0];
    }

    /** The deserialised objects of the first column of every row. */
    List objects(String sql, Object[] args) throws DAOException {
        List rows = query(sql, args);
        List objs = new ArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++)
            objs.add(fromBytes(((Object[]) rows.get(i))[0]));
        return objs;
    }

    static byte[] toBytes(Object obj) throws DAOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // close flushes the object stream's buffer; taking the bytes before it would miss
            // data.
            out.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new DAOException(e.getMessage());
        }
    }

    static Object fromBytes(Object bytes) throws DAOException {
        try {
            // A value that is not a byte[], or that does not deserialise, also becomes a
            // DAOException.
            return new ObjectInputStream(new ByteArrayInputStream((byte[]) bytes)).readObject();
        } catch (Exception e) {
            throw new DAOException(e.getMessage());
        }
    }

    static Object[] args(Object a) { return new Object[] { a }; }
    static Object[] args(Object a, Object b) { return new Object[] { a, b }; }
    static Object[] args(Object a, Object b, Object c) { return new Object[] { a, b, c }; }

    public void create() throws DAOException {
        // Builds the whole schema, not only this DAO's tables.
        factory.createSchema();
    }

    public void destroy() throws DAOException {
        for (int i = 0; i < tables.length; i++)
            update("drop table if exists " + tables[i], null);
    }

    public void clear() throws DAOException {
        for (int i = 0; i < tables.length; i++)
            update("delete from " + tables[i], null);
    }

    public boolean exists() {
        try {
            for (int i = 0; i < tables.length; i++)
                if (single("select to_regclass(?)::text", args(tables[i])) == null)
                    return false;
            return true;
        } catch (DAOException e) {
            return false;
        }
    }

    public boolean exists(int id) {
        // Checks only that database id can be reached, not its tables.
        return factory.reachable(id);
    }

    public void close() throws DAOException {
    }
}
