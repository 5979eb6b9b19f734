package com.hp.gwlm.vse;

import java.util.Date;

/**
 * <p>Representation of Global Workload Management (GWLM) License Information.</p>
 *
 */
public interface VSELicense {

        /**
        * Is software currently in trial mode?
        *
        * @return                  <code>true</code> if software is in trial mode, <code>false</code> otherwise
        */
        public  boolean isTrial();

        /**
         * Is software currently valid?
         *
         * @return                  <code>true</code> if the software is valid, <code>false</code> otherwise
         */
        public  boolean isValid();


    /**
     * Get the product ID the license is for.
     *
     * @return                  The product id
     */
    public String getProductID();

    /**
     * <p>Return trial expiration date.</p>
     *
     * @return                  The date of trial expiration
     */
    public Date getTrialExpiration() throws UnsupportedOperationException;

}
