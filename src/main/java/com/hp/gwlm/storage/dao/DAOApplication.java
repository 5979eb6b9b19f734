package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.storage.utils.DBApplication;

/**
 *  This interface defines database operations to be performed
 *  on the application table in a DAO object.
 */
public interface DAOApplication extends DAOAbstractBase
{
	/**
	 * Store specified application.  Return ID of newly stored application.
	 *
	 * @param	app		Application to add
	 *
	 * @return		ID of stored application
	 * @throws		DAOException	If storing fails
	 */
	public abstract long store(Application app) throws DAOException;

    /**
     * Return application with specified id, or null if one does
     * not exist.
     * 
     * @param       appID	Application ID
     * 
     * @return      Application with ID or null if one cannot be found
     * @throws      DAOException    If data access error occurs
     */
    public abstract Application find(long appID) throws DAOException;

    /**
     * Return array of all applications.
     * 
     * @return      All applications
     * @throws      DAOException    If data access error occurs
     */
    public abstract DBApplication[] findAll() throws DAOException;
}
