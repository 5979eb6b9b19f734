/*
 * Builds the PostgreSQL DAOs and prepares the database they use. getInstance hands out one shared
 * factory, and startup must run before any connection is made: it loads the driver, reads the URL,
 * user and password of database 1, opens one test connection and runs createSchema when
 * PgsqlVersion finds no schema. Each get method builds a new DAO, bound either to the given
 * transaction, which must be a PgsqlTransaction, or to null. PgsqlTransaction and PgsqlDataStore
 * call back into connect for their connections.
 */
package com.hp.gwlm.storage.dao.pgsql;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.storage.dao.DAOApplication;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAODataStore;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOVersion;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.utils.PropertyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;

/**
 * Purpose: DAO factory over a PostgreSQL database (JDBC). The database settings are those of
 * database 1 in PropertyManager. Startup creates the schema (schema.sql) with its default policies
 * (default-policies.txt) when it is absent. A transaction holds one connection at a time; DAOs made
 * without a transaction connect per statement.
 */
public class PgsqlFactory extends DAOFactory {

    /**
     * Selects which database's settings startup reads from PropertyManager.
     */
    private static final int DB_ID = 1;
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static PgsqlFactory instance;

    /**
     * Filled in only by startup, and connect relies on them, so connect works only after startup.
     */
    private String url;
    private String user;
    private String pass;
    /**
     * True once startup has got through the connection check and the schema step; shutdown only
     * clears it.
     */
    private boolean running;

    private PgsqlFactory() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the instance is not
     * started here.
     */
    public static synchronized DAOFactory getInstance() throws DAOException {
        if (instance == null)
            instance = new PgsqlFactory();
        return instance;
    }

    /**
     * PgsqlTransaction passes false to group statements until commit or rollback; true makes each
     * statement commit at once.
     */
    Connection connect(boolean autoCommit) throws SQLException {
        Connection con = DriverManager.getConnection(url, user, pass);
        con.setAutoCommit(autoCommit);
        return con;
    }

    /** A connection, in autocommit mode, to the named database of the same server. */
    Connection connect(String dbName) throws SQLException {
        return DriverManager.getConnection(url.replaceFirst("/[^/?]*(\\?|$)",
                                           "/" + Matcher.quoteReplacement(dbName) + "$1"), user, pass);
    }

    /**
     * Reads the settings of the given id afresh and tries one connection; any exception, including
     * bad settings, yields false.
     */
    boolean reachable(int id) {
        try {
            PropertyManager pm = new PropertyManager();
            DriverManager.getConnection(pm.getDBURL(id), pm.getDBUser(id), pm.getDBPass(id)).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void startup(boolean startSample, boolean startMS) throws DAOException {
        try {
            PropertyManager pm = new PropertyManager();
            // Loading the driver class makes it available to DriverManager for the connections
            // below.
            Class.forName(pm.getDBDriver());
            url = pm.getDBURL(DB_ID);
            user = pm.getDBUser(DB_ID);
            pass = pm.getDBPass(DB_ID);
            // The connection is opened and closed only to prove the settings work; any failure, a
            // missing driver included, becomes a DAOException that carries only the message.
            connect(true).close();
        } catch (Exception e) {
            throw new DAOException(e.getMessage());
        }
        // The version DAO gets no transaction, so this check runs on a connection of its own
        // before the schema transaction starts.
        if (!new PgsqlVersion(this, null).exists())
            createSchema();
        running = true;
    }

    public synchronized void shutdown(boolean withCommit, boolean saveData) throws DAOException {
        running = false;
    }

    /**
     * Creates the tables that are missing, then, when there is no version row yet, stores the
     * default policies (at time -1 and as the first configuration) and the version, all in one
     * transaction.
     */
    synchronized void createSchema() throws DAOException {
        // Autocommit is off, so the tables, default policies, sequence value and version commit
        // together or not at all.
        PgsqlTransaction tran = new PgsqlTransaction(this, false);
        try {
            Statement st = tran.getConnection().createStatement();
            st.execute(read("schema.sql"));
            st.close();
            PgsqlVersion version = new PgsqlVersion(this, tran);
            // A null result means the version table is empty, so this is a first setup; an
            // existing database keeps its stored policies.
            if (version.single("select version from gwlm_version", null) == null) {
                // One timestamp is shared by the policies and the association row, so the first
                // configuration has a single date.
                long first = System.currentTimeMillis();
                PgsqlPolicy policy = new PgsqlPolicy(this, tran);
                PolicyDescriptor[] defaults = defaultPolicies();
                for (int i = 0; i < defaults.length; i++) {
                    policy.store(defaults[i], -1);
                    policy.store(defaults[i], first);
                }
                // setval makes later nextval calls return the value after the highest default id
                // (a maximum of 20 gives 21 next), so new policies cannot take a default policy's
                // id.
                version.single("select setval('pd_id_seq', ?)",
                               PgsqlBase.args(new Long(policy.findMaxDefaultID())));
                new PgsqlAssociations(this, tran).store(-1, -1, -1, -1, first);
                version.setCurrentVersion(DAOVersion.SCHEMA_CURRENT);
            }
            // Any failure above, including a failed commit, rolls back; a DAOException is rethrown
            // as it is, anything else is wrapped with its message.
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            throw (e instanceof DAOException) ? (DAOException) e : new DAOException(e.getMessage());
        }
    }

    private static String read(String resource) throws java.io.IOException {
        // The relative name resolves in this class's package.
        InputStream in = PgsqlFactory.class.getResourceAsStream(resource);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1, then decodes the whole content as UTF-8.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Each line of default-policies.txt that is neither blank nor starting with "#" holds ten
     * "|"-separated fields. Field 3 is the priority, and "default" gives DEFAULT_PRIORITY. Fields
     * 4, 6 and 7 fall back to DEFAULT_MIN, DEFAULT_MAX and DEFAULT_WEIGHT, and fields 5, 8 and 9
     * fall back to null. Field 6 is passed before field 5. Because split drops trailing empty
     * fields, a line that ends in empty fields fails with ArrayIndexOutOfBoundsException.
     */
    private static PolicyDescriptor[] defaultPolicies() throws java.io.IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
            PgsqlFactory.class.getResourceAsStream("default-policies.txt"), "UTF-8"));
        java.util.List pds = new java.util.ArrayList();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("#") || line.trim().length() == 0)
                continue;
            String[] f = line.split("\\|");
            pds.add(new PolicyDescriptor(Long.parseLong(f[0]), f[1], f[2], "", "",
                "default".equals(f[3]) ? new Integer(PolicyDescriptor.DEFAULT_PRIORITY)
                                       : Integer.valueOf(f[3]),
                resource(f[4], PolicyDescriptor.DEFAULT_MIN),
                resource(f[6], PolicyDescriptor.DEFAULT_MAX),
                resource(f[5], null), resource(f[7], PolicyDescriptor.DEFAULT_WEIGHT),
                resource(f[8], null), resource(f[9], null), -1));
        }
        in.close();
        return PolicyDescriptor.toArray(pds);
    }

    private static BasicResource resource(String value, BasicResource dflt) {
        // Any value other than "default" must parse as a double, or a NumberFormatException ends
        // createSchema.
        return "default".equals(value) ? dflt : new BasicResource(Double.parseDouble(value));
    }

    /**
     * A null transaction stays null and gives a DAO that connects per statement; a Transaction
     * made by another factory fails with ClassCastException.
     */
    private static PgsqlTransaction tran(Transaction tran) {
        return (PgsqlTransaction) tran;
    }

    /**
     * withCommit becomes the connection's autocommit flag, so false is needed for commit and
     * rollback to group the work.
     */
    public Transaction createTransaction(boolean withCommit) throws DAOException {
        return new PgsqlTransaction(this, withCommit);
    }

    /**
     * Nothing is cached: each call returns a new DAO object.
     */
    public DAOVersion getVersion() throws DAOException { return new PgsqlVersion(this, null); }
    public DAOVersion getVersion(Transaction t) throws DAOException {
        return new PgsqlVersion(this, tran(t));
    }
    public DAOAssociations getAssociations() throws DAOException {
        return new PgsqlAssociations(this, null);
    }
    public DAOAssociations getAssociations(Transaction t) throws DAOException {
        return new PgsqlAssociations(this, tran(t));
    }
    public DAODataSample getDataSample() throws DAOException {
        return new PgsqlDataSample(this, null);
    }
    public DAODataSample getDataSample(Transaction t) throws DAOException {
        return new PgsqlDataSample(this, tran(t));
    }
    public DAOWorkload getWorkload() throws DAOException { return new PgsqlWorkload(this, null); }
    public DAOWorkload getWorkload(Transaction t) throws DAOException {
        return new PgsqlWorkload(this, tran(t));
    }
    public DAOWorkloadApp getWorkloadApp() throws DAOException {
        return new PgsqlWorkloadApp(this, null);
    }
    public DAOWorkloadApp getWorkloadApp(Transaction t) throws DAOException {
        return new PgsqlWorkloadApp(this, tran(t));
    }
    public DAOWorkloadUser getWorkloadUser() throws DAOException {
        return new PgsqlWorkloadUser(this, null);
    }
    public DAOWorkloadUser getWorkloadUser(Transaction t) throws DAOException {
        return new PgsqlWorkloadUser(this, tran(t));
    }
    public DAOApplication getApplication() throws DAOException {
        return new PgsqlApplication(this, null);
    }
    public DAOApplication getApplication(Transaction t) throws DAOException {
        return new PgsqlApplication(this, tran(t));
    }
    public DAOPolicy getPolicy() throws DAOException { return new PgsqlPolicy(this, null); }
    public DAOPolicy getPolicy(Transaction t) throws DAOException {
        return new PgsqlPolicy(this, tran(t));
    }
    public DAOContainer getContainer() throws DAOException { return new PgsqlContainer(this, null); }
    public DAOContainer getContainer(Transaction t) throws DAOException {
        return new PgsqlContainer(this, tran(t));
    }
    public DAOResourceDomain getResourceDomain() throws DAOException {
        return new PgsqlResourceDomain(this, null);
    }
    public DAOResourceDomain getResourceDomain(Transaction t) throws DAOException {
        return new PgsqlResourceDomain(this, tran(t));
    }
    /**
     * The data store takes no transaction; each of its operations opens and closes its own
     * autocommit connection.
     */
    public DAODataStore getDataStore() throws DAOException { return new PgsqlDataStore(this); }
}
