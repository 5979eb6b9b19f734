package com.hp.gwlm.cms;

import com.hp.gwlm.security.RmiPort;
import com.hp.gwlm.util.Utils;

/**
 * Purpose: The port of the management server's registry and remote objects: the system property
 * com.hp.gwlm.cms.port, else that key of the given properties file, else 9618 (apart from the
 * agents' port, so both fit on one machine).
 */
public class CmsPort extends RmiPort {

    public static final String KEY = "com.hp.gwlm.cms.port";
    public static final int DEFAULT = 9618;

    /** Reads the key from the given file (the agents name the server's port in theirs). */
    public CmsPort(String propertiesFile) {
        super(KEY, propertiesFile, DEFAULT);
    }

    /** Reads the key from the server's own properties file. */
    public CmsPort() {
        // GwlmCmsRemoteObject uses this form, so every server object is exported on the same port.
        this(Utils.getGwlmCmsProperties());
    }
}
