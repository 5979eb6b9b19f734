/*
 * Adapts a LicenseResult to the VSELicense view. Trial, validity and expiration are read from the
 * wrapped result on each call, while the product ID is a fixed constant.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.LicenseResult;

import java.util.Date;

class VSELicenseImpl implements VSELicense {
    private LicenseResult  license;
    private static final String LTU_PRODUCT_ID = "T2762AA";

    VSELicenseImpl(LicenseResult license) {
        this.license = license;
    }

    public boolean isTrial() { return license.isTrial();  }

    public boolean isValid() { return license.isValid();  }

    public String getProductID() {
        return LTU_PRODUCT_ID;
    }

    public Date getTrialExpiration() {
        return license.getExpiration();
    }
}
