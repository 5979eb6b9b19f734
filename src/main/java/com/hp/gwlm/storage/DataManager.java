package com.hp.gwlm.storage;

import com.hp.gwlm.cms.GwlmCmsRemoteObject;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOContainer;
import com.hp.gwlm.storage.dao.DAODataSample;
import com.hp.gwlm.storage.dao.DAOException;
import com.hp.gwlm.storage.dao.DAOFactory;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.dao.DAOResourceDomain;
import com.hp.gwlm.storage.dao.DAOWorkload;
import com.hp.gwlm.storage.dao.DAOWorkloadApp;
import com.hp.gwlm.storage.dao.DAOWorkloadUser;
import com.hp.gwlm.storage.dao.Transaction;
import com.hp.gwlm.storage.dao.cache.CacheAssociations;
import com.hp.gwlm.storage.dao.cache.CacheContainer;
import com.hp.gwlm.storage.dao.cache.CachePolicy;
import com.hp.gwlm.storage.dao.cache.CacheResourceDomain;
import com.hp.gwlm.storage.dao.cache.CacheWorkload;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadApp;
import com.hp.gwlm.storage.dao.cache.CacheWorkloadUser;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.FactoryRestarter;
import com.hp.gwlm.storage.utils.HistConfigCache;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Storage service that records configuration snapshots and workload samples through a DAO factory.
 * It caches rebuilt configurations by snapshot time and remembers the time of the last config
 * write.
 */
public class DataManager extends GwlmCmsRemoteObject implements HistoryManager,
                                                                ConfigManager
{
  private HistConfigCache   history = null;
  private DAOFactory        factory = null;
  private Date              lastWrite;

  public DataManager()
    throws StorageException, RemoteException
  {
    super();
    try
      {
        history = new HistConfigCache();
        factory = DAOFactory.getFactory(DAOFactory.FACTORY_PGSQL);
        // The DAO factory is wrapped in a FactoryRestarter, and every later DAO and transaction
        // comes from the wrapper.
        factory = new FactoryRestarter(factory);
      }
    catch (DAOException e)
      { throw new StorageException(e); }
  }

  public void storeHistory(SampleTransport st)
    throws StorageException, RemoteException
  {
    Transaction trans = null;
    try {
      DAODataSample daoDS;
      /*
       * Don't hold the synchronization lock while appending new data.
       */
      synchronized(this) {
          // Only creating the transaction and the DAO happens under the instance lock. The store
          // and the commit below run outside it, so a slow append does not block configuration
          // writes or id allocation.
          trans = factory.createTransaction(false);
          daoDS = factory.getDataSample(trans);
      }
      daoDS.store(st);
      trans.commit();
    }
    catch (DAOException e)
      {
        // The transaction can still be null here if createTransaction itself threw, so rollback is
        // only attempted once one exists.
        if(trans != null)
          trans.rollback();
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_STORE_HISTORY,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
  }

  /**
   * Each sample is stored in its own transaction, so a failure does not stop the rest. The samples
   * that succeed stay committed, and only the last StorageException seen is rethrown once the loop
   * ends.
   */
  public void storeHistory(SampleTransport[] st)
    throws StorageException, RemoteException
  {
          StorageException storeEx = null;
          for (int ix = 0; ix < st.length; ix++) {
              try {
                  storeHistory(st[ix]);
              } catch (StorageException e) { storeEx = e; }
          }
          if (storeEx != null) {
              throw storeEx;
          }
  }


  /**
   * Writes a whole configuration as one snapshot. Every row gets the same timestamp, and that
   * timestamp becomes the config's identity for later lookups. Everything commits or rolls back
   * together.
   */
  public synchronized Date storeConfiguration(ConfigTransport st)
    throws StorageException, RemoteException
  {
    boolean pdFound = false;
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(false);
        DAOPolicy             daoPolicy             =
          factory.getPolicy(trans);
        DAOWorkload           daoWorkload           =
          factory.getWorkload(trans);
        DAOContainer          daoContainer          =
          factory.getContainer(trans);
        DAOAssociations       daoAssociation        =
          factory.getAssociations(trans);
        DAOResourceDomain     daoResourceDomain     =
          factory.getResourceDomain(trans);

        // This one timestamp is shared by every row in the snapshot. Reads later find the snapshot
        // by matching this exact value, so it stays later than the last snapshot stored.
        long time = Math.max(System.currentTimeMillis(),
                             (lastWrite == null) ? 0 : lastWrite.getTime() + 1);

        // Loop through the supplied set of workloads and store them.
        //
        Workload[] workloads = st.getAllWorkloads();
        for (int i=0; i< workloads.length; i++)
          daoWorkload.store(workloads[i],time);

        // Loop through the supplied set of policies and store them.
        //
        PolicyDescriptor[] policies = st.getAllPolicies();
        for (int i=0; i< policies.length; i++)
          daoPolicy.store(policies[i],time);

        // Loop through the supplied set of resource domains and containers
        // and store them. Also store the associations between the
        // objects by adding a row in the associations table.
        //
        ResourceDomainDescriptor[] rdms = st.getAllResourceDomains();
        for (int i=0; i< rdms.length; i++)
          {
            ContainerDescriptor[] conts = rdms[i].getContainerDescriptors();

            daoResourceDomain.store(rdms[i],time);

            // For each container of the current RDM save it and then
            // look up the workload it was attached to by its WkldID.
            for (int j=0; j< conts.length; j++)
              {
                daoContainer.store(conts[j],time);

                // A container is only associated if its WkldID matches a workload in this same
                // transport. A container with no such workload is stored, but it gets no
                // association row.
                Workload wd = findWorkload(workloads,conts[j].getWkldID());
                if(wd != null)
                  {
                    PolicyDescriptor[] pdescrs = wd.getPolicyDescriptors();
                    for (int k=0; k< pdescrs.length; k++)
                      {
                        // An association row is written per policy of the workload, so a workload
                        // with no policies gets no row here.
                        pdFound = true;
                        daoAssociation.store(rdms[i].getID(),conts[j].getID(),
                                             pdescrs[k].getID(),wd.getID(),
                                             time);
                      }
                  }
              }
          }

        // We now deal with the case where a workload has zero containers
        // attached.
        //
        workloads = st.getAllWorkloads();
        for (int i=0; i< workloads.length; i++)
          {
            // existsWkld checks the rows written earlier in this same transaction at the same
            // time, so it relies on that transaction being able to read its own uncommitted
            // writes.
            if(!daoAssociation.existsWkld(workloads[i].getID(),time))
              {
                PolicyDescriptor[] pdescrs =
                  workloads[i].getPolicyDescriptors();

                for (int k=0; k< pdescrs.length; k++)
                  {
                    pdFound = true;
                    daoAssociation.store(-1, -1, pdescrs[k].getID(),
                                         workloads[i].getID(), time);
                  }
              }
          }

        // If no association was stored, store a row with all IDs
        // set to -1.
        //
        if(!pdFound)
          daoAssociation.store(-1, -1, -1, -1, time);

        trans.commit();
        // lastWrite is only updated after a successful commit. getLastUpdateTime returns it
        // without hitting the database.
        lastWrite = new Date(time);

        return lastWrite;
      }
    catch (DAOException e)
      {
        if(trans != null)
          trans.rollback();
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_STORE_CONFIG,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
  }

  public synchronized void truncateHistory(Date before)
    throws StorageException, RemoteException
  {
    try {
        // These DAOs are obtained without a transaction and are closed explicitly. If truncate
        // throws, close is skipped.
        DAODataSample daoDS = factory.getDataSample();
        daoDS.truncate(before);
        daoDS.close();
    } catch (DAOException e) {
        throw new StorageException(e);
    }
  }

  public synchronized void truncateConfigs(Date before)
    throws StorageException, RemoteException
  {
    try {

        // Find the config time at or before the given truncation time
        // and truncate to that config time.
        //
        DAOAssociations daoAssoc = factory.getAssociations();
        // Truncation snaps back to the newest config at or before the given date, so that config
        // survives as the base for any later times. If there is no such config, nothing is
        // removed.
        Date truncateTo = daoAssoc.findAdjacentConfigTime(before);
        // could not find a config entry at or before the given date
        if (truncateTo == null) {
          daoAssoc.close();
          return;
        }

        // The associations go first, and each table is truncated and closed on its own. A failure
        // partway through leaves the earlier tables already truncated.
        daoAssoc.truncate(truncateTo);
        daoAssoc.close();

        DAOPolicy policy = factory.getPolicy();
        policy.truncate(truncateTo);
        policy.close();

        DAOContainer container = factory.getContainer();
        container.truncate(truncateTo);
        container.close();

        DAOResourceDomain resourceDomain = factory.getResourceDomain();
        resourceDomain.truncate(truncateTo);
        resourceDomain.close();

        DAOWorkload workload = factory.getWorkload();
        workload.truncate(truncateTo);
        workload.close();

        DAOWorkloadApp workloadApp = factory.getWorkloadApp();
        workloadApp.truncate(truncateTo);
        workloadApp.close();

        DAOWorkloadUser workloadUser = factory.getWorkloadUser();
        workloadUser.truncate(truncateTo);
        workloadUser.close();
    } catch (DAOException e) {
        throw new StorageException(e);
    }
  }

  /**
   * Returns the IDs of all workloads.
   *
   * @return the set of wd ids
   */
  public long[] getWorkloadIDs()
    throws StorageException, RemoteException
  {
    // Reads use a read-only transaction that is always committed in finally, including on error,
    // to release it.
    Transaction trans = null;
    try {
      DAOAssociations dao;
      /*
       * Don't hold the synchronization lock while reading data.
       */
      synchronized(this) {
          trans = factory.createTransaction(true);
          // The associations DAO here is taken within the transaction created above, like the
          // other readers.
          dao = factory.getAssociations(trans);
      }
      return dao.findAllWkldIDs();
    }
    catch (DAOException e) {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_WD_IDS,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
    }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  /**
   * Returns the IDs of the workloads with the given name within the range.
   *
   * @param name The workload name.
   * @param dr The date range.
   * @return The matching workload IDs.
   */
  public long[] getWorkloadIDs(String name, DateRange dr)
    throws StorageException, RemoteException
  {
    Transaction trans = null;
    long[] ids = null;
    try {
      DAOWorkload dao;
      /*
       * Don't hold the synchronization lock while reading data.
       */
      synchronized(this) {
          trans = factory.createTransaction(true);
          dao = factory.getWorkload(trans);
      }
      ids = dao.findIDs(name, dr);
      return ids;
    } catch (DAOException e) {
        Log.severe(Utils.getMessageText(MessageKey.STORAGE_WD_IDS_RANGE,
                                        new Object[] { name, dr, e.getMessage() }));
        throw new StorageException(e);
    } finally {
        if (trans != null) {
            trans.commit();
        }
    }
  }

  /**
   * Method to get all of the deployed workload names that are
   * associated with a certain policy.
   *
   * @param pdname The policy descriptor name for which deployed
   * workloads are associated. May be null for returning all
   * deployed workloads.
   * @param dr The timeframe for which the workloads must have been deployed.
   * @return A vector containing all of the deployed workload names. May be empty.
   * @throws StorageException
   * @throws RemoteException
   */
  public List getAllDeployedWkldNames(String pdname, DateRange dr)
      throws StorageException, RemoteException
  {
          List retval = null;
      boolean        getFewerConfigs = false;

      // A Vector is used, so repeated adds are synchronized. Names are deduplicated through
      // contains, which makes each add a linear scan.
      retval = new Vector();

      // the range endpoint dates
      long lstart = dr.getStartDate().getTime();
      long lend = dr.getStopDate().getTime();

      long[] allWorkloadIDS = getWorkloadIDs();
      long[] allConfigDates = getConfigDates();

      // Walk the configs backwards from the newest one; stop after the
      // first config that is older than the range start.
      for (int ix = allConfigDates.length - 1;
           ix >= 0 && getFewerConfigs == false; ix--) {

          // is this config time within the range?
          if (allConfigDates[ix] <= lend) {
              if (allConfigDates[ix] < lstart)  {
                  // we're never going to use any more
                  getFewerConfigs = true;
              }
              // Each date is an exact snapshot time, so getConfiguration finds that same snapshot
              // and usually serves it from the cache.
              ConfigTransport config =
                  getConfiguration(new Date(allConfigDates[ix]));

              if (config == null) {
                  Log.finest("Got null config for date "+
                             (new Date(allConfigDates[ix])));
                  continue;
              }
              for (int jx = 0; jx < allWorkloadIDS.length; jx++) {
                  // guard against nonexistent config
                  Workload wk = config.getWorkload(allWorkloadIDS[jx]);
                  if (wk != null && config.isWkldDeployed(allWorkloadIDS[jx])) {
                      String wname = wk.getName();
                      if (! retval.contains(wname)) {
                          // A null pdname means every deployed workload counts. Otherwise a
                          // workload counts if any of its policies has that name. The contains
                          // check above stops it being added twice.
                          if (pdname == null) {
                              retval.add(wname);
                          } else {
                              PolicyDescriptor[] pds = wk.getPolicyDescriptors();
                              for (int kx = 0; kx < pds.length; kx++) {
                                  if (pdname.equals(pds[kx].getName())) {
                                      retval.add(wname);
                                  }
                              }
                          }
                      }

                  }
              }

          }
      }
      return retval;
  }

  public long[] getPolicyIDs(String name, DateRange dr)
    throws StorageException, RemoteException
  {
    Transaction trans = null;
    long[] ids = null;
    try {
      DAOPolicy dao;
      /*
       * Don't hold the synchronization lock while reading data.
       */
      synchronized(this) {
          trans = factory.createTransaction(true);
          dao = factory.getPolicy(trans);
      }
      ids = dao.findIDs(name, dr);
      return ids;
    }
    catch (DAOException e)
    {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_PD_IDS_RANGE,
                               new Object[] { name, dr, e.getMessage() }));
        throw new StorageException(e);
    } finally {
        if (trans != null)
            trans.commit();
    }
  }

  /**
   * Returns the configuration in effect at the given date, meaning the newest snapshot at or
   * before it. Returns null if there is none. Results are cached by snapshot time, not by the date
   * that was asked for.
   */
  public ConfigTransport getConfiguration(Date date)
    throws StorageException, RemoteException
  {
    Transaction         trans = null;
    long                ts = -1;

    try
      {
        DAOAssociations     dao;

        /*
         * Don't hold the synchronization lock while reading data.
         */
        synchronized(this) {
            trans = factory.createTransaction(true);
            dao = factory.getAssociations(trans);
        }

        // Get the time of the configuration prior to or at the specified
        // time.
        Date foundConfigDate = dao.findAdjacentConfigTime(date);
        if (foundConfigDate == null)
          {
            ts = -1;
            // The DAO is closed here when no config is found. The transaction is still committed
            // in finally.
            dao.close();
          }
        else
            ts = foundConfigDate.getTime();

        // If the time is found, then build the configuration or pull
        // it from our cache.
        if(ts != -1)
          {
            ConfigTransport st = null;
            // The history cache has its own lock, separate from the instance lock. Building a
            // config happens outside both locks, so two callers can build the same snapshot at
            // once, and the last put wins.
            synchronized(history)
              {
                if(history.contains(ts))
                  {
                    st = (ConfigTransport) history.get(ts);
                    return st;
                  }
              }
            // buildConfig commits the transaction in its own finally block, and this method's
            // finally commits it again.
            st = buildConfig(ts,trans);
            synchronized(history)
              { history.put(ts,st); }

            return st;
          }

        return null;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_CFG_HIST_DATE,
                               new Object[] { date, e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public long[] getConfigDates()
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
        DAOAssociations dao;

        /*
         * Don't hold the synchronization lock while reading data.
         */
        synchronized(this) {
            trans = factory.createTransaction(true);
            dao = factory.getAssociations(trans);
        }
        return dao.findAllConfigTimes();
      }
    catch (DAOException e)
      {
          Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_CFG_DATES,
                               new Object[] { e.getMessage() }));
          throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public ConfigTransport[] getConfigHistory(long id)
    throws StorageException, RemoteException
  {
    Transaction         trans = null;

    try
      {
          DAOAssociations     dao;
            /*
             * Don't hold the synchronization lock while reading data.
             */
            synchronized(this) {
                trans = factory.createTransaction(true);
                dao = factory.getAssociations(trans);
            }

            List list = new ArrayList();
            ConfigTransport st;
            ConfigTransport stk;

            // These are the snapshot times that involve workload id. Each snapshot is cut down
            // with strip to just that workload before it is returned.
            long[] contimes = dao.findAllConfigTimes(id);
            for (int i = 0; i < contimes.length; i++) {
                synchronized(history) {
                    if(history.contains(contimes[i])) {
                        st = (ConfigTransport)history.get(contimes[i]);
                        // the cached config may not contain the workload with this id
                        if (st.getWorkload(id) != null) {
                            stk = st.strip(id);
                            list.add(stk);
                            continue;
                        }
                    }
                }
                // This rebuild shares one transaction across every loop iteration, and buildConfig
                // commits that transaction each time it is called.
                st = buildConfig(contimes[i],trans);
                synchronized(history) { history.put(contimes[i],st); }
                stk = st.strip(id);
                list.add(stk);
            }

            return ConfigTransport.toArray(list);
      }
    catch (DAOException e)
      {
          Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_CFG_HIST,
                               new Object[] { new Long(id), e.getMessage() }));
          throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }
/**
 * Primes the history cache by loading every stored configuration.
 */
public void prefetchConfigHistory() 
    throws StorageException, RemoteException
{
    // Each configuration time is loaded through getConfiguration, which fills the history cache.
    long[] configTimes = getConfigDates();
    for(int i = 0; i < configTimes.length; i++) {
        getConfiguration(new Date(configTimes[i]));
        Log.finest("prefetching "+(i+1)+" of "+configTimes.length+" historical configs");
    }
    return;
}


  public SampleTransport[] getWorkloadHistory(long id, DateRange range)
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
          DAODataSample dao;
            /*
             * Don't hold the synchronization lock while reading data.
             */
            synchronized(this) {
                trans = factory.createTransaction(true);
                dao = factory.getDataSample(trans);
            }
            return dao.find(id,range);
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_WKLD_RANGE_HIST,
                               new Object[] { new Long(id), range,e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public SampleTransport[] getWorkloadHistory(long id, long rdmID, DateRange range)
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
          DAODataSample dao;
            /*
             * Don't hold the synchronization lock while reading data.
             */
            synchronized(this) {
                trans = factory.createTransaction(true);
                dao = factory.getDataSample(trans);
            }
          return dao.find(id, rdmID, range);
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_WKLD_RANGE_HIST,
                               new Object[] { new Long(id), range,e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  /**
   * Returns the end date of the last data sample in the database, within
   * the specified range.
   *
   * @param wkldID The workload ID.
   * @param prdmID The PRDM ID.
   * @param begin The start date of the range
   * @param end The end date of the range
   * @return A Date object representing the ending date of the last sample in
   * the specified range which matches on wkldID and prdmID.
   * @throws StorageException
   * @throws RemoteException
   */
  public Date getLastSampleEnd(long wkldID, long prdmID, Date begin, Date end)
    throws StorageException, RemoteException
  {
    Transaction trans = null;
    try {
        DAODataSample ds;
          /*
           * Don't hold the synchronization lock while reading data.
           */
          synchronized(this) {
              trans = factory.createTransaction(true);
              ds = factory.getDataSample(trans);
          }
        return ds.getLastSampleEnd(wkldID, prdmID, begin, end);
      } catch (DAOException e) {
        throw new StorageException(e);
      } finally {
          if (trans != null)
              trans.commit();
      }
  }

  /**
   * The next-id lookups run under the instance lock, so two callers of the same allocator in this
   * process never get the same value. Nothing is written here, so the id is only reserved once it
   * is stored.
   */
  public synchronized long createUniqueWkldID()
    throws StorageException, RemoteException
  {
    long val;
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(true);
        DAOWorkload dao = factory.getWorkload(trans);
        val = dao.findNextID();

        return val;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_UNIQ_WDID,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public synchronized long createUniquePDID()
    throws StorageException, RemoteException
  {
    long val;
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(true);
        DAOPolicy dao = factory.getPolicy(trans);
        val = dao.findNextID();

        return val;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_UNIQ_PDID,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public synchronized long createUniqueCDID()
    throws StorageException, RemoteException
  {
    long val;
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(true);
        DAOContainer dao = factory.getContainer(trans);
        val = dao.findNextID();

        return val;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_UNIQ_CDID,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public synchronized long createUniqueRDDID()
    throws StorageException, RemoteException
  {
    long val;
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(true);
        DAOResourceDomain daoRD = factory.getResourceDomain(trans);
        val = daoRD.findNextID();

        return val;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_UNIQ_RDID,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null)
            trans.commit();
    }
  }

  public synchronized void remove(Workload workload)
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(false);
        DAOWorkload daoWD = factory.getWorkload(trans);

        // Removal is stamped with the current time, not deleted outright. buildConfig leaves out
        // deleted entries only for snapshot times after that stamp.
        daoWD.remove(workload,System.currentTimeMillis());
        trans.commit();
      }
    catch (DAOException e)
      {
        if(trans != null)
            trans.rollback();
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_REMOVE_WD,
                               new Object[] { workload.getName(), e.getMessage() }));
        throw new StorageException(e);
      }
  }

  public synchronized void remove(PolicyDescriptor pd)
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(false);
        DAOPolicy daoPD = factory.getPolicy(trans);

        daoPD.remove(pd, System.currentTimeMillis());
        trans.commit();
      }
    catch (DAOException e)
      {
        if(trans != null)
            trans.rollback();
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_REMOVE_PD,
                               new Object[] { pd.getName(), e.getMessage() }));
        throw new StorageException(e);
      }
  }

  public synchronized void remove(ResourceDomainDescriptor rd)
    throws StorageException, RemoteException
  {
    Transaction trans = null;

    try
      {
        trans = factory.createTransaction(false);
        DAOResourceDomain daoRD = factory.getResourceDomain(trans);

        daoRD.remove(rd, System.currentTimeMillis());
        trans.commit();
      }
    catch (DAOException e)
      {
        if(trans != null)
            trans.rollback();
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_REMOVE_RD,
                               new Object[] { rd.getName(), e.getMessage() }));
        throw new StorageException(e);
      }
  }

  /**
   * This clears the cached last-write time and every DAO cache, so the next read goes back to the
   * database.
   */
  public synchronized void resetLastUpdateTime()
  {
    lastWrite = null;
    CacheWorkload.resetCache();
    CacheWorkloadApp.resetCache();
    CacheWorkloadUser.resetCache();
    CachePolicy.resetCache();
    CacheContainer.resetCache();
    CacheAssociations.resetCache();
    CacheResourceDomain.resetCache();
  }
  public synchronized Date getLastUpdateTime()
    throws StorageException, RemoteException
  {
    Transaction trans = null;
    // The cached time is returned while it is set. It is cleared only by resetLastUpdateTime.
    if(lastWrite != null)
      return lastWrite;
    try
      {
        trans = factory.createTransaction(true);
        long time = factory.getAssociations(trans).findCurrentConfigTime();

        // A negative time means no config has been stored, and then null is returned and nothing
        // is cached.
        if(time >= 0)
          {
            lastWrite = new Date(time);
            return lastWrite;
          }
        return null;
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_LAST_UPDATE,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null){
          trans.commit();
        }
    }
  }

  /**
   * This rebuilds the newest snapshot on every call without using the history cache. It returns
   * null when no config exists.
   */
  public synchronized ConfigTransport getCurrentConfiguration()
    throws StorageException, RemoteException
  {
    Transaction       trans = null;
    ConfigTransport   tr = null;
    try
      {
        // Get the time of last configuration time.
        trans = factory.createTransaction(true);
        DAOAssociations da = factory.getAssociations(trans);
        long ts = da.findCurrentConfigTime();

        // Build the configuration.
        if(ts >= 0)
          tr = buildConfig(ts,trans);
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_LAST_CONFIG,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
        if (trans != null){
          trans.commit();
        }
    }
    return tr;
  }

  // This method queries the database to find all workloads, containers,
  // policies, resource domains etc. for the specified time and puts them
  // in a transport object. This is intended for internal use by this class
  // to recreate a configuration for a specific time.
  //
  private ConfigTransport buildConfig(long time, Transaction trans)
    throws StorageException, RemoteException
  {
    ConfigTransport tr = null;
    try
      {
        DAOPolicy             daoPolicy             =
            factory.getPolicy(trans);
        DAOWorkload           daoWorkload           =
            factory.getWorkload(trans);
        DAOContainer          daoContainer          =
            factory.getContainer(trans);
        DAOAssociations       daoAssociations       =
            factory.getAssociations(trans);
        DAOResourceDomain     daoResourceDomain     =
            factory.getResourceDomain(trans);

        tr = new ConfigTransport(time);

        // Build ALL of the workload descriptors from the Config.
        long[] wids = daoWorkload.findNonDeletedIDs(time);
        for (int i=0; i< wids.length; i++)
          if(wids[i] >= 0)
            tr.addWorkload(daoWorkload.find(wids[i],time,false));

        // Build ALL of the policy descriptors from the Config.
        long[] ids = daoPolicy.findNonDeletedIDs(time);
        for (int i=0; i< ids.length; i++)
          if(ids[i] >= 0)
            tr.addPolicy(daoPolicy.find(ids[i],time,false));

        // Build ALL of the resource domain descriptors from the Config.
        ids = daoAssociations.findRDIDs(time);
        for (int i=0; i< ids.length; i++)
          if(ids[i] >= 0)
            tr.addResourceDomain(daoResourceDomain.find(ids[i],time,false));

        // Attach the policy descriptors to their workloads.
        Workload wkld;
        long[] ids2;
        for (int i=0; i< wids.length; i++)
        {
          if(wids[i] >= 0){
            // This takes the workload from the transport, so it only works for ids that were just
            // added from the same time.
            wkld = tr.getWorkload(wids[i]);
            ids2 = daoAssociations.findPDIDs(wids[i],time);
            for (int j=0; j< ids2.length; j++)
              if(ids2[j] >= 0)
                wkld.attachPolicy(tr.getPolicy(ids2[j]));

            // Attach the containers to their resource domains.
            for (int j=0; j< ids.length; j++)
            {
              // This is called for every pair of workload and resource domain. The cost grows with
              // workloads times domains times the container queries.
              ResourceDomainDescriptor rd = tr.getResourceDomain(ids[j]);
              long[] cntids = daoAssociations.findCDIDs(wids[i],ids[j],time);

              for (int k=0; k< cntids.length; k++)
                if(cntids[k] != -1)
                  rd.attachContainer(daoContainer.find(cntids[k],time));
            }

            // Attach the deployed containers to their workloads.
            long[] cntids = daoAssociations.findCDIDsByWkld(wids[i],time);
            for (int j=0; j< cntids.length; j++)
              if(cntids[j] != -1) {
                // Only containers already attached to a resource domain above can be found here.
                // Any others are left unlinked with no error.
                ContainerDescriptor cd = tr.getContainer(cntids[j]);
                if (cd != null) {
                  cd.link(wkld);
                }
              }
          }
        }
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_LAST_CONFIG,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
    finally {
      // The transaction belongs to the caller but is committed here anyway, so the caller's
      // finally commits it a second time.
      if (trans != null){
          trans.commit();
      }
    }
    return tr;
  }

  /**
   * Startup storage service.
   */
  public synchronized void startup()
    throws StorageException
  {
    Transaction trans = null;

    try
      {
        // The storage backend is started before the schema check, so the check needs a transaction
        // on the running store.
        factory.startup(true,false);
        trans = factory.createTransaction(false);
        String version = factory.getVersion(trans).getCurrentVersion();
        // Only accept schema version 2.0
        if(!version.equals("2.0"))
          throw new StorageException(MessageKey.STORAGE_SCHEMA,
                                     new Object[] { version });

        trans.commit();
      }
    catch (DAOException e)
      {
          if(trans != null)
              trans.rollback();
          Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_STARTUP,
                               new Object[] { e.getMessage() }));
          throw new StorageException(e);
      }
  }

  /**
   * Shutdown storage service.
   */
  public synchronized void shutdown()
    throws StorageException
  {
    try
      {
        factory.shutdown(true,false);
      }
    catch (DAOException e)
      {
        Log.severe(Utils.getMessageText(
                               MessageKey.STORAGE_SHUTDOWN,
                               new Object[] { e.getMessage() }));
        throw new StorageException(e);
      }
  }

  /**
   * This is a linear search by id that returns the first match, or null if there is none. Entries
   * in the array must not be null.
   */
  private Workload findWorkload(Workload[] wds, long id)
  {
    for (int i=0; i< wds.length; i++)
      if(wds[i].getID() == id)
        return wds[i];
    return null;
  }
}
