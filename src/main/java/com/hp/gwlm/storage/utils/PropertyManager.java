package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Utils;

import java.io.IOException;

/**
 * Purpose: the management server's database settings. Each key is read from the system
 * property of that name first, then from the CMS properties file, else its default.
 * Only database id 1 exists. The password is kept plainly.
 */
public class PropertyManager
{
    public static final String DB_URL_KEY      = "com.hp.gwlm.cms.db.url";
    public static final String DB_USER_KEY     = "com.hp.gwlm.cms.db.user";
    public static final String DB_PASSWORD_KEY = "com.hp.gwlm.cms.db.password";

    /**
     * These defaults apply only when neither the system property nor the CMS properties file gives
     * the key.
     */
    private static final String DEFAULT_URL      = "jdbc:postgresql://localhost:5432/gwlm";
    private static final String DEFAULT_USER     = "gwlm";
    private static final String DEFAULT_PASSWORD = "gwlm";
    private static final String DB_DRIVER        = "org.postgresql.Driver";

    private String url;
    private String user;
    private String password;

    /**
     * All three settings are read once here. Later changes to the system properties or the file
     * are not seen by this instance.
     */
    public PropertyManager() throws PropertyException
    {
        url      = read(DB_URL_KEY, DEFAULT_URL);
        user     = read(DB_USER_KEY, DEFAULT_USER);
        password = read(DB_PASSWORD_KEY, DEFAULT_PASSWORD);
    }

    public String getDBURL(int dbId) throws PropertyException
    {
        checkID(dbId);
        return url;
    }

    public String getDBUser(int dbId) throws PropertyException
    {
        checkID(dbId);
        return user;
    }

    public String getDBPass(int dbId) throws PropertyException
    {
        checkID(dbId);
        return password;
    }

    public String getDBDriver() throws PropertyException
    {
        return DB_DRIVER;
    }

    /**
     * Every getter except getDBDriver goes through here, so any database id but 1 fails with
     * STORAGE_BAD_DBID.
     */
    private static void checkID(int dbId) throws PropertyException
    {
        if (dbId != 1)
            throw new PropertyException(MessageKey.STORAGE_BAD_DBID,
                                        new Object[] { Integer.valueOf(dbId) });
    }

    /**
     * An unreadable properties file counts as unset, as for the other CMS settings.
     */
    private static String read(String key, String dflt)
    {
        String value = System.getProperty(key);
        // An empty system property still counts as set. Only a missing one falls through to the
        // file.
        if (value == null) {
            try {
                value = Utils.getGwlmProperty("CMS", key);
            } catch (IOException e) {
                value = null;
            }
        }
        // Only a found value is trimmed, so a value of nothing but spaces gives an empty string,
        // not the default.
        return value == null ? dflt : value.trim();
    }
}
