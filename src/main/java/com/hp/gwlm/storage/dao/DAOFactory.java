package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.dao.pgsql.PgsqlFactory;

/**
 * This abstract class is used access a DAO object (disk or
 * database).
 *
 */
public abstract class DAOFactory
{
    /**
     * Identifies PostgreSQL DAO factory
     */
    public static final int FACTORY_PGSQL = 1;

    /**
     * Return true if a transaction is running (even if the database is closed)
     *
     * @return     True if a transaction running for current thread
     */
    public abstract boolean isRunning();

    /**
     * Shutdown transaction and close database.
     *
     * @param  withCommit       True if all changes in transaction are committed.
     * @param  saveData         True save all persistent data; otherwise discard all data
     *
     * @throws DAOException
     */
    public abstract void shutdown(boolean withCommit, boolean saveData) throws DAOException;

    /**
     * Open the database and startup transaction.
     *
     * @param  startSample      True to start Sampler; false otherwise
     * @param  startMS          True to start Metadata Loader; false otherwise
     *
     * @throws DAOException
     */
    public abstract void startup(boolean startSample, boolean startMS) throws DAOException;

    /**
     * Startup and return a new transaction.
     *
     * @param  withCommit       True if all changes in transaction are committed.
     *
     * @throws DAOException
     */
	public abstract Transaction createTransaction(boolean withCommit) throws DAOException;

    /**
     * Create a DAOVersion object for reading database versions. The
     * database must be closed before this call is made.
     *
     * @throws DAOException
     */
	public abstract DAOVersion getVersion() throws DAOException;

    /**
     * Create a DAOVersion objection for a specific transaction.
     *
     * @param   tran    Corresponding transaction to associate with DAO object
     *
     * @throws DAOException
     */
    public abstract DAOVersion getVersion(Transaction tran) throws DAOException;

	/**
	 * Create a DAOAssociations object using general transaction.
	 *
     * @return             DAO Object
	 * @throws DAOException
	 */
    public abstract DAOAssociations getAssociations() throws DAOException;

	/**
	 * Create a DAOAssociations object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
     *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOAssociations getAssociations(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAODataSample object using general transaction.
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAODataSample getDataSample() throws DAOException;

	/**
	 * Create a DAODataSample object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAODataSample getDataSample(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAOWorkload object using general transaction.
	 *
     * @return             DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkload getWorkload() throws DAOException;

	/**
	 * Create a DAOWorkload object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkload getWorkload(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAOWorkloadApp object using general transaction.
	 *
     * @return             DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkloadApp getWorkloadApp() throws DAOException;

	/**
	 * Create a DAOWorkloadApp object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkloadApp getWorkloadApp(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAOWorkloadUser object using general transaction.
	 *
     * @return             DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkloadUser getWorkloadUser() throws DAOException;

	/**
	 * Create a DAOWorkloadUser object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOWorkloadUser getWorkloadUser(Transaction tran)
		throws DAOException;

    /**
     * Create a DAOApplication object using general transaction.
     *
     * @return              DAO Object
     * @throws DAOException
     */
    public abstract DAOApplication getApplication()
		throws DAOException;

    /**
     * Create a DAOApplication object using specified transaction.
     *
     * @param   tran        Transaction for which to create object
     *
     * @return              DAO Object
     * @throws DAOException
     */
    public abstract DAOApplication getApplication(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAOPolicy object using general transaction.
	 *
     * @return             DAO Object
	 * @throws DAOException
	 */
    public abstract DAOPolicy getPolicy() throws DAOException;

	/**
	 * Create a DAOPolicy object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOPolicy getPolicy(Transaction tran) throws DAOException;

	/**
	 * Create a DAOContainer object using general transaction.
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOContainer getContainer() throws DAOException;

	/**
	 * Create a DAOContainer object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOContainer getContainer(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAOResourceDomain object using general transaction.
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOResourceDomain getResourceDomain()
		throws DAOException;

	/**
	 * Create a DAOResourceDomain object using specified transaction.
	 *
     * @param   tran        Transaction for which to create object
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAOResourceDomain getResourceDomain(Transaction tran)
		throws DAOException;

	/**
	 * Create a DAODataStore object.
	 *
     * @return              DAO Object
	 * @throws DAOException
	 */
    public abstract DAODataStore getDataStore()
		throws DAOException;

    /**
     * Return DAOFactory object corresponding to specified type.
     *
     *@param    type	Factory type (see FACTORY_* constants)
     *
     *@return           DAO factory object
     *@throws DAOException
     */
    public static DAOFactory getFactory(int type)
		throws DAOException
    {
        // Only the PostgreSQL factory is known; any other type code is a caller error.
        switch (type)
        {
            case FACTORY_PGSQL:
                // The shared factory instance is returned, so every caller with this type gets the
                // same object and its transaction state.
                return PgsqlFactory.getInstance();
                
            default:
                // An unknown type fails with an unchecked IllegalArgumentException, not a
                // DAOException, so callers catching only DAOException will not see it.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
}
