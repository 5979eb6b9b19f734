package com.hp.gwlm.vse;

/**
 * An abstract factory for creating VSE Repository Business Entities.
 *
 */
public abstract class VSEFactory {
    /**
     * Process-wide default instance, created when the class loads; every caller of getFactory
     * shares it until setFactory replaces it.
     */
    private static VSEFactory factory = new VSEFactoryImpl();

    /**
     * Gets the vSE factory.
     *
     * @return                  a <code>VSEFactory</code> object
     */
    public static final VSEFactory getFactory() {
        // Returns whatever setFactory last stored, including null if null was set.
        return factory;
    }

    /**
     * <p>Set the vSE factory.</p>
     */
    public static final void setFactory(VSEFactory factory) {
        // Replaces the factory for all later callers; there is no synchronization, so the swap
        // belongs before other threads start using getFactory.
        VSEFactory.factory = factory;
    }

    /**
     * Factory method for the Repository Manager.
     *
     * @return                          A new <code>VSERepositoryManager</code> object
     * @exception VSERepositoryException
     */
    public abstract VSERepositoryManager create() throws VSERepositoryException;


    /**
     * Factory method for the License Manager.
     *
     * @return                          A new <code>VSELicenseManager</code> object
     * @exception VSERepositoryException
     */
    public abstract VSELicenseManager createLicenseMgr() throws VSERepositoryException;
}
