package com.hp.gwlm.storage.dao;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * This class defines a database-specific exception that contains
 * information about specific problems occurring within a DAO
 * module.
 *
 */
public class DAOException extends GwlmException
{
	/**
	 * Create a new instance.
	 *
	 *@param		detail	Description of exception's condition
	 */
	public DAOException(String detail)
	{
        // The free-text detail is wrapped as the single token of the generic storage message key.
        super(MessageKey.STORAGE_EXCEPTION, new Object[]{ detail });
    }

    /**
     * Create a new instance.
     * 
     * @param   mkey    Exception message key
     */
    public DAOException(MessageKey mkey)
    {
        // No token data is passed, so the message key must not expect substitution values.
        super(mkey, null);
    }
    
    /**
     * Create a new instance.
     * 
     * @param   mkey    Exception message key
     * @param   mdata   Array of exception data items corresponding
     *                  to tokens in message key
     */
    public DAOException(MessageKey mkey, Object[] mdata)
    {
        // The data items fill the message key's tokens in array order.
        super(mkey, mdata);
    }
}
