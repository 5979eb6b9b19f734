/*
 * Checks the node's license by passing a fixed license file path to the platform's license call
 * and wrapping the two returned codes in a LicenseResult.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Utils;

import java.io.File;

/**
 * Purpose: Provides access to the node / machine license.
 */
class NodeLicense {

    /**
     * Built once, when the class loads, from the etc directory that Utils reports.
     */
    final static private String LICENSE_FILE = 
                                    Utils.getGwlmEtc() + File.separator + 
                                    "gwlmagent.license";

    /**
     * Created eagerly at class load, so every getInstance call returns this same object.
     */
    static private NodeLicense instance = new NodeLicense();

    static NodeLicense getInstance() {
        return instance;
    }

    LicenseResult check() throws PlatformException {
        // One-element arrays serve as out-parameters that checkLicense fills with the result code
        // and the license type.
        int[] rc = new int[1];
        int[] lt = new int[1];

        Platform.ltu().checkLicense(LICENSE_FILE, rc, lt);

        return new LicenseResult(rc[0], lt[0]);
    }
}
