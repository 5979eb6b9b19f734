package com.hp.gwlm.storage.dao;

/**
 * This interface defines methods to access the GWLM version in a persistent
 * store. This object must be created before any other DAO objects are created.
 */
public interface DAOVersion extends DAOAbstractBase
{
	/**
	 * Version 1.0.
	 */
	public static final String SCHEMA_VERSION_1_0 = "1.0";

	/**
	 * Version 2.0.
	 */
	public static final String SCHEMA_VERSION_2_0 = "2.0";

    /**
     * Current data format version 
     */
    public static final String SCHEMA_CURRENT = SCHEMA_VERSION_2_0;

	/**
	 * Return current data format version
	 * 
     * @return      Current data format version
	 * @throws       DAOException	If an error occurs querying for version
	 */
    public abstract String getCurrentVersion()
        throws DAOException;

    /**
	 * Update current data format version. This should be done only after <em>all</em>
     * changes have been made to storage object, thereby making the version record
	 * available for other applications.
	 *
     * @param version   Version to set
	 * @throws      DAOException    If error updating record
	 */
	public abstract void setCurrentVersion(String version)
		throws DAOException;
}
