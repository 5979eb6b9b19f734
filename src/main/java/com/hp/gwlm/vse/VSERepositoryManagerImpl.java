/*
 * Gives VSE repository access on top of ConfigMediator, PropertyManager and ConfigManagerFactory,
 * and rethrows checked failures as VSERepositoryException. Database settings come from the
 * PropertyManager built in the constructor. Each write opens an edit session, applies its changes
 * and then removes the session, keeping the returned warnings for getValidationWarnings. On an
 * exception, exceptionCleanup discards a session that is still open and then rethrows. Lookups
 * wrap Workload, PolicyDescriptor and ResourceDomainDescriptor results in VSE types, and
 * queueAction hands Runnables to a queue that is created on first use.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.utils.PropertyManager;
import com.hp.gwlm.util.ThreadedQueue;

import java.rmi.RemoteException;
import java.util.Date;

class VSERepositoryManagerImpl implements VSERepositoryManager {

    /**
     * Holds the warnings from the last removeEditSession that succeeded, shared by all three write
     * methods, so each successful write replaces the previous value; it stays null until the first
     * one.
     */
    private String[]            warnings;

    private PropertyManager props;

    /**
     * Created by the first queueAction call and reused after that.
     */
    private ActionQueue     actionQueue;


    /**
     * A failure here surfaces as VSERepositoryException, so any instance that is built has props
     * set for the database getters.
     */
    VSERepositoryManagerImpl() throws VSERepositoryException {
        try {
            props = new PropertyManager();
        } catch (PropertyException ex) {
            throw  new VSERepositoryException(ex);
        }
    }


    //--- Methods to manage the database configuration -----------------------
    public  String  getDBURL() throws VSERepositoryException {
        try {
            return props.getDBURL(1);
        } catch (PropertyException ex) {
            throw  new VSERepositoryException(ex);
        }
    }

    public  String  getDBUsername() throws VSERepositoryException {
        try {
            return props.getDBUser(1);
        } catch (PropertyException ex) {
            throw  new VSERepositoryException(ex);
        }
    }

    public  String  getDBPassword() throws VSERepositoryException {
        try {
            return props.getDBPass(1);
        } catch (PropertyException ex) {
            throw  new VSERepositoryException(ex);
        }
    }

    public  String  getDBDriver() throws VSERepositoryException {
        try {
            return props.getDBDriver();
        } catch (PropertyException ex) {
            throw  new VSERepositoryException(ex);
        }
    }

    public Date     getLastUpdateTime() throws VSERepositoryException{
        try {
            // A config manager is obtained from the factory on every call; StorageException and
            // RemoteException are both wrapped the same way.
            return  ConfigManagerFactory.create(true).getLastUpdateTime();
        } catch ( StorageException ex) {
            throw  new VSERepositoryException(ex);
        } catch (RemoteException ex) {
            throw  new VSERepositoryException(ex);
        }
    }



    //--- Methods to add or save and create new Workloads --------------------
    public long storeWorkload( VSEWorkload wkld) throws VSERepositoryException {

        // A value of -1 means no session is open, and exceptionCleanup relies on it to decide
        // whether to discard anything.
        long editSession= -1;
        // Assigned only after a successful commit.
        long newID = -1;

        // The cast sits outside the try, so a VSEWorkload of another class fails with
        // ClassCastException before any session opens, not with VSERepositoryException.
        VSEWorkloadImpl vseWkld = (VSEWorkloadImpl)wkld;

        try {
            long session = ConfigMediator.createEditSession("VSEWorkload: Store");
            // Copied only after creation succeeds, so if createEditSession throws, editSession
            // stays -1 and nothing is discarded.
            editSession = session;

            this.doStoreWorkload(wkld,session);

            // Cleared before removeEditSession runs, so if removal throws, exceptionCleanup will
            // not try to discard the same session again.
            editSession = -1;  // reset since the edit session has been used up and discarded.
            warnings = ConfigMediator.removeEditSession(session);
            // The wkld passed in never gets updated with the true internal Workload object
            // retrieved back from persistance.
            newID = vseWkld.getWorkload().getID();

        } catch (Exception ex) {
            // Rethrows as VSERepositoryException, after discarding any open session.
            exceptionCleanup(ex, editSession);
        }

        // Reached only on success, because exceptionCleanup always throws; the ID is read from the
        // wrapped Workload after the session was removed.
        return newID;
    }


    /**
     * All workloads share one edit session, so a failure on any element discards that shared
     * session. An empty array opens and removes a session with no stores, and a null array fails
     * inside the try and is wrapped.
     */
    public void storeWorkload( VSEWorkload[] wkldArray) throws VSERepositoryException {

        long editSession= -1;

        try {
            long session = ConfigMediator.createEditSession("VSEWorkload: Store[]");
            editSession = session;

            for (int i=0; i < wkldArray.length; i++) {
                this.doStoreWorkload(wkldArray[i],session);
            }
            editSession = -1;  // reset since the edit session has been used up and discarded.
            warnings = ConfigMediator.removeEditSession(session);

        } catch (Exception ex) {
            exceptionCleanup(ex, editSession);
        }
    }



    //--- Methods to delete a Workload ---------------------------------------

    public void deleteWorkload( VSEWorkload wkld) throws VSERepositoryException {

        long        editSession= -1;


        // A workload managed by GWLM is refused before any session is opened; a
        // VSERepositoryException from isManagedByGwlm itself passes straight through.
        if (wkld.isManagedByGwlm()) {
            throw  new VSERepositoryException (MessageKey.VSE_DELETE_WKLD);
        }
        try {
            assert wkld instanceof VSEWorkloadImpl;
            // Unlike storeWorkload, this cast is inside the try, so with assertions off a wrong
            // type is wrapped as VSERepositoryException.
            VSEWorkloadImpl wkldImpl = (VSEWorkloadImpl) wkld;

            long session = ConfigMediator.createEditSession("VSEWorkload: Delete");
            editSession = session;
            ConfigMediator.remove(wkldImpl.getWorkload(), session);

            editSession = -1;  // reset since the edit session has been used up and discarded.
            warnings = ConfigMediator.removeEditSession(session);

        } catch (Exception ex) {
            exceptionCleanup(ex, editSession);
        }
    }


    /**
     * Never returns null. Before any successful write it returns an empty array; after one it
     * returns the stored array itself rather than a copy.
     */
    public String[]   getValidationWarnings() {
        if (warnings == null)
            return new String[0];
        return warnings;
    }


    //--- Methods to search for Workloads based on various items -------------
    public boolean      isWorkloadDeployed(long WkldID) throws VSERepositoryException {

        try {
            // Only the ID is supplied here, with the name left empty; findSRDIDForWkld and
            // findSRDStateForWkld build their lookup key the same way.
            return ConfigMediator.isWorkloadDeployed(new Workload("",WkldID));
        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }


    public VSEWorkload findWorkloadByID(long id) throws VSERepositoryException {

        try {
            Workload wkld = ConfigMediator.getWkld(id);
            // An unknown ID yields null rather than an exception.
            if (wkld == null) {
                return null;
            } else {
                return new VSEWorkloadImpl(wkld);
            }
        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }



    public VSEWorkload[] findWorkloadByHost(String hostname) throws VSERepositoryException {

        try {
            java.util.List vseWorkloadList = new java.util.ArrayList();
            Workload[]     wkldList = ConfigMediator.listWklds();

            for (int i=0; i<wkldList.length; i++) {
                // The match ignores case, and equalsIgnoreCase returns false for a null argument,
                // so a null hostname gives an empty result.
                if (wkldList[i].getHostname().equalsIgnoreCase(hostname))
                    vseWorkloadList.add(new VSEWorkloadImpl(wkldList[i]));
            }

            // The array is sized to the number of matches, so a host with no workloads gives an
            // empty array, not null.
            return (VSEWorkload[])vseWorkloadList.toArray(new VSEWorkload[vseWorkloadList.size()]);

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }




    public VSEWorkload[] findAllWorkloads() throws VSERepositoryException {

        try {
            Workload[] wkldList = ConfigMediator.listWklds();
            // There is one wrapper per workload, kept in the order ConfigMediator lists them; no
            // workloads gives an empty array.
            VSEWorkload[] vseWklds = new VSEWorkload[wkldList.length];
            for (int i=0; i<wkldList.length; i++)
                vseWklds[i] = new VSEWorkloadImpl(wkldList[i]);

            return vseWklds;

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }




    public VSEPolicy[] findPoliciesForWkld(long WkldID) throws VSERepositoryException {

        try {
            PolicyDescriptor[] policies = ConfigMediator.getPDforWkld(WkldID);

            // A null policy list from ConfigMediator becomes an empty array.
            if (policies != null) {
                VSEPolicyImpl[]  vsePoliciesImpl = new VSEPolicyImpl[policies.length];
                for (int i=0; i<policies.length; i++)
                    vsePoliciesImpl[i] = new VSEPolicyImpl(policies[i]);

                // A VSEPolicyImpl array is returned where VSEPolicy[] is declared, which Java
                // array covariance allows; storing any other VSEPolicy class into it throws
                // ArrayStoreException.
                return vsePoliciesImpl;
            }

            return new VSEPolicyImpl[0];

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }




    public String[] findSRDIDForWkld(long WkldID) throws VSERepositoryException{

        try {
            ResourceDomainDescriptor[] rds = ConfigMediator.getRDDs(new Workload("",WkldID));

            String[] srdIDs = new String[rds.length];


            if (rds != null && rds.length > 0) {
                // Each descriptor ID becomes its decimal string, so ID 17 becomes "17", in the
                // same order as the descriptors.
                for (int i=0; i<rds.length; i++)
                    srdIDs[i] = Long.toString(rds[i].getID());

                return srdIDs;
            }

            return new String[0];

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }



    public String[] findSRDStateForWkld(long WkldID) throws VSERepositoryException{

        try {
            ResourceDomainDescriptor[] rds = ConfigMediator.getRDDs(new Workload("",WkldID));

            String[] srdState = new String[rds.length];


            if (rds != null && rds.length > 0) {
                // Status strings keep the order of the descriptors, so index i matches index i of
                // findSRDIDForWkld for the same workload.
                for (int i=0; i<rds.length; i++)
                    srdState[i] = rds[i].getStatus();

                return srdState;
            }

            return new String[0];

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }



    public String findCompTypeForWkld(long WkldID) throws VSERepositoryException {

        try {
            ContainerDescriptor cd = ConfigMediator.getCDforWkld(WkldID);

            // A workload with no container yields an empty string rather than null; the native ID
            // and hostname lookups below follow the same rule.
            if (cd == null)
                return "";
            return cd.getType();

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }



    public String findCompNativeIDForWkld(long WkldID) throws VSERepositoryException {

        try {
            ContainerDescriptor cd = ConfigMediator.getCDforWkld(WkldID);

            if (cd == null)
                return "";

            return cd.getNativeId();

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }


    public String findHostnameForWkld(long WkldID) throws VSERepositoryException {

        try {
            ContainerDescriptor cd = ConfigMediator.getCDforWkld(WkldID);

            if (cd == null)
                return "";

            return cd.getHostName();

        } catch (ConfigException ex) {
            throw  new VSERepositoryException(ex);
        }
    }





    // **** Private Methods


    private void  exceptionCleanup(Exception ex, long editSession) throws VSERepositoryException{

        // Always ends by throwing VSERepositoryException wrapping the original error, even when
        // discarding the session throws ConfigException.
        try {
            // Only a session that was opened and not yet handed to removeEditSession is discarded.
            if (editSession != -1) {
                ConfigMediator.discardEditSession(editSession);
            }
            // This throw is not a ConfigException, so it leaves the method directly. The catch
            // handles only a failing discardEditSession, and both paths wrap the original ex, not
            // ex2.
            throw  new VSERepositoryException(ex);
        } catch (ConfigException ex2) {
            // the edit session could not be discarded; the original error is still reported
            throw  new VSERepositoryException(ex);
        }
    }



    /**
     * Picks the storage call by ID. An ID of -1 marks a new workload, which saveVseCLI stores. For
     * an existing ID, the stored name is compared with the current one: a different name leads to
     * rename, an equal name to saveVse. Every call uses the caller's session, and the caller
     * removes that session afterwards.
     */
    private void doStoreWorkload( VSEWorkload wkldVse,
                             long editSession)
    throws NodeException, ConfigException, ValidationException {

        assert wkldVse instanceof VSEWorkloadImpl;

        Workload wkld;

        wkld = ((VSEWorkloadImpl)wkldVse).getWorkload();

        if (wkldVse.getID() != -1) {
            // check if the Workload name has changed since we found it...
            if (!ConfigMediator.getWkld(wkldVse.getID()).getName().equals(wkldVse.getName())) {
                // When the name differs, rename is the only call made for this workload in this
                // pass; saveVse is not called.
                ConfigMediator.rename(wkld, wkldVse.getName(), editSession);
            }
            else {
                ConfigMediator.saveVse(wkld, editSession, true);
            }
        }
        else {
            // new workload without an ID yet
            ConfigMediator.saveVseCLI(wkld, editSession, true);
        }
    }



    /**
     * Execute an action asynchronously
     *
     * @param action  the action to execute
     */
    public void queueAction(Runnable action) {
        // The queue is built on first use, and later calls enqueue into that same instance.
        if (actionQueue == null)
            actionQueue = new ActionQueue();
        actionQueue.enqueue(action);
    }



    /**
     * Each task taken by process is cast to Runnable, run on the caller of process, and reported
     * as handled by returning true; a task of any other type fails the cast.
     */
    private class ActionQueue extends ThreadedQueue {
        ActionQueue() {
            super("ActionQueue, VSERepositoryManager");
        }

        public boolean  process(Object task) throws Exception {
            assert((task instanceof Runnable));

            ((Runnable)task).run();
            return  true;
        }
    }

}
