package com.hp.gwlm.vse;

/**
 * <p>Logical representation of a Workload. A VSEWorkload provides a VSE view to a Workload.
 * This view is a combination of information from both Storage and nodeMgr. At times functions
 * selectively default to one side and ignore values on the other.</p>
 *
 */
public interface VSEWorkload extends VSEActions {

    /**
     * <p>Returns the unique identifier for the workload.</p>
     *
     * @return                  the workload ID
     */
    public long getID();

    /**
     * <p>Returns the uuid for this workload.</p>
     *
     * @return                  the uuid
     */
    public String getUUID() throws VSERepositoryException;

    /**
     * <p>Set the uuid for this workload.</p>
     *
     * @param uuid              The uuid for the workload
     */
    public void setUUID(String uuid);

    /**
     * <p>Returns the name of the workload.</p>
     *
     * @return                  the workload name
     */
    public String getName();

    /**
     * <p>Set the name of the workload.</p>
     *
     * @param name              the workload name
     */
    public void setName(String name);

    /**
     * <p>Return the name of the host associated with the workload.</p>
     *
     * @return                  the hostname
     */
    public String getHostname() throws VSERepositoryException;

    /**
     * <p>Sets the name of the host associated with the workload.</p>
     *
     * @param hostname          the hostname
     */
    public void setHostname(String hostname);

    /**
     * <p>Return the description for the workload.</p>
     *
     * @return                  the workload description
     */
    public String getDescription();

    /**
     * <p>Sets the description for the Workload.</p>
     *
     * @param desc              the workload description
     */
    public void setDescription(String desc);

    /**
     * <p>Is the workload deployed on a container?</p>
     *
     * @return                  <code>true</code> if the workload is deployed, <code>false</code> otherwise
     */
    public boolean isDeployed() throws VSERepositoryException;


    /**
     * Is the workload managed by GWLM, if so then we must not allow edits on the UI.
     *
     * @return                  <code>true</code> if the workload is managed, <code>false</code> otherwise
     */
    public boolean isManagedByGwlm() throws VSERepositoryException;

    /**
     * Get the isWholeOS flag if a workload is;
     * <ul>
     * <li>whole OS - discovered and no child container</li>
     * <li>vm guest - discovered and child container</li>
     * <li>other/vse - vse workloads only - note we never get isWholeOS, but this value may have a "VM Guest" state</li>
     * </ul>
     *
     * @return                  <code>true</code> if the workload is considered a wholeOS workload,
     *                          <code>false</code> otherwise
     */
    public boolean isWholeOS();

    /**
     * Get the isVMGuest flag if a workload is;
     * <ul>
     * <li>whole OS - discovered and no child container</li>
     * <li>vm guest - discovered and child container</li>
     * <li>other/vse - vse workloads only - note we never get isWholeOS, but this value may have a
     * "VM Guest" state</li>
     * </ul>
     *
     * @return                  <code>true</code> if the workload is considered a VM guest workload,
     *                          <code>false</code> otherwise
     */
    public boolean isVMGuest();

    /**
     * Get the isOther flag if a workload is;
     * <ul>
     * <li>whole OS - discovered and no child container</li>
     * <li>vm guest - discovered and child container</li>
     * <li>other/vse - vse workloads only - note we never get isWholeOS, but this value may have a "VM Others" state</li>
     * </ul>
     *
     * @return                  <code>true</code> if the workload is considered an other workload,
     *                          <code>false</code> otherwise
     */
    public boolean isOther();

    /**
     * Set the isWholeOS state for the Workload. This state is only used for discovered workloads.
     *
     * @param wholeOS           <code>true</code> if the workload is considered a wholeOS workload,
     *                          <code>false</code> otherwise
     */
    public void  setIsWholeOS(boolean wholeOS);

    /**
     * Set the isVMGuest state for the Workload. This state is only used for discovered workloads.
     *
     * @param vmGuest           <code>true</code> if the workload is considered a VM Guest workload,
     *                          <code>false</code> otherwise
     */
    public void  setIsVMGuest(boolean vmGuest);

    /**
     * Set the isOther state for the Workload. This state is only used for discovered workloads.
     *
     * @param other             <code>true</code> if the workload is considered a VM Others workload,
     *                          <code>false</code> otherwise
     */
    public void  setIsOther(boolean other);

    /**
     * Adds a user to the Workloads list of users.
     *
     * @param name              user name
     */
    public void addUser(String name);

    /**
     * <p>Removes a user from the Workloads list of users.</p>
     *
     * @param name              user name
     */
    public void removeUser(String name);

    /**
     * <p>Adds an application to the Workloads list of applications.</p>
     *
     * @param name      application name with an attached version
     * @param altNames         array of string values to be considered as alternate names for an application
     */
    public void addApplication(String name, String[] altNames) throws VSERepositoryException;

    /**
     * <p>Removes an application from the Workloads list of applications.</p>
     *
     * @param name      application name with an attached version
     * @param altNames         array of string values to be considered as alternate names for an application
     */
    public void removeApplication(String name, String[] altNames) throws VSERepositoryException;

    /**
     * <p>Returns a list of users.</p>
     *
     * @return                  an array of user names
     */
    public String[] listUsers();

    /**
     * Return the list of application names known to Global Workload Manager.
     *
     * @return                  a list of application names
     */
    public String[] listApplications();

    /**
     * Return the list of application alternate names known to Global Workload Manager.
     *
     * @param app               The application name to look up
     * @return                  a list of application alternate names
     */
    public String[]  listAppAltNames(String app);

    /**
     * Find the set of policies that belong to the workload.
     *
     * @return                  an array of VSEPolicy objects
     */
    public VSEPolicy[] listPolicies() throws VSERepositoryException;

    /**
     * <p>Lookup the name for the workload themed type for the container associated with the workload.</p>
     *
     * @return                  the simple name of the workload type.
     */
    public String getCompartmentType() throws VSERepositoryException;


    /**
     * <p>Find the native ID for the container that the workload is mapped to.</p>
     *
     * @return                  the native ID
     */
    public String getCompartmentNativeID() throws VSERepositoryException;
}
