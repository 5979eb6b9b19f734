package com.hp.gwlm.storage.dao;

/**
 * This interface defines operations that must be performed
 * by all DAO components.
 *
 */
public interface DAOAbstractBase
{
	/**
	 * Create underlying persistent store.  If the database is missing, it is created.  If the database
	 * already exists, the statement is ignored.  If any of the database elements have been removed
	 * from the database, they are recreated; otherwise, they are not modified.  This includes
     * database tables, indexes, and required data records.
	 *
	 *@throws	DAOException	If data access error occurs or logic error occurs
	 */
    public abstract void create() throws DAOException;
        
	/**
	 * Destroy underlying persistent store.  Remove all data from the database, and drop any associated
     * indexes and tables.  The database if it exists is destroyed; if it does not exist, the request
     * is ignored.
	 *
	 *@throws	DAOException	If data access error occurs or logic error occurs
	 */
    public abstract void destroy() throws DAOException;
        
	/**
	 * Clear underlying persistent store.  Remove all data from the database, but do not
     * change any indexes or tables that exist.  Required data is restored as necessary.
	 *
	 *@throws	DAOException	If data access error occurs or logic error occurs
	 */
    public abstract void clear() throws DAOException;
        
	/**
	 * Return true if all of the elements of underlying persistent store exists.
     * This includes the database, all tables, and all indexes.
	 *
	 *@return	True if all parts of the database exist; false otherwise
	 */
	public abstract boolean exists();

	/**
	 * Return true if specified database exists.
     * 
     * @param   id  ID of database to check
	 *
	 * @return	True if database exists; false otherwise
	 */
    public abstract boolean exists(int id);

	/**
	 * Close underlying persistent store.
	 *
	 *@throws	DAOException	If data access error occurs or logic error occurs
	 */
    public abstract void close() throws DAOException;
}
