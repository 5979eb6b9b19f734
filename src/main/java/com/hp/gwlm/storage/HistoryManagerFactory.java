package com.hp.gwlm.storage;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;

/**
 * Purpose: find the management server's HistoryManager over RMI.
 */
public class HistoryManagerFactory
{
    /** Name the management server binds its HistoryManager under. */
    public static final String BIND_NAME = "GWLMHistoryManager";

    private HistoryManagerFactory() { }

    /**
     * @param cmsHost   host of the management server
     * @param port      its RMI port
     * @throws StorageException when the look-up fails
     */
    public static HistoryManager create(String cmsHost, CmsPort port)
        throws StorageException
    {
        try {
            // Unlike ConfigManagerFactory, the host and port come from the caller. The host goes
            // into the error message to show which server failed.
            return (HistoryManager) Security.lookup(cmsHost, BIND_NAME, port);
        } catch (Exception e) {
            throw new StorageException(MessageKey.STORAGE_HSTMGR_ERROR,
                                       new Object[] { cmsHost, e.getMessage() });
        }
    }
}
