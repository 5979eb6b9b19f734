package com.hp.gwlm.vse;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;

/**
 * VSE view of one Workload. Edits go to the wrapped Workload, except the name of a
 * stored workload: it is kept here, so that storing it can tell a rename from a save.
 * Repository facts (deployment, policies, compartment) come from ConfigMediator.
 */
class VSEWorkloadImpl implements VSEWorkload {

    /**
     * Already contains a query string, so the ID is appended with '&'.
     */
    static final String URL_EDIT = "/gwlm/configure/workloads/editWorkload.jsp?command=edit";
    /**
     * Have no query string, so the ID is appended with '?'.
     */
    static final String URL_DELETE = "/gwlm/configure/workloads/deleteWorkload.jsp";
    /**
     * These two have no query string either, so the ID is appended with '?'.
     */
    static final String URL_SRD = "/gwlm/configure/srds/viewSRD.jsp";
    static final String URL_REPORT = "/gwlm/reports/workloadReport.jsp";

    private Workload workload;
    /**
     * For a stored workload this may differ from workload.getName() until the workload is stored.
     */
    private String   name;

    VSEWorkloadImpl(Workload workload) {
        this.workload = workload;
        this.name = workload.getName();
    }

    Workload getWorkload() { return workload; }

    public long getID() { return workload.getID(); }

    public String getUUID() throws VSERepositoryException { return workload.getUUID(); }

    public void setUUID(String uuid) { workload.setUUID(uuid); }

    public String getName() { return name; }

    /**
     * A workload not yet stored (ID -1) takes the name at once; a stored one is renamed
     * when it is stored.
     */
    public void setName(String name) {
        this.name = name;
        // An ID of -1 marks a workload that has not been stored.
        if (workload.getID() == -1)
            workload.setName(name);
    }

    public String getHostname() throws VSERepositoryException { return workload.getHostname(); }

    public void setHostname(String hostname) { workload.setHostname(hostname); }

    public String getDescription() { return workload.getDescription(); }

    public void setDescription(String desc) { workload.setDescription(desc); }

    public boolean isDeployed() throws VSERepositoryException {
        try {
            // ConfigException is wrapped, so callers only ever see VSERepositoryException.
            return ConfigMediator.isWorkloadDeployed(workload);
        } catch (ConfigException ex) {
            throw new VSERepositoryException(ex);
        }
    }

    /**
     * A workload is managed while it is deployed.
     */
    public boolean isManagedByGwlm() throws VSERepositoryException { return isDeployed(); }

    public boolean isWholeOS() { return workload.isWholeOS(); }

    public boolean isVMGuest() { return workload.isVMGuest(); }

    public boolean isOther() { return workload.isOther(); }

    public void setIsWholeOS(boolean wholeOS) { workload.setIsWholeOS(wholeOS); }

    public void setIsVMGuest(boolean vmGuest) { workload.setIsVMGuest(vmGuest); }

    public void setIsOther(boolean other) { workload.setIsOther(other); }

    /**
     * The wrapped Workload takes arrays, so each user is passed as a one-element array.
     */
    public void addUser(String name) { workload.addUser(new String[] { name }); }

    public void removeUser(String name) { workload.removeUser(new String[] { name }); }

    public void addApplication(String name, String[] altNames) throws VSERepositoryException {
        try {
            // The path and alternate names are wrapped together in one Application. A
            // GwlmException from Workload is wrapped like the repository errors.
            workload.addApplication(new Application[] { new Application(name, altNames) });
        } catch (GwlmException ex) {
            throw new VSERepositoryException(ex);
        }
    }

    public void removeApplication(String name, String[] altNames) throws VSERepositoryException {
        try {
            // Removal builds an Application with the same path and alternate names; which entry it
            // matches is decided by Workload.
            workload.removeApplication(new Application[] { new Application(name, altNames) });
        } catch (GwlmException ex) {
            throw new VSERepositoryException(ex);
        }
    }

    public String[] listUsers() { return workload.getUsers(); }

    public String[] listApplications() {
        Application[] apps = workload.getApplications();
        // Paths come back in the order of getApplications().
        String[] paths = new String[apps.length];
        for (int i = 0; i < apps.length; i++)
            paths[i] = apps[i].getPath();
        return paths;
    }

    /**
     * @return the alternate names of the application with path app; empty if there is none
     */
    public String[] listAppAltNames(String app) {
        Application[] apps = workload.getApplications();
        for (int i = 0; i < apps.length; i++) {
            // Paths are compared exactly with equals, and the first match wins.
            if (apps[i].getPath().equals(app))
                return apps[i].getAltNames();
        }
        return new String[0];
    }

    /**
     * The policies stored for the workload; for one not yet stored, those attached to it.
     */
    public VSEPolicy[] listPolicies() throws VSERepositoryException {
        PolicyDescriptor[] pds;
        try {
            // A stored workload's policies are read from the repository, so policies attached to
            // this object but not yet stored are not listed.
            pds = (getID() == -1) ? workload.getPolicyDescriptors()
                                  : ConfigMediator.getPDforWkld(getID());
        } catch (ConfigException ex) {
            throw new VSERepositoryException(ex);
        }
        // A null result is treated as no policies.
        if (pds == null)
            return new VSEPolicy[0];
        VSEPolicy[] policies = new VSEPolicy[pds.length];
        for (int i = 0; i < pds.length; i++)
            policies[i] = new VSEPolicyImpl(pds[i]);
        return policies;
    }

    public String getCompartmentType() throws VSERepositoryException {
        ContainerDescriptor cd = getContainer();
        // With no container, both compartment getters return an empty string rather than null.
        return cd == null ? "" : cd.getType();
    }

    public String getCompartmentNativeID() throws VSERepositoryException {
        ContainerDescriptor cd = getContainer();
        return cd == null ? "" : cd.getNativeId();
    }

    private ContainerDescriptor getContainer() throws VSERepositoryException {
        try {
            return ConfigMediator.getCDforWkld(getID());
        } catch (ConfigException ex) {
            throw new VSERepositoryException(ex);
        }
    }

    //--- VSEActions: the URLs carry the workload ID as the selection parameter

    public String[] getSRDPageURL() {
        // There is only one SRD page, so the array always has a single element.
        return new String[] { getPrimarySRDPageURL() };
    }

    public String getPrimarySRDPageURL() {
        // Example: ID 42 gives "/gwlm/configure/srds/viewSRD.jsp?vseSelectedWorkload=42".
        return URL_SRD + "?vseSelectedWorkload=" + getID();
    }

    public String getReportPageURL() {
        return URL_REPORT + "?vseSelectedWorkload=" + getID();
    }

    public String getEditPageURL() {
        // Example: ID 42 gives "...editWorkload.jsp?command=edit&vseSelectedWorkload=42".
        return URL_EDIT + "&vseSelectedWorkload=" + getID();
    }

    public String getDeletePageURL() {
        return URL_DELETE + "?vseSelectedWorkload=" + getID();
    }

    /**
     * The property page reuses the edit page and command.
     */
    public String getPropertyPageURL() {
        return getEditPageURL();
    }
}
