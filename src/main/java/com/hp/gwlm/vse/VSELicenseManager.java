package com.hp.gwlm.vse;

/**
 * <p>A factory for creating VSELicense objects.</p>
 *
 */
public interface VSELicenseManager {

    /**
     * Looks up the license for a single host; any failure is reported as VSERepositoryException.
     */
    public VSELicense getLicense(String hostname) throws VSERepositoryException;
}
