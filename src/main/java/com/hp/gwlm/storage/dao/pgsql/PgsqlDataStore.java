package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Purpose: The databases themselves, handled over the server's connection: whether one exists,
 * creating, dropping and clearing one, and counting its tables (over a connection to that one).
 */
class PgsqlDataStore implements DAODataStore {

    private final PgsqlFactory factory;

    PgsqlDataStore(PgsqlFactory factory) {
        this.factory = factory;
    }

    public boolean exists(String dbName) {
        return count("select count(*) from pg_database where datname = ?", dbName, null) > 0;
    }

    /** Database and role names cannot be parameters of DDL, so they are quoted as identifiers. */
    private void run(String ddl) throws DAOException {
        Connection con = null;
        try {
            con = factory.connect(true);
            Statement st = con.createStatement();
            st.execute(ddl);
            st.close();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        } finally {
            try { if (con != null) con.close(); } catch (SQLException e) { }
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void create(String dbAdmin, String dbName, String dbUser) throws DAOException {
        run("create database " + quote(dbName) + " owner " + quote(dbUser));
    }

    public void destroy(String dbAdmin, String dbName) throws DAOException {
        run("drop database if exists " + quote(dbName));
    }

    public void clear(String dbAdmin, String dbName, String dbUser) throws DAOException {
        destroy(dbAdmin, dbName);
        create(dbAdmin, dbName, dbUser);
    }

    public void close() throws DAOException {
    }

    public long getTableCount(String dbName) {
        return count("select count(*) from information_schema.tables where table_catalog = ?"
                     + " and table_schema = 'public'", dbName, dbName);
    }

    /** Runs the count on the named database, or on the factory's one when onDb is null. */
    private long count(String sql, String arg, String onDb) {
        Connection con = null;
        try {
            con = onDb == null ? factory.connect(true) : factory.connect(onDb);
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, arg);
            ResultSet rs = ps.executeQuery();
            rs.next();
            long n = rs.getLong(1);
            ps.close();
            return n;
        } catch (SQLException e) {
            return -1;
        } finally {
            try { if (con != null) con.close(); } catch (SQLException e) { }
        }
    }
}
