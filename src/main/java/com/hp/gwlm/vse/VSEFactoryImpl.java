package com.hp.gwlm.vse;

/**
 * Default factory; each call builds a fresh manager, so managers and their warnings and action
 * queues are never shared between callers.
 */
public class VSEFactoryImpl extends VSEFactory {

    /**
     * Factory method for the Repository Manager.
     *
     * @return A new <code>VSERepositoryManager</code> object
     * @exception VSERepositoryException
     */
    public VSERepositoryManager create() throws VSERepositoryException {
        // The constructor loads the property manager and may throw VSERepositoryException.
        return new VSERepositoryManagerImpl();
    }

    /**
     * Factory method for the License Manager.
     *
     * @return A new <code>VSELicenseManager</code> object
     * @exception VSERepositoryException
     */
    public VSELicenseManager createLicenseMgr() throws VSERepositoryException {
        // Builds no state up front; the node lookup happens in getLicense.
        return new VSELicenseManagerImpl();
    }
}
