package com.hp.gwlm.storage.dao;

/**
 * This interface defines factory level database operations to be performed
 * on the specific database (typically postgresql) objects (i.e., database
 * and tables).
 *
 */
public interface DAODataStore
{
    /**
     * Return true if specified database exists.
     * 
     * @param   dbName          Name of database
	 *
	 * @return	True if database exists; false otherwise
     */
    public boolean exists(String dbName);

    /**
     * Create database for system use.  If the database is missing, it is created.
     * If the database already exists, the statement is ignored.  If any of the
     * database elements have been removed from the database, they are recreated;
     * otherwise, they are not modified.  This includes database tables, indexes,
     * and required data records.
     * @param   dbAdmin         Name of database used to create/drop new database
     * @param   dbName          Name of database to create
     * @param   dbUser          Name of user to associate with database
     *
     * @throws DAOException
     */
	public void create(String dbAdmin, String dbName, String dbUser)
        throws DAOException;

    /**
     * Destroy all GWLM database objects that exist.
     * @param   dbAdmin         Name of database used to create/drop new database
     * @param   dbName          Name of database to drop
     *
     * @throws DAOException
     */
	public void destroy(String dbAdmin, String dbName)
        throws DAOException;

    /**
     * Clear all GWLM database objects and replace any required objects removed.
     * @param   dbAdmin         Name of database used to create/drop new database
     * @param   dbName          Name of database to clear
     * @param   dbUser          Name of user to associate with database
     *
     * @throws DAOException
     */
	public void clear(String dbAdmin, String dbName, String dbUser)
        throws DAOException;

    /**
     * Shutdown database system and return all databases to an inaccessible state
     * @throws DAOException
     */
    public void close()
        throws DAOException;

    /**
     * Return number of tables for specified database.  If database does not exist or 
     * an error occurs, a negative number is returned.
     * 
     * @param  dbName   Name of database
     * 
     * @return Number of tables in database (or negative value on failure)
     */
    public long getTableCount(String dbName);
}
