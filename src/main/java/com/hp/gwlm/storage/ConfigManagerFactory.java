package com.hp.gwlm.storage;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;

/**
 * Purpose: find the ConfigManager of the management server on this host over RMI. Going through
 * RMI even inside the server keeps callers' objects apart from the ones the storage caches keep.
 */
public class ConfigManagerFactory
{
    /** Name the management server binds its ConfigManager under. */
    public static final String BIND_NAME = "GWLMConfigManager";

    private ConfigManagerFactory() { }

    /**
     * @param flag  kept for the callers; every call makes a fresh look-up
     * @throws StorageException when the look-up fails
     */
    public static ConfigManager create(boolean flag)
        throws StorageException
    {
        try {
            // This always uses the local host and a default CmsPort, whatever the flag says. Any
            // failure, including a wrong type bound under the name, becomes a StorageException
            // that keeps only the message.
            return (ConfigManager) Security.lookup("localhost", BIND_NAME, new CmsPort());
        } catch (Exception e) {
            throw new StorageException(MessageKey.STORAGE_CFGMGR_ERROR,
                                       new Object[] { e.getMessage() });
        }
    }
}
