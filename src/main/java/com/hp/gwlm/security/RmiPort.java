package com.hp.gwlm.security;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.PropertiesFile;

/**
 * Purpose: The TCP port of an RMI registry and of the objects exported with it. The value is read
 * from a system property first, then from a properties file, else a default.
 */
public abstract class RmiPort {

    private String key;
    private String file;
    private int dflt;

    protected RmiPort(String key, String file, int dflt) {
        this.key = key;
        this.file = file;
        this.dflt = dflt;
    }

    /**
     * @throws PropertyException if the value is not a port number
     */
    public int get() throws PropertyException {
        String value = System.getProperty(key);
        // The file is read only when the system property is absent. A system property set to
        // blanks skips the file and gives the default.
        if (value == null && file != null)
            value = new PropertiesFile(file).getProperty(key);
        if (value == null || value.trim().length() == 0)
            return dflt;
        int port;
        try {
            // Surrounding blanks are allowed; " 1099 " reads as 1099.
            port = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new PropertyException(MessageKey.INVALID_PORT_NUMBER, new Object[] { value, key });
        }
        // A negative port has its own message. Zero passes both range checks.
        if (port < 0)
            throw new PropertyException(MessageKey.SECURITY_NEGPORT_ERROR, new Object[] { value, key });
        if (port > 65535)
            throw new PropertyException(MessageKey.INVALID_PORT_NUMBER, new Object[] { value, key });
        return port;
    }
}
