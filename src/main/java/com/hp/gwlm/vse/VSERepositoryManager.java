package com.hp.gwlm.vse;

import java.util.Date;

/**
 * The interface for accessing the VSE Repository entities.
 *
 */
public interface VSERepositoryManager {

    //--- Methods to manage the database configuration -----------------------

    /**
     * Return the Authorized Database URL for this VSE datasource.
     *
     * @return                  the database URL in String format
     */
    public  String  getDBURL() throws VSERepositoryException;


    /**
     * Return the Database username for this VSE datasource.
     *
     * @return                  the username in String format
     */
    public  String  getDBUsername() throws VSERepositoryException;


    /**
     * Return the Database password for this VSE datasource.
     *
     * @return                  the password in String format
     */
    public  String  getDBPassword() throws VSERepositoryException;


    /**
     * Return the Database driver for this VSE datasource.
     *
     * @return                  the driver String
     */
    public  String  getDBDriver() throws VSERepositoryException;


    /**
     * <p>Return the Last Update time of this VSE datasource.</p>
     *
     * @return A Date which represents the time of the Last Update
     */
    public Date  getLastUpdateTime() throws VSERepositoryException;



    //--- Methods to add or save and create new Workloads --------------------

    /**
     * Save a Workload to the GWLM database.
     * Save the Workloads internal data to the repository.
     *
     * @param wkld              a  VSE Workload that has been created with the setter methods
     * @return                  the ID of the workload object stored
     */
    public long storeWorkload( VSEWorkload wkld) throws VSERepositoryException;


    /**
     * Saves an Array of Workloads to the GWLM database.
     *
     * @param wkldArray          a list of  VSE Workload that has been created with the setter methods
     */
    public void storeWorkload( VSEWorkload[] wkldArray) throws VSERepositoryException;




    //--- Methods to delete a Workload ---------------------------------------

    /**
     * Remove the Workload from the database.
     *
     * @param wkld              the workload object to remove from the database
     */
    public void deleteWorkload( VSEWorkload wkld) throws VSERepositoryException;



    /**
     * Returns the warnings from the most recent successful store or delete on this manager; an
     * empty array is returned, never null, when none were recorded.
     */
    public String[]  getValidationWarnings();



    //--- Methods to search for Workloads based on various items -------------

    /**
     * Returns true if the Workload is deployed.
     *
     * @param WkldID              The Workload ID of the Workload in question
     * @return                  boolean that is true if the Workload is deployed
     */
    public boolean   isWorkloadDeployed(long WkldID) throws VSERepositoryException;


    /**
     * Finds a registered Workload by its unique ID.
     *
     * @param id                the workload ID
     * @return                  the Workload for the passed in id or null if not found
     */
    public VSEWorkload  findWorkloadByID(long id) throws VSERepositoryException;

    /**
     * Fetch the Workloads that map to this host. There can be more than one Workload mapped to a single host.
     *
     * @param hostname          the hostname to search for, compared ignoring case
     * @return                  an Array of Workloads that map to the host. This returns an empty Array if
     * the host was not found.
     */
    public VSEWorkload[]  findWorkloadByHost(String hostname)  throws VSERepositoryException;


    /**
     * Find all of the workloads registered with GWLM. Returns an empty array when none are found.
     *
     * @return                          a list of the registered workloads
     */
    public VSEWorkload[] findAllWorkloads() throws VSERepositoryException;


    /**
     * Find the set of policies that belong to the Workload.
     *
     * @param WkldID              the Workload ID
     * @return                  an array of VSEPolicy objects
     */
    public VSEPolicy[] findPoliciesForWkld(long WkldID) throws VSERepositoryException;

    /**
     * Fetch a list of SRD IDs of the SRDs that map to this Workload.
    *
     * @param WkldID              the Workload ID
     * @return                  an Array of SRD IDs (in Stringified long format) mapped to this Workload
     */
    public String[] findSRDIDForWkld(long WkldID) throws VSERepositoryException;

    /**
     * Get the status of the SRDs that map to this Workload.
     *
     * @param WkldID              the Workload ID
     * @return                  an Array of SRD status none deployed should be empty
     */
    public String[] findSRDStateForWkld(long WkldID) throws VSERepositoryException;

    /**
     * Lookup the name for the Workload themed type for the container associated with the Workload ID.
     *
     * @param WkldID              the Workload ID
     * @return                  the simple name of the workload type.
     */
    public String findCompTypeForWkld(long WkldID) throws VSERepositoryException;


    /**
     * Find the native ID for the container that the Workload is mapped to.
     *
     * @param WkldID              the workload in question
     * @return                  the native ID
     */
    public String findCompNativeIDForWkld(long WkldID) throws VSERepositoryException;


    /**
     * Find the hostname that the Workload is deployed on.
     *
     * @param WkldID              the workload in question
     * @return                  the hostname for the server
     */
    public String findHostnameForWkld(long WkldID) throws VSERepositoryException;


    /**
     * Schedule an action to be run at a later time.
     *
     * @param action a runnable command
     */
    public void queueAction(Runnable action);

}
