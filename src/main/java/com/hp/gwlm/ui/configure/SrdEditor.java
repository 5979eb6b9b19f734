package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiwayTree;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.UnmanageableHostsException;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.UnmanageableHosts;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.ui.res.GuiMessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * This class models a System Resource Domain (SRD) in the UI.  It contains 
 * all the information about an SRD including the state of all Workloads in
 * the SRD.  The UI models primary workloads (whole-OS or default 
 * compartments of a host) and secondary workloads, which are placed 
 * directly after the primary workload of their host.
 */
public class SrdEditor {
   
   // Number of stopped VMs on a host at which they are hidden from a new SRD
   private static final int STOPPED_HPVM_REMOVE_THRESHOLD = 10;

   private ResourceDomainDescriptor rdd;
   private WorkloadArray wklds;
   private WorkloadArray wkldsToRemove = new WorkloadArray(0);
   private HashMap unmanagedContainers = new HashMap();
   private Collection warnings = new ArrayList();
   private Collection errors = new ArrayList();
   private MultiwayTree discoTree[];
   private String state;
   private boolean isRenamed = false;
   /**
    * Shared across all instances and never reset, so each temporary ID it helps build is distinct
    * for the life of the JVM.
    */
   private static int uniqueCounter = 0;
   /**
    * Taken once per JVM and shared by all editors, so temporary container IDs from different
    * editors are spaced from the same base and kept apart by uniqueCounter.
    */
   private static long timestamp = System.currentTimeMillis();
   /**
    * Stores workloads passed to importWorkloads(), so they can be imported
    * again when the discovered compartments change.
    */
   private Collection workloadsToBeManaged;
   private boolean displayForceOption = false;
   private boolean useForcedDeploy = false;
   private String srdSize;
   
   
   public SrdEditor( ResourceDomainDescriptor rdd )
      throws GwlmException 
   {
      this.rdd = rdd;
      // A null descriptor or one with ID -1 counts as new; the editor then starts from an empty
      // descriptor in advisory mode with deployment wanted.
      if ( isNewSrd() ) {
         this.rdd = new ResourceDomainDescriptor();
         this.rdd.setMode( "Advisory" );
         setState("Deployed");
      } else {
         setState(this.rdd.getStatus());
      }
      initializeRdd( true );
   }
   
   public void initializeRdd( boolean rediscoverFirst ) 
      throws GwlmException
   {
      if ( rdd == null ) return;
      ContainerDescriptor cds[] = rdd.getContainerDescriptors();
      wklds = new WorkloadArray( cds.length );
      
      // Add primary workloads first, so the secondary workloads can be
      // placed after the primary workload of their host.
      for ( int i=0; i<cds.length; i++ ) {
         if ( ContainerTypes.isWholeOS( cds[i].getType() ) || cds[i].isDefault() )
            wklds.addWorkload( cds[i] );
      }
      
      for ( int i=0; i<cds.length; i++ ) {
         if ( !ContainerTypes.isWholeOS( cds[i].getType()) && !cds[i].isDefault() ) {
            // Always show HPVM containers as stopped until rediscovered
            if ("hpvm".equals( cds[i].getType() ) )
               cds[i].setStopped(true);
            wklds.addWorkload( cds[i] );
         }
      }
      
      try {
         if ( rediscoverFirst )
            rediscover();
      } catch ( GwlmException ge ) {
         Log.warning( "Unable to rediscover compartment attributes: "+ge.getMessage() );
         // A failed rediscovery is only fatal when the domain needs ancestor descriptors, which
         // come from discovery.
         if ( rdd.needsAncestors() ) {
            throw new GwlmException( MessageKey.VSE_ANCESTORS_UNAVAILABLE, 
               new Object[] { rdd.getName(), ge.getMessage() } );
         }
      }
      srdSize = Utils.customFormat("#.##", rdd.getSize().get("CPU"));
      verifyAccess( false );
   }

   public void augmentSrd( Collection hosts, boolean searchForJoinableSrd ) 
      throws GwlmException, UnmanageableHostsException
   {
      UiWorkloadDiscovery uiwd = new UiWorkloadDiscovery();
      // Discover variables
      String type   = null;
      String parent = null;
      String firstHost = null;
      
      // Use the type and parent of the existing containers
      if ( rdd != null ) {
         ContainerDescriptor cds[] = rdd.getContainerDescriptors();
         if ( cds.length > 0 ) {
            type = cds[0].getType();
            parent = cds[0].getParentId();
         }
      }

      Collection disco_hosts = 
         uiwd.discover( hosts, rdd.getAllHosts(), type, parent );
      discoTree = uiwd.getDiscoTree();
      
      // The second if is the body of the first, so a joinable domain is searched for only for a
      // new SRD.
      if ( isNewSrd() && searchForJoinableSrd ) 
      if (findJoinableRdd(disco_hosts, uiwd)) {
         // Now redo the discovery, using the found containers as a base
         ContainerDescriptor cds[] = rdd.getContainerDescriptors();
         if ( cds.length > 0 ) {
            type = cds[0].getType();
            parent = cds[0].getParentId();
         }
         // The domain was replaced by the found family domain, so discovery is run again with its
         // type and parent.
         disco_hosts = uiwd.discover( disco_hosts, rdd.getAllHosts(), type, parent );
         discoTree = uiwd.getDiscoTree();
      }
         
      // Attempt to generate UiWorkloads for each host
      UnmanageableHosts unmanageableHosts = new UnmanageableHosts();
      for ( Iterator it = disco_hosts.iterator(); it.hasNext(); ) {
         String host = (String)it.next();
         if ( firstHost == null ) firstHost = host;
         UiWorkload uiWkld = null;
         try {
            uiWkld = uiwd.getUIWorkload( host, false );
         } catch ( UiWorkloadDiscovery.CompartmentManagedException cme ) {
            unmanageableHosts.addHost( host, cme );
            continue;
         }
         // Hide stopped VMs when there are too many of them
         wklds.filterStoppedVMs(uiWkld);
         
         wklds.add( uiWkld );
         wklds.updateSecondaryWorkloads(uiWkld);
         // We now have to update the new containers (and their rows) with the
         // existing
         for ( Iterator cit = uiWkld.getPotentialCds().iterator(); cit.hasNext(); ) {
            ContainerDescriptor cd = (ContainerDescriptor)cit.next();
            updateCd(cd);
         }
      }
      // All hosts are tried first, so the exception names every unmanageable host at once rather
      // than just the first.
      if ( unmanageableHosts.getHostCount() > 0 )
         throw new UnmanageableHostsException( 
            MessageKey.UNMANAGEABLE_HOSTS, unmanageableHosts );
      updateCompartmentSizes(false);

      // A domain without a name is named after the first discovered host.
      if ( getName().length() == 0 ) {
         rdd.rename( UiUtils.getSRDName( firstHost) );
      }
      
      if ( isNewSrd() ) {
         UiUtils.IntervalAnalyzer ia = new UiUtils.IntervalAnalyzer( discoTree );
         rdd.setInterval( ia.getResourceInterval() );
      }
      verifyAccess( false );
   }

   private boolean findJoinableRdd(Collection disco_hosts, UiWorkloadDiscovery uiwd) 
      throws GwlmException
   {
      for ( Iterator it = disco_hosts.iterator(); it.hasNext(); ) {
         String host = (String)it.next();
         UiWorkload uiWkld = null;
         try {
            uiWkld = uiwd.getUIWorkload( host, false );
         } catch ( UiWorkloadDiscovery.CompartmentManagedException cme ) { continue; }
         
         for ( Iterator cit = uiWkld.getPotentialCds().iterator(); cit.hasNext(); ) {
            ContainerDescriptor cd = (ContainerDescriptor)cit.next();
            if ( cd.getType().equals( "vpar" ) ||
                 cd.getType().equals( "npar" ) ) 
            {
               // Only vPar and nPar containers can belong to a family domain.
               ResourceDomainDescriptor[] rdds = ConfigMediator.findFamilyRDD( cd );
               // Use the first family VSE that we can manage from this 
               // container.
               if ( rdds != null && rdds.length > 0 ) {
                  // The found domain replaces this editor's domain and its rows are rebuilt
                  // without rediscovery.
                  rdd = rdds[0];
                  setState( rdd.getStatus() );
                  initializeRdd( false );
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Rediscovers the hosts of the SRD and updates all CDs that we can find 
    * a match for.
    */
   public void rediscover()
      throws GwlmException
   {
      // For a new SRD, there is nothing to rediscover.
      if ( isNewSrd() ) return;
      
      // Otherwise, we need to rediscover all of the elements on the SRD in
      // order to update things like container sizes and bounds.
      UiWorkloadDiscovery uiwd = new UiWorkloadDiscovery();
      
      
      Collection disco_hosts = uiwd.discover( 
         Arrays.asList(rdd.getAllHosts()), new String[0], null, null );
      discoTree = uiwd.getDiscoTree();

      for ( Iterator it = disco_hosts.iterator(); it.hasNext(); ) {
         UiWorkload uiWkld = uiwd.getUIWorkload( (String)it.next(), true );
         for ( Iterator cit = uiWkld.getPotentialCds().iterator(); cit.hasNext(); ) {
            ContainerDescriptor cd = (ContainerDescriptor)cit.next();
            updateCd(cd);
         }
      }
   }
   
   private void updateCd(ContainerDescriptor cd)
   {
      // Locate the descriptor that matches, and update all of it's artifacts.
      boolean succeeded = false;
      for ( Iterator it = wklds.iterator(); it.hasNext(); ) {
         UiWorkload wk = (UiWorkload)it.next();
         // A container is only matched against rows of the same host.
         if ( !wk.getCd().getHostName().equals( cd.getHostName() ) )
            continue;
         ContainerDescriptor existingCd = wk.findCd( cd );
         if ( existingCd != null ) {
            existingCd.setStopped( cd.isStopped() );
            existingCd.setTicapSupported( cd.isTicapSupported() );
            existingCd.setIcapSupported( cd.isIcapSupported() );
            succeeded = true;
            break;
         }
      }
      // An unmatched container is either a type change on a known host or, for a VM, kept as
      // unmanaged so it can be added later.
      if ( !succeeded ) {
         // The container has not been properly discovered in the UI.
         UiWorkload wk = wklds.findWorkload( cd.getHostName() );
         
         // Container type has changed since we created the CD.
         if ( wk != null && !wk.getCompartmentType().equals( cd.getType() ) ) {
            wk.enableType( cd );
         }
         
         // Keep track of unmanaged VMs, so they can be added to the SRD later.
         if ( cd.getType().equals( "hpvm" ) &&
              !cd.isDefault() )
         {
            // Generate a temporary ID
            assignContainerId( cd );
            // Checks that the temporary ID was set, since the unmanaged map is keyed by unique ID.
            assert cd.getID() != -1L;
            unmanagedContainers.put( cd.getUniqueIdString(), cd );
         }
      }
   }
   
   /**
    * Does not perform any discovery, but merely creates a new container of
    * the same type on the same host as the given one.  Methods that call this
    * should be very clear about the fact that nothing is actually validated.
    */
   public static ContainerDescriptor addContainer( ContainerDescriptor cd ) {
      BasicResource bound = cd.getGranularity();
      String type = cd.getType();
      ContainerDescriptor container = new ContainerDescriptor(
         bound, cd.getMaximum(), 
         ContainerTypes.getGranularity(type), bound, -1L, "",
         cd.getHostName(), type, null, 0L, cd.getParentId(), false, null 
      );
      container.setIcapSupported( cd.isIcapSupported() );
      container.setTicapSupported( cd.isTicapSupported() );
      return container;
   }
   
   public Collection getWarnings() { return warnings; }
   public Collection getErrors() { return errors; }
   public String getMode() { return rdd.getMode(); }
   public String getState() { return state; }
   /**
    * The descriptor stores the interval in milliseconds; the UI uses seconds, so 30 here is 30000
    * stored.
    */
   public long getInterval() { return rdd.getInterval()/1000; }
   public void setInterval( long interval ) { rdd.setInterval( interval*1000 ); }
   public void setMode( String mode ) { rdd.setMode( mode ); }
   
   private Workload getWorkload( int i ) { return wklds.getWorkload(i); }
   
   /**
    * Attaches this workload to the provided policy.  If the named policy 
    * does not exist, a GwlmException is thrown.
    */
   public void attachPolicy( int i, String policyName )
      throws ConfigException, GwlmException
   {
      // "-1" means no policy was chosen; the policy is cleared and the call still fails, since
      // every workload needs one.
      if ( policyName.equals( "-1" ) ) {
         getWorkload( i ).clearPolicy();
         throw new GwlmException( MessageKey.WKLD_MUST_HAVE_POLICY );
      }
      PolicyDescriptor pd = ConfigMediator.getPD( policyName );
      if ( pd == null )
         throw new GwlmException( MessageKey.POLICY_NAME_NONEXIST, 
            new Object[] { policyName } );
      getWorkload( i ).clearPolicy();
      getWorkload( i ).attachPolicy( pd );
   }
   
   public void checkSRDName()
      throws ConfigException, GwlmException
   {
      String rv = null;
      if ( (rv=Utils.checkLegalIdentifier( getName() )) != null )
         throw new GwlmException( MessageKey.GUI_ILLEGAL_NAME, new Object[] 
            { "SRD", rv } );
      if ( isNewSrd() ) {
         if ( ConfigMediator.getRDD( getName() ) != null )
            throw new GwlmException( MessageKey.INITCONFIG_SRD_NAME_EXIST, 
               new Object[] { getName() } );
      } else if ( isRenamedSrd() ) {
         ResourceDomainDescriptor preexisting = ConfigMediator.getRDD( getName() );
         // A renamed domain may keep its name only if the stored domain of that name is itself.
         if ( preexisting != null && rdd.getID() != preexisting.getID() )
            throw new GwlmException( MessageKey.INITCONFIG_SRD_NAME_EXIST, 
               new Object[] { getName() } );
      }
      
   }
   
   private boolean isRenamedSrd() { return isRenamed; }
   
   public void checkWkldNames()
      throws ConfigException, GwlmException
   {
      StringBuffer errds = new StringBuffer();
      HashMap nameCounts = new HashMap();
      for ( int i=0; this.wklds != null && i<this.wklds.size(); i++) {
         UiWorkload uiw = this.wklds.getUiWorkload( i );
         Workload wkld = uiw.getWorkload();
         String wkldName = wkld.getName();
         
         String rv = null;
         // An empty name is an error only for a row that is not new.
         if ( !uiw.isNewWorkload() && wkldName.length() == 0) {
            errds = errds.append( Utils.getMessageText( 
               MessageKey.SRDEDIT_SELECT_WORKLOAD, null ) ).append( "\u00a0" );
         }
         else {
            // Count the occurrences of each name; a duplicate name is
            // reported only once.
            int occurrences = 0;
            Integer count = (Integer)nameCounts.get( wkldName );
            if ( count != null ) { 
               occurrences = count.intValue();
               // The duplicate message is added only when a name is seen for the second time, so
               // three uses give one message.
               if ( occurrences == 1 )
                  errds = errds.append( Utils.getMessageText( MessageKey.INITCONFIG_WKLD_NAME_USED,
                     new Object[] { wkldName, getName() } ) ).append( "\u00a0" );
            }
            nameCounts.put( wkldName, new Integer( ++occurrences ) );
            if ( (rv=Utils.checkLegalIdentifier( wkldName )) != null ) {
               {
                  // An illegal name is reported only on its first use, so repeats give one
                  // message.
                  if ( occurrences <= 1 )
                     errds = errds.append( Utils.getMessageText( MessageKey.GUI_ILLEGAL_NAME, new Object[] 
                           { "workload", rv } ) ).append( "\u00a0" );
               }
            } else if ( uiw.isNewWorkload() || uiw.isRenamed() ) {
               // Name clashes with stored workloads are checked only for new or renamed workloads.
               Workload preexisting = ConfigMediator.getWkld( wkldName );
               long myId = wkld.getID();
               if ( preexisting != null && myId != preexisting.getID() )
                  errds = errds.append( Utils.getMessageText( MessageKey.INITCONFIG_WKLD_NAME_EXIST, 
                     new Object[] { wkldName, getName() } ) ).append( "\u00a0" );
            }
         }
         
      }
      if ( errds.length() != 0 )
         throw new GwlmException( MessageKey.GUI_TEMPLATE_EXCEPTION, new Object[] 
            { errds.toString() } );
   }

   /**
    * If save is false, then we don't actually save anything -- the domain
    * descriptor that would be saved is built up and returned.
    */
   private ResourceDomainDescriptor saveUsingSession( long sessionId, boolean save )
      throws GwlmException
   {
      // Work on a clone so that a failed or dry-run save leaves the editor's descriptor unchanged.
      ResourceDomainDescriptor saveRDD = (ResourceDomainDescriptor)rdd.clone();
      // Remove the containers of workloads that have been removed.
      if ( !wkldsToRemove.isEmpty() ) {
         ContainerDescriptor cds[] = new ContainerDescriptor[ wkldsToRemove.size() ];
         String names = "";
         for ( int i=0; i<wkldsToRemove.size(); i++) {
            UiWorkload uiw = wkldsToRemove.getUiWorkload( i );
            cds[i] = uiw.getCd();
            if ( names.length() > 0 ) names += " ";
            names += uiw.getWorkloadName();
         }
         try {
            saveRDD.removeContainers( cds );
         } catch (Exception e) {
            throw new GwlmException( MessageKey.RMWKLD_UNABLE_REMOVE_WKLD, 
               new Object[] { names, UiUtils.getMessage(e) } );
         }
         // Also remove the workloads, if they are to be marked
         // for deletion in the database.
         for ( int i=0; i<wkldsToRemove.size(); i++) {
            UiWorkload uiw = wkldsToRemove.getUiWorkload( i );
            if ( save && uiw.isMarkedForDelete() ) {
               ConfigMediator.remove( uiw.getWorkload(), sessionId );
            }
         }
      }

      Workload wklds[] = this.wklds.toWorkloadArray();
      
      // Also create any new workloads & update the workloads database
      // before saving the system, in case we are adding workloads that 
      // are already controlling a container.
      if ( save ) {
         for ( int i=0; this.wklds != null && i<this.wklds.size(); i++ ) {
            UiWorkload uiWkld = this.wklds.getUiWorkload( i );
            if ( uiWkld.isAssigned() ) {
               Workload preexisting = ConfigMediator.getWkld( uiWkld.getName() );
               if ( preexisting == null )
                  throw new GwlmException( MessageKey.SRDEDIT_NO_SUCH_WORKLOAD,
                     new Object[] { uiWkld.getName() } );
               uiWkld.setWorkload( preexisting );
            }
            
            // Attach the new policy, then save a clone of the workload.
            if ( uiWkld.getNewPolicy() != null ) 
               this.attachPolicy( i, uiWkld.getNewPolicy() );
            // The clone saved here is also what gets linked to the container below, so index i in
            // wklds must line up with row i of this.wklds.
            wklds[i] = (Workload)uiWkld.getWorkload().clone();
            try {
               if ( uiWkld.isNewWorkload() ) {
                  ConfigMediator.saveAs( wklds[i], sessionId );
               } else {
                  if ( uiWkld.isRenamed() )
                     ConfigMediator.rename( wklds[i], uiWkld.getName(), sessionId );
                  ConfigMediator.saveOnly( wklds[i], sessionId );
               }
            } catch ( Exception e ) {
               throw new GwlmException( MessageKey.INITCONFIG_UNABLE_SAVE_WKLD, 
                  new Object[] { getWorkload(i).getName(), 
                                 getName(), UiUtils.getMessage(e) } );
            }
         }
         
         // Do any required container replacement and link the workloads
         // to their containers.
         for ( int i=0; this.wklds != null && i<this.wklds.size(); i++ ) {
            UiWorkload uiWkld = this.wklds.getUiWorkload( i );
            if ( uiWkld.isMarkedforTypeChange() )
                replaceContainers( uiWkld, saveRDD );
            try {
               // Link the workload to the container.  
               uiWkld.getCd().link( wklds[i] );
            } catch ( IllegalArgumentException iae ) {
               throw new GwlmException( MessageKey.SRDEDIT_BUGCHECK, new Object[]
                  { iae.getMessage() } );
            }
         }
      } else {
         for ( int i=0; this.wklds != null && i<this.wklds.size(); i++ ) {
            UiWorkload uiWkld = this.wklds.getUiWorkload( i );
            if ( uiWkld.isMarkedforTypeChange() )
                replaceContainers( uiWkld, saveRDD );
         }
      }

      // An ID of -1 means the domain was never stored; it is rebuilt from the discovered
      // containers, which need IDs first.
      if ( saveRDD.getID() == -1L ) {
         // The RDD does not yet have an ID, so build it from the discovered
         // containers.
         ContainerDescriptor[] discovered = this.wklds.getDiscoveredCds();
         addContainerIds(discovered);
         saveRDD = new ResourceDomainDescriptor( saveRDD, discovered, timestamp );
      } 
      try {
         // Always go through the disco tree and populate ancestor descriptors.
         UiUtils.attachAncestorDescriptors( discoTree, saveRDD );
      } catch ( NodeException ne ) { 
         throw ne;
      } catch (Exception e) {
         String[] hostnames = saveRDD.getAllHosts();
         String hostString = new String();
         for ( int i=0; i<hostnames.length; i++) {
            if ( hostString.length() > 0 )
               hostString += " ";
            hostString += hostnames[i];
         }
         throw new GwlmException( MessageKey.SRDEDIT_DISCO_ERR, 
            new Object[] { UiUtils.getMessage(e), hostString } );
      }
      
      
      try {
         ContainerDescriptor[] newcds = this.wklds.getNewCds();
         if ( newcds.length > 0 ) {
            addContainerIds( newcds );
            saveRDD.addContainers( newcds );
         }
      } catch (Exception e) {
         throw new GwlmException( MessageKey.ADDWKLD_UNABLE_ADD_CONTAINER,  
            new Object[] { UiUtils.getMessage(e) } );
      }
      

      // Detach *STALE* Containers.  This is all everything that are not linked
      // to the workloads that are about to be saved.
      ContainerDescriptor[] unlinked = this.wklds.getUnlinkedContainers( saveRDD );
      try {
         if ( unlinked.length > 0 )
            saveRDD.removeContainers( unlinked );
      } catch (Exception e) {
         throw new GwlmException( MessageKey.SRDEDIT_REMOVE_FAILURE, 
            new Object[] { UiUtils.getMessage(e) } );
      }

      // Now that the domain descriptor is completely set up, we can simply
      // save it.  IF *not* saving, it's time to return at this point.
      if ( !save ) return saveRDD;

      try {
         if ( !isNewSrd() ) {
            if ( isRenamedSrd() )
               ConfigMediator.rename( saveRDD, saveRDD.getName(), sessionId );
            ConfigMediator.save( saveRDD, sessionId );
         } else {
            ConfigMediator.saveAs( saveRDD, sessionId );
         }
         // Reselect the *saved* domain
         saveRDD = ConfigMediator.getRDD( saveRDD.getName() );
      } catch ( Exception e ) {
         errors.add( Utils.getMessageText( MessageKey.INITCONFIG_UNABLE_SAVE_SRD,
            new Object[] { getName(), UiUtils.getMessage(e) } ) );
      }

      // Validate the domain before deploying it.
      try {
         if ( deploySrd() )
          ConfigMediator.validate( saveRDD, wklds );
      } catch ( ValidationException ve ) {
         errors.addAll( Arrays.asList( ve.getErrors() ) );
         warnings.addAll( Arrays.asList( ve.getWarnings() ) );
      }
      
      // On a validation or save error, the caller gets the unchanged original descriptor.
      if ( !errors.isEmpty() ) {
         return rdd;
      }
      
      try {
         // Now, lets take care of deploying / undeploying containers.
         boolean deployed = saveRDD.isDeployed();
         if ( deployed && ! deploySrd() ) {
            if ( useForcedDeploy )
               ConfigMediator.forceUndeploy( saveRDD, sessionId );
            else
               ConfigMediator.undeploy( saveRDD, sessionId );
         }
         
         // With forced deploy, an already deployed domain is deployed again after being
         // force-undeployed above.
         if ( (!deployed || useForcedDeploy ) && deploySrd() ) { 
            ConfigMediator.deploy( saveRDD, sessionId );
         }
      } catch ( Exception e ) {
         errors.add( Utils.getMessageText( MessageKey.INITCONFIG_UNABLE_DEPLOY_SRD,
            new Object[] { getName(), UiUtils.getMessage(e) } ) );
      }
      if ( errors.isEmpty() && deploySrd() ) {
         try {
            // We validate again and get warnings for the user, but not
            // other types of errors.
            warnings.addAll( Arrays.asList( 
               ConfigMediator.validate(saveRDD, wklds) ) );
         } catch ( ValidationException ve ) {} // Do nothing, don't care
         return saveRDD;
      }
      
      return rdd;
   }

   private void replaceContainers( UiWorkload uiWkld, ResourceDomainDescriptor saveRDD )
   {
      // Traverse the potential CD's for the workload, totalize their size 
      // and detach them from the domain
      Collection pcds = uiWkld.getPotentialCds();
      BasicResource size = new BasicResource();
      for ( Iterator it = pcds.iterator(); it.hasNext(); ) {
         ContainerDescriptor pcd = (ContainerDescriptor)it.next();
         // Containers with a negative ID are not in the stored domain, so they add nothing to the
         // size.
         if ( pcd.getID() < 0 ) continue;
         ContainerDescriptor cd = saveRDD.getContainerDescriptor( pcd );
         if ( cd != null ) {
            size = size.sum( pcd.getSize() );
            saveRDD.detachContainer( pcd );
         }
      }
      // Update the new CD with the sum worth of whatever was on the
      // machine previously
      ContainerDescriptor cd = uiWkld.getCd();
      // The replacement container gets the summed size of all the containers it replaces on that
      // host.
      cd.updateSize( size );
      
      saveRDD.attachContainer( cd );
   }
   
   private boolean deploySrd() {
      // Any state other than these two strings is logged and treated as undeployed.
      if ( state.equals( "Deployed" ) )
         return true;
      else if ( state.equals( "Undeployed" ) )
         return false;
      Log.severe( "Invalid SRD state: "+getState() );
      return false;
   }
   
   /**
    * Saves the SRD and all associated workloads in a single edit session.
    * Throws SaveFailedException if there are any errors or warnings.
    */
   public void save( String sessionName )
      throws GwlmException, SaveFailedException
   {
      ResourceDomainDescriptor saved = rdd;

      verifyAccess( true );
      clearMessages();
      displayForceOption = false;
      long sessionId = ConfigMediator.createEditSession( sessionName );
      try {
         try {
            saved = saveUsingSession( sessionId, true );
         } catch ( GwlmException ge ) {
            errors.add( ge.getMessage() );
         }
         // A save error discards the whole edit session, so no partial change stays.
         if ( !errors.isEmpty() ) {
            ConfigMediator.discardEditSession( sessionId );
            throw new SaveFailedException();
         }
         String[] messages;
         messages = ConfigMediator.removeEditSession( sessionId );
         // we know the session is fine commit the change to the resource domain.
         rdd = saved;
         if ( deploySrd() && messages != null ) {
            for ( int i=0; i<messages.length; i++)
               warnings.add( messages[i] );
            // ... and remove any duplicates, but retain the order (with the error messages first)
            warnings = new LinkedHashSet( warnings );
         }
      } catch ( GwlmException ge ) {
         // Only the not-deployed failure makes the force option available to the user.
         if ( ge.getKey()!=null && ge.getKey().toString()!=null && 
              MessageKey.SRD_NOT_DEPLOYED.toString().equals(ge.getKey().toString()) )
        	 displayForceOption = true;

    	  errors.add( ge.getMessage() );
         throw new SaveFailedException();
      } catch ( AssertionError ae ) {
         // This could have been thrown from a removeEditSession() or below from 
         // saveUsingSession().  Avoid a dangling edit session.
         try { ConfigMediator.discardEditSession( sessionId ); } catch (ConfigException ce) {}
         throw ae;
      } catch ( RuntimeException re ) {
         // This could have been thrown from a removeEditSession() or below from
         // saveUsingSession().  Avoid a dangling edit session.
         try { ConfigMediator.discardEditSession( sessionId ); } catch (ConfigException ce) {}
         throw re;
      }
      // Warnings alone also count as a failed save, so the caller has to show them.
      if ( warnings != null && !warnings.isEmpty() )
         throw new SaveFailedException();

   }

   public Collection getUiWorkloads() { return wklds; }
   
   /**
    * Adds a new workload after the workload in the given row.  If no 
    * workload is given, an unnamed one is created.
    */
   public void addWorkload( String rowID, Workload wkld ) 
      throws GwlmException
   {
      // Find the workload of the given row.
      UiWorkload uiw = wklds.findByRowID( rowID );
      // Without a given workload, an unnamed one is created.
      if ( wkld == null ) wkld = new Workload( "" );
      if ( uiw != null ) addWorkload( uiw, wkld );
      else throw new GwlmException( MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD, 
                               new Object[] { rowID } );
   }
   
   private void addWorkload( UiWorkload uiw, Workload wkld )
      throws GwlmException
   {
      ContainerDescriptor cd = addContainer( uiw.getCd() );
      wklds.addWorkloadAfter( uiw, wkld, cd, true );

      Log.finest(  "Created new workload/container for "+uiw.getName() );
      
      updateCompartmentSizes(true);
   }
   
   public void addContainerIds( ContainerDescriptor[] cds ) {
      for ( int i=0; i<cds.length; i++ ) {
         cds[i] = new ContainerDescriptor( cds[i], timestamp );
         if ( cds[i].isDefault() )
            cds[i] = new ContainerDescriptor( cds[i], cds[i].getID(), "default", cds[i].getNativeId() );
         assignContainerId( cds[i] );
      }
   }
   
   private void assignContainerId(ContainerDescriptor cd) {
         // Set containers ID to be negative representation
         // of the time when we originally started them.
         if ( cd.getID() == -1L ) {
            try {
               // IDs assigned here are negative and move down by one per call: with timestamp T,
               // the first call gives -1-T, the next -2-T. They stay below -1, so they never equal
               // the "unassigned" value -1L and never clash with one another within a run. A
               // rejected assignment is ignored and leaves the ID at -1.
               cd.assignID( -1 - timestamp - uniqueCounter++ );
            } catch ( IllegalArgumentException iae ) {}
         }
   }
   
   public void removeWorkload( String rowID )
      throws GwlmException
   {
      // Find the workload of the given row.
      UiWorkload uiw = wklds.findByRowID( rowID );
      if ( uiw == null ) {
         throw new GwlmException( MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD,
                                  new Object[] { rowID } );
      }
      
      wklds.remove(uiw);
      // A removed VM is kept as unmanaged so it can be managed again; this replaces any older
      // entry with the same unique ID.
      if ("hpvm".equals(uiw.getCompartmentType())) {
         assert uiw.getCd().getID() != -1L;
         // Keep the container so the user can manage it again later;
         // this will override any 'stale' entries
         unmanagedContainers.put( uiw.getCd().getUniqueIdString(), uiw.getCd() );
      }
      
      // New compartments are not on the server yet, so there is nothing 
      // to remove there.
      if (!uiw.isNewCompartment()) {
         uiw.markForRemoval();
         wkldsToRemove.add(uiw);
      }
      
      
      updateCompartmentSizes(true);
      
   }
   
   public void changeCompartmentType( String rowID )
      throws GwlmException
   {
      // Find the workload of the given row.
      UiWorkload uiw = wklds.findByRowID( rowID );
      if ( uiw == null ) {
         throw new GwlmException( MessageKey.SRDEDIT_CANNOT_FIND_WORKLOAD,
                                  new Object[] { rowID } );
      }
      wklds.updateSecondaryWorkloads(uiw);
      // Changing the type rebuilds the secondary rows, so imported workloads are imported again
      // onto them.
      reloadImportedWorkloads();
      
      updateCompartmentSizes(true);
   }
   
   public boolean isNewSrd() {
      if ( rdd != null && rdd.getID() != -1L ) return false;
      else return true;
   }
   
   public void setState( String state ) { this.state = state; }

   public void setName( String name ) { 
      // Setting the same name does not mark the domain as renamed.
      if ( !name.equals( rdd.getName() ) ) {
         rdd.rename( name ); 
         isRenamed = true;
      }
   }
   
   public String getName( ) { return rdd.getName(); }
   
   /**
    * Refers to setting all items in the domain.
    */
   public String getTiCAP( ) { 
      if ( rdd.getTicapMode().equals( "all" ) )
         return "On";
      else
         return "Off";
   }
   public void setTicapUse(String param) { 
      // Values other than "On" and "Off" leave the mode unchanged.
      if ( param.equals( "On" ) ) {
         rdd.setTicapMode( "all" );
      } else if ( param.equals( "Off" ) ) {
         // Only on/off is offered, the "none" mode is not used
         rdd.setTicapMode( "off" );
      }
   }
   
   public boolean isTicapSettable() {
      // Once all items use TiCAP, the setting can always be changed back.
      if ( rdd.getTicapMode().equals( "all" ) )
         return true;
      
      // If the host does not support TiCAP then there is no hope
      for (int i=0; i<wklds.size(); i++) {
         if ( !wklds.getUiWorkload(i).supportsTiCAP() ) 
            return false;
      }
      
      // Without nested partitions, TiCAP is settable only if the SRD
      // contains an nPar
      if ( !UiUtils.isNestedPartitionsEnabled() ) {
         for ( int i=0; i<wklds.size(); i++ ) {
            if ("npar".equals(wklds.getUiWorkload(i).getCompartmentType()) )
               return true;
         }
         return false;
      }
      return true;
   }
   
   public ResourceDomainDescriptor getRdd() { return rdd; }
   
   
   /**
    * List of UiWorkloads with helpers to search through it.
    */
   private class WorkloadArray extends ArrayList {
      
      public WorkloadArray( int size ) { super( size ); }
      
      public Workload getWorkload(int i) {
         return ((UiWorkload)get(i)).getWorkload();
      }
      
      public ContainerDescriptor getCd(int i) {
         return ((UiWorkload)get(i)).getCd();
      }
      
      public UiWorkload getUiWorkload(int i) {
         return (UiWorkload)get(i);
      }
      
      public void addWorkload( ContainerDescriptor cd ) 
        throws ConfigException
      {
        long id = cd.getWkldID();
        Workload wkld = null;
        // For newly-added workloads, they may not have a name, and we
        // have to add one for them.
        if ( id == -1L ) {
           String name = UiUtils.getWkldName( cd );
           wkld = new Workload( name );
        } else wkld = ConfigMediator.getWkld( id );
        
        // Handles the case of whole-os
        if ( ContainerTypes.isWholeOS( cd.getType() ) || cd.isDefault() ) {
          UiWorkload uiWkld = new UiWorkload( wkld, cd );
          uiWkld.setDefault();
          
          // Assign all existing workloads of the host
          // as potential workloads for the default partition.
          Workload wk[] = ConfigMediator.getWklds( cd.getHostName() );
          for ( int i=0; i<wk.length; i++ ) 
            uiWkld.addPotentialWorkload( wk[i] );
          
          this.add(uiWkld);
        }
        // Handles the addition of a new secondary workload.
        else 
        {
          UiWorkload uiWkld = findWorkload( cd.getHostName() );
          // A secondary container needs its host's primary row, which initializeRdd adds first.
          assert uiWkld != null;
          if ( uiWkld != null ) {
             uiWkld.enableType( cd );
             this.addWorkloadAfter( uiWkld, wkld, cd, true );
          }
       }
      }
      
      public Workload[] toWorkloadArray() {
         Workload wklds[] = new Workload[size()];
         for (int i=0; i<size(); i++)
            wklds[i] = getWorkload(i);
         return wklds;
      }
      
      public ContainerDescriptor[] toCdArray() {
          // assign IDs to all the newly discover elements
          long timestamp = System.currentTimeMillis();
          ContainerDescriptor cds[] = new ContainerDescriptor[ size() ];
          for ( int i=0; i< size(); i++ ) { 
             cds[i] = getCd( i );
             if ( cds[i].getID() == -1L )
                cds[i].assignID( i - timestamp );
          }
          return cds;
      }

      public UiWorkload findByRowID( String rowID ) {
         for (int i=0; i<size(); i++) {
            if ( rowID.equals( this.getUiWorkload(i).getWorkloadTableRowID() ) )
               return this.getUiWorkload(i);
         }
         return null;
      }
      
      public UiWorkload findWorkload( Workload wkld ) {
         for (int i=0; i<size(); i++) {
            if ( this.getWorkload(i).getID() == wkld.getID() )
               return this.getUiWorkload(i);
         }
         return null;
      }
      
      public UiWorkload findWorkload( String hostname ) {
         for (int i=0; i<size(); i++) {
            if ( hostname.equals( this.getUiWorkload(i).getHostname() ) )
               return this.getUiWorkload(i);
         }
         return null;
      }
      
      public ContainerDescriptor[] getNewCds() {
         ArrayList cds = new ArrayList(size());
         for  ( int i=0; i<size(); i++ ) {
            if ( getUiWorkload(i).isNewCompartment() && !getUiWorkload(i).isMarkedforTypeChange() ) {
               // For a new SRD, default and non-removable containers are already added as
               // discovered containers, so they are left out here to avoid adding them twice.
               if ( ! isNewSrd() ||
                    // For a new SRD, default and non-removable containers
                    // are already added as discovered containers.
                    ( !getUiWorkload(i).isDefault() &&
                      getUiWorkload(i).isRemovable() ) )
               {
                  cds.add( getUiWorkload(i).getCd() );
               }
            }
         }
         return (ContainerDescriptor[])cds.toArray( 
            new ContainerDescriptor[ cds.size() ]);
      }
      
      /**
       * Returns all of the CDs that we *actually* discovered: the default
       * containers and those that cannot be removed.
       */
      public ContainerDescriptor[] getDiscoveredCds() {
         ArrayList cds = new ArrayList(size());
         for  ( int i=0; i<size(); i++ ) {
            if (  getUiWorkload(i).isDefault() || !getUiWorkload(i).isRemovable() )
            {
               cds.add( getUiWorkload(i).getCd() );
            }
         }
         return (ContainerDescriptor[])cds.toArray( 
            new ContainerDescriptor[ cds.size() ]);
      }
      
      public void addWorkloadAfter( UiWorkload uiw, Workload wkld, ContainerDescriptor primaryCd, boolean removable ) {
         int pos = this.indexOf( uiw );
         UiWorkload newWorkload = new UiWorkload( wkld, primaryCd );
         newWorkload.setNewWorkload(false);
         newWorkload.setSecondary();
         newWorkload.setRemovable( removable );
         this.add( pos+1, newWorkload );
      }
      
      
      /**
      * Remove Excess Stopped VM's
      * When the number of stopped VMs of a workload reaches the threshold,
      * they are moved to the unmanaged containers and thus out of sight.
      * This will only be done while creating a new VSE.
      */
      private void filterStoppedVMs(UiWorkload uiWkld)
      {
         // Stopped VMs are hidden only while a new SRD is being built.
         if (!isNewSrd()) {
            return;
         }
         // Get a count of stopped VM's from a workload
         Collection pcds = uiWkld.getPotentialCds();
         int stoppedVMs = 0;
         Iterator iter = pcds.iterator();
         while (iter.hasNext()) {
            ContainerDescriptor cd = (ContainerDescriptor) iter.next();
            if (!"hpvm".equals(cd.getType())) {
               continue;
            }
            if (cd.isStopped()) {
               stoppedVMs++;
            }
         }
         
         // With 9 stopped VMs on a host, nothing is hidden; from 10 on, all of them are.
         if (stoppedVMs < STOPPED_HPVM_REMOVE_THRESHOLD) {
            // If amount of stopped VM's is less than threshold 
            // then don't hide anything.
            return;
         }
         
         // Move stopped vm's to unmanagedContainers
         iter = pcds.iterator();
         while (iter.hasNext()) {
            ContainerDescriptor cd = (ContainerDescriptor) iter.next();
            if (!"hpvm".equals(cd.getType())) {
               continue;
            }
            if (cd.isStopped()) {
               unmanagedContainers.put( cd.getUniqueIdString(), cd );
            }
         }
      }
      
      public void updateSecondaryWorkloads( UiWorkload uiWkld )
      {
         // Replace the secondary workloads of this workload with newly
         // generated ones.
         removeSecondaryWorkloads( uiWkld );
         int pos = this.indexOf( uiWkld );
         ArrayList newUiws = uiWkld.generateSecondaryUiWorkloads();
         for ( int i=0; i<newUiws.size(); i++) {
            UiWorkload uiw = (UiWorkload)newUiws.get(i);
            // Skip containers that are not managed
            if ( unmanagedContainers.containsKey( uiw.getCd().getUniqueIdString() ) )
               continue;
            if ( isNewSrd() && uiw.isNewWorkload() ) {
               uiw.setRemovable( false );
            }
            // A running VM cannot be removed from the SRD.
            if ( uiw.isHpvm() && !uiw.getCd().isStopped() )
               uiw.setRemovable( false );
            // Each row is inserted right after the primary row, so the generated order ends up
            // reversed.
            this.add( pos+1, uiw );
         }
      }
      
      public void removeSecondaryWorkloads( UiWorkload uiWkld )
      {
         // Only a primary row has secondary rows, and they follow it with no gap.
         if ( uiWkld.isDefault() ) {
            int pos = this.indexOf( uiWkld );
            while ( pos<this.size()-1 && this.getUiWorkload(pos+1).isSecondary() )
               this.remove( pos+1 );
         }
      }
      
      public void removeByContainer( ContainerDescriptor rmcd ) 
      {
         String rmcdId = rmcd.getUniqueIdString();
         for (int i=0; i<size();i++) {
            ContainerDescriptor cd = getCd(i);
            if ( cd.uniqueIdStringMatch( rmcdId ) ) {
               this.remove(i);
               return;
            }
         }
      }
      
      /**
       * Compares this with the rdd and returns the set of containers that
       * are *not* represented in the user interface.  These containers
       * should be removed.
       */
      public ContainerDescriptor[] getUnlinkedContainers( ResourceDomainDescriptor rdd )
      {
         ArrayList cds = new ArrayList();
         ContainerDescriptor existingCds[] = rdd.getContainerDescriptors();
         for ( int i=0; i<existingCds.length; i++) {
            if ( findCd( existingCds[i] ) == null )
               cds.add( existingCds[i] );
         }
         return (ContainerDescriptor[])cds.toArray( new ContainerDescriptor[ cds.size() ]);
      }
      
      private ContainerDescriptor findCd( ContainerDescriptor rmcd )
      {
         String rmcdId = rmcd.getUniqueIdString();
         for (int i=0; i<size();i++) {
            ContainerDescriptor cd = getCd(i);
            if ( cd.uniqueIdStringMatch( rmcdId ) ) {
               return getCd(i);
            }
         }
         return null;
      }
      
      public void assignContainerIDs()
      {
         for ( int i=0; i<size();i++) {
            assignContainerId( getCd(i) );
         }
      }
      
      public void updateCompartmentSizes( ContainerDescriptor[] cds )
      {
         for (int i=0; i<cds.length; i++)
         updateCompartmentSize( cds[i] );
      }
      
      private void updateCompartmentSize( ContainerDescriptor cd )
      {
         for ( int i=0; i<size(); i++ ) {
            // don't use matches -- we don't test the parents by this point
            if ( getCd(i).getID()==cd.getID() ) {
               getUiWorkload(i).setCompartmentSize( cd );
               return;
            }
         }
         assert false;
         Log.severe("Unable to find matching container.");
      }
      
      /**
       * Returns host names for all primary workloads.
       */
      Collection getHosts() {
         ArrayList hosts = new ArrayList();
         for (int i=0; i<size(); i++)
            if (getUiWorkload(i).isDefault()) 
               hosts.add( getUiWorkload(i).getHostname() );
         return hosts;
      }
      
   }

   public class SaveFailedException extends Exception {}

   /**
    * Removes a workload and its secondary workloads from the SRD, optionally
    * marking the workload for deletion.
    */
   public void removeWorkload(Workload wkld, boolean markForDelete)
      throws GwlmException
   {
      UiWorkload uiw = wklds.findWorkload( wkld );
      if ( uiw == null )
         throw new GwlmException( MessageKey.SRDEDIT_WORKLOAD_NOT_MEMBER, 
            new Object[] { wkld.getName(), getName() } );
      // A running VM cannot be removed; the user has to stop it first.
      if ( uiw.isHpvm() && !uiw.getCd().isStopped() ) {
         throw new GwlmException( MessageKey.RMWKLD_UNABLE_REMOVE_WKLD, 
            new Object[] { uiw.getName(), 
                           Utils.getGUIMessageText( GuiMessageKey.SWP_STARTED_VM_REMOVAL ) } );
      }
      // Start at our current workload / container -- remove this set
      wklds.removeSecondaryWorkloads( uiw );
      wklds.remove( uiw );

      // We must not allow people to do this.
      if ( wklds.size() <= 0 ) {
         if ( rdd.isDeployed() )
            throw new GwlmException( MessageKey.DEFAULT_CONTAINER_REMOVAL );
         else
            throw new GwlmException( MessageKey.DEFAULT_CONTAINER_REMOVAL_ND );
      }
      
      // Now add the workload if necessary to the removal list.
      if ( !uiw.isNewCompartment() ) {
         uiw.markForRemoval();
         if ( markForDelete ) uiw.markForDeletion();
         wkldsToRemove.add( uiw );
      }
      // The clone is only a scratch copy; neither rdd nor the saved domain changes here.
      ResourceDomainDescriptor transitory = (ResourceDomainDescriptor)rdd.clone();
      try {
         if ( rdd.needsAncestors() )
            UiUtils.attachAncestorDescriptors( discoTree, transitory );
      } catch ( UnknownHostException uhe ) {}
      catch ( NodeException ne ) {
         throw ne;
      } catch (Exception e) {}
      
      transitory.removeContainers( wklds.getUnlinkedContainers( transitory ) );
      
      updateCompartmentSizes(false);
   }
   
   /**
    * Adds the container that maps to the existing workload, to be managed in
    * conjunction with this SRD.
    */
   public void importWorkload( Workload wkld )
      throws GwlmException
   {
      // need to get the UIW for the workload
      UiWorkload uiw = wklds.findWorkload( wkld );
      // A workload that already has a row is skipped, so importing twice has no effect.
      if ( uiw != null ) return; // can only add something that is not discovered
      else {
         // Find the primary workload of the workload's host
         uiw = wklds.findWorkload( wkld.getHostname() );
         if ( uiw == null ) {
            Log.severe( "Host not part of an SRD which it isbeing added too: "+wkld.getHostname() );
            return;
         }
         else if ( "hpvm".equals( uiw.getCompartmentType() )  ) {
            if ( !wkld.isOther() && !wkld.isVMGuest() ) 
               throw new GwlmException( MessageKey.SRDEDIT_NOT_VM, new Object[] 
                  { wkld.getName(), rdd.getName(), wkld.getHostname() } );
            else if ( wkld.isVMGuest() ) {
               // As a special case, just take the node ID for vm and manage
               manageContainer( wkld.getUUID() );
               return;
            }
         }
         // If this is a new VSE, then we really don't know what's on the
         // target machine.
         if ( isNewSrd() ) return;

         // Whole-OS hosts or workloads, and VM guests on hosts that are not VMs, cannot be
         // imported as a secondary compartment.
         if ( ContainerTypes.isWholeOS( uiw.getCompartmentType() )|| wkld.isWholeOS() ||
              wkld.isVMGuest() && !"hpvm".equals( uiw.getCompartmentType() ) )
            throw new GwlmException( MessageKey.SRDEDIT_NOT_SAME, new Object[] 
               { wkld.getName(), rdd.getName(), wkld.getHostname(), uiw.getCompartmentType() } );
         
         addWorkload( uiw, wkld );
      }
   }
   
   /**
    * Imports the given workloads into the current SRD and keeps them, so
    * they can be imported again later.
    */
   public void importWorkloads( Collection wklds ) 
      throws GwlmException
   {
      // The collection is kept so reloadImportedWorkloads can import it again after a type change.
      this.workloadsToBeManaged = wklds;
      reloadImportedWorkloads();
   }
   
   /**
    * Retries the import of all workloads passed to importWorkloads() and 
    * throws an exception if any import fails.
    */
   private void reloadImportedWorkloads() throws GwlmException
   {
      if ( workloadsToBeManaged == null ) return;
      for ( Iterator it=workloadsToBeManaged.iterator(); it.hasNext(); ) {
         Workload wkld = (Workload)it.next(); 
         importWorkload(wkld);
      }
   }
   
   public void clearMessages() {
      warnings = new ArrayList();
      errors = new ArrayList(); 
   }
   
   /**
    * Returns all containers that have been discovered on a host, but are 
    * not managed by this SRD.  
    */
   public Collection getUnmanagedContainers() {
      return unmanagedContainers.values();
   }
   
   /**
    * Make our SRD manage this container.  
    */
   public void manageContainer( String rdnId ) {
      for ( Iterator it = unmanagedContainers.values().iterator(); it.hasNext(); ) {
         ContainerDescriptor cd = (ContainerDescriptor)it.next();
         if ( !rdnId.equals( cd.getNativeId() ) ) continue;
         UiWorkload uiw = wklds.findWorkload( cd.getHostName() );
         if ( uiw == null ) continue;
         
         // The container also leaves the removal list, so saving will not remove it.
         unmanagedContainers.remove( cd.getUniqueIdString() );
         wkldsToRemove.removeByContainer( cd );
         uiw.enableType( cd );
         
         // Don't forget to update the secondary wklds after this :-)
         wklds.updateSecondaryWorkloads(uiw);
         return;
      }
      // The given native ID matched no unmanaged container on a host of this SRD.
      assert false;
      String error = "Unable to find matching container to add to SRD.";
      Log.severe(error);      
   }
   
   /**
    * Make our SRD manage these containers.  
    */
   public void manageContainers( Collection rdnIds ) 
      throws GwlmException
   {
      for ( Iterator it = rdnIds.iterator(); it.hasNext(); ) {
         manageContainer( (String)it.next() );
      }
      updateCompartmentSizes(true);
   }
   
   /**
    * Tells whether the option to force the (un)deployment should be offered
    * after a failed save.
    */
   public boolean enableForceDeploy() { return displayForceOption; }
   
   /**
    * Call to indicate that if present, undeployment options should be forced
    */
   public void setForcedDeploy( boolean force ) {
      useForcedDeploy = force;
   }
   
   public String getSrdSize() { return srdSize; }
   
   
   /**
    * This will trigger updating the container sizes in all the UiWkld-CDs
    */
   private void updateCompartmentSizes( boolean rethrowAddException ) 
      throws GwlmException
   {
      // IDs must be assigned before the dry-run save, because updateCompartmentSize matches
      // containers by ID alone and -1 would match every unassigned row.
      wklds.assignContainerIDs();
      ResourceDomainDescriptor transientRDD;
      try {
         // Session 0 with save=false only builds the descriptor that would be saved; nothing is
         // written, so sizes can be recomputed after every edit.
         transientRDD = saveUsingSession( 0L, false );
         ContainerDescriptor[] cds = transientRDD.getContainerDescriptors ();
         wklds.updateCompartmentSizes( cds );
         srdSize = Utils.customFormat("#.##", transientRDD.getSize().get("CPU"));      
      } catch (GwlmException e) {
         // Only a failure to add a container is passed on, and only if 
         // requested.
         if ( rethrowAddException && 
               e.getKey() == MessageKey.ADDWKLD_UNABLE_ADD_CONTAINER )
            throw e;
      }
   }
   
   private void verifyAccess( boolean throwOnFail ) 
      throws GwlmException
   {
      // For this implementation, we simply check the host row.  There is
      // no real reason to be more exact for systems.
       Collection accessCheck = new ArrayList();
       // Add all configured workloads
       for ( Iterator it=wklds.iterator(); it.hasNext(); ) { 
          UiWorkload uiWkld = (UiWorkload)it.next();
          accessCheck.add( uiWkld.getHostname() );
       };
       // Add workloads to be removed
       for ( Iterator it=wkldsToRemove.iterator(); it.hasNext(); ) { 
          UiWorkload uiWkld = (UiWorkload)it.next();
          accessCheck.add( uiWkld.getHostname() );
       }
      // Hosts occur once per row; the set removes repeats and keeps their order.
      checkAuthorization( new LinkedHashSet( accessCheck ), throwOnFail ); // sourced from HOSTS some of which are overlapping
   }
   
   // This method can be overridden to check access to the hosts;
   // by default no checking is performed.
   protected void checkAuthorization( Collection hosts, boolean throwOnFail )
      throws GwlmException
   {}
   

}
