/*
 * Each instance is one node's member of a cluster that shares a resource domain. The node that
 * creates the cluster asks every other host's node manager to build a member, wraps them in a
 * Cluster and becomes master; members built remotely only hold a local ResourceDomain until the
 * master's assemble call hands them the cluster view. Management calls made on a non-master are
 * forwarded to the master, which applies command objects to its own domain and pushes them to the
 * others. The master's nextSamples calls reset each member's watchdog; when it expires,
 * lostHeartBeat runs quorum elections with backoff until a master assembles the cluster again.
 * setState checks most state changes, and methods here that need both monitors take rdMgr before
 * this object.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.PropertiesFile;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WatchDog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

class ClusterMember extends GwlmAgentRemoteObject implements ResourceDomainMgr,
  ClusterMemberOps, LocalClusterOps{

  /**************************************************************************
   *                                                                        *
   *  The HA timeout is scaled in unit tests                                *
   *                                                                        *
   **************************************************************************/
  private static int    defaultHAmultiplier = 10;
  /**
   * Floor for the HA timeout in milliseconds; the static block replaces it from the properties
   * (seconds times 1000), and setMultiplierForUnitTest lowers it to 1000.
   */
  private static long   minimumTimeout = 60*1000; // 1 minute

  private static final String MINIMUM_TIMEOUT  = 
    "com.hp.gwlm.node.HA.minimumTimeout";
  private static final String MINIMUM_TIMEOUT_VAL  = "60"; // 1 minute

  /**
   * When false, checkRejoinVersion returns at once, so rejoiners of any agent version are
   * accepted.
   */
  private static boolean enableRejoinVersion = true;

  private static final String HA_FAST_BACKOFF_COUNT = 
    "com.hp.gwlm.node.HA.haFastBackoffCount";
  private static final String HA_FAST_BACKOFF_COUNT_VAL  = "10";
  /**
   * Count of failed elections, counted from zero, that still get the short backoff in
   * lostHeartBeat; with 10, the first 11 failures take the short wait.
   */
  private static long  haFastBackoffCount = 10;

  private static final String HA_ELECTION_TIMEOUT = 
    "com.hp.gwlm.node.HA.haElectionTimeout";
  private static final String HA_ELECTION_TIMEOUT_VAL  = "10"; // 10 sec
  /**
   * Milliseconds an election may run before the ElectionJudge interrupts the electing thread.
   */
  private static long   haElectionTimeout = 10*1000;           //  convert to ms

  /**************************************************************************
   *  per-instance state, the real work is delegated to the                 *
   *  ResourceDomain and Cluster objects.                                   *
   **************************************************************************/

  private Cluster cluster;
  /**
   * Local resource domain; doDestruct sets it to null, after which nextSamples returns null.
   */
  private ResourceDomain rdMgr;
  /**
   * Last known descriptor; getRDD refreshes it from the master or from the local resource domain.
   */
  private ResourceDomainDescriptor descriptor;

  /**
   * Heartbeat timer on non-masters; null when no timer runs, which is what isWatchdogEnabled
   * reports.
   */
  private          WatchDog watchdog;

  /**************************************************************************
   *  States. Allowed transitions (see setState()):                         *
   *                                                                        *
   *    NON_MEMBER    --> MEMBER, MASTER                                    *
   *    MEMBER        --> LOST_HB                                           *
   *    LOST_HB       --> CALL_ELECTION, VOTING, MEMBER                     *
   *    CALL_ELECTION --> LOST_HB, MASTER                                   *
   *    VOTING        --> LOST_HB, MEMBER                                   *
   *    MASTER        --> NON_MEMBER                                        *
   *                                                                        *
   **************************************************************************/
  static final int   NON_MEMBER    = 1;
  static final int   MEMBER        = 2;
  static final int   LOST_HB       = 3;
  static final int   CALL_ELECTION = 4;
  static final int   VOTING        = 5;
  static final int   MASTER        = 8;

  /**
   * The state values index this array directly, which is why slots 0, 6 and 7 hold placeholder
   * names.
   */
  private static final String[] STATE_NAMES = {
    "INVALID_STATE_0",
    "NON_MEMBER",
    "MEMBER",
    "LOST_HB",
    "CALL_ELECTION",
    "VOTING",
    "INVALID_STATE_6",
    "INVALID_STATE_7",
    "MASTER",
  };

  /**
   * Volatile so unsynchronized readers, such as getState and the loop in lostHeartBeat, see writes
   * made under the monitor.
   */
  private volatile int state = NON_MEMBER;

  static {
    // override defaults from system properties or the node properties file
    PropertiesFile props = new PropertiesFile( Utils.getGwlmNodeProperties() );
    // Seconds from the property times 1000; with nothing set, the default string 60 gives 60000
    // ms.
    minimumTimeout =
      getScaledProperty( props, MINIMUM_TIMEOUT, MINIMUM_TIMEOUT_VAL, 1000, 
                         minimumTimeout );
    haElectionTimeout = 
      getScaledProperty( props, HA_ELECTION_TIMEOUT, HA_ELECTION_TIMEOUT_VAL, 
                         1000, haElectionTimeout );
    // A plain count, so the scale is 1.
    haFastBackoffCount = 
      getScaledProperty( props, HA_FAST_BACKOFF_COUNT, HA_FAST_BACKOFF_COUNT_VAL, 
                         1, haFastBackoffCount );
  }

  /**
   * A system property with the same key wins over the properties file, and the file falls back to
   * defVal; the parsed number is multiplied by scale. Text that Long cannot parse logs a warning
   * naming the key and the text, then yields defLong, the value in force before the call.
   */
  static long getScaledProperty( 
    PropertiesFile props, String key, String defVal, long scale, long defLong
  ) {
    String proposedString = "???";
    try {
      long propLong;
      if ( System.getProperty( key ) != null ) {
        proposedString = System.getProperty( key );
        propLong = Long.valueOf( proposedString ).longValue();
        return defLong = propLong * scale;
      } 
      else {
        proposedString = props.getProperty( key,  defVal ); 
        propLong = Long.valueOf( proposedString ).longValue();
        return defLong = propLong * scale;
      }
    }
    catch ( NumberFormatException ex ) {
      String[] args = { key, proposedString };
      Log.warning( Utils.getMessageText( MessageKey.HA_MINIMUM_TIMEOUT_FORMAT, 
                                         args ) );
      return defLong;
    }
  }

  /**
   * With self non-null this node is the creator: it resolves node managers for every host in the
   * descriptor, has each other node build its own member, and becomes master of the resulting
   * Cluster. With self null only the local ResourceDomain is built, and the cluster view arrives
   * later through assemble(ID, ...).
   */
  ClusterMember( 
    ResourceDomainDescriptor rdDesc, 
    Workload[] workloads,
    NodeMgr self,           // ptr to local node, null if invoked by remote
    String cmsHost  )
    throws RemoteException, NodeException, ValidationException {

    new EventDispatcher( cmsHost );
    // The descriptor's interval when a descriptor is given, otherwise the class default.
    long interval = ResourceDomainDescriptor.DEFAULT_RDD_INTERVAL;
    if ( rdDesc != null ) {
      interval = rdDesc.getInterval();
    }

    rdMgr = new ResourceDomain( rdDesc, workloads, interval, cmsHost  );
    descriptor = rdDesc;

    // called remotely, only the local ResourceDomain is created
    if ( self == null ) return;

    ArrayList  members   = null;
    NodeMgr[]  nodeMgrs  = null;
    ClusterMemberOps[] memberOps = null;
    try {
      // The node managers and the address list both come from one NodeMgrs lookup; any failure
      // destroys the new local resource domain before rethrowing.
      NodeMgrs mgrs = new NodeMgrs( descriptor.getAllHosts() );
      nodeMgrs = mgrs.getNodeMgrs();
      members = mgrs.getIPaddrs();
    }
    catch ( Exception ex ) {
      rdMgr.destruct();
      Log.log( Level.SEVERE, ex );
      // A catalogued message keeps its own text; anything else becomes a deploy failure naming the
      // domain.
      if ( ex != null && ( ex instanceof GwlmCatMsg ) ) {
        throw new NodeException( ((GwlmCatMsg)ex) );
      } else {
        throw new NodeException( MessageKey.DEPLOY_FAILURE, 
                     new Object[] { descriptor.getName() }, ex );
      }
    }

    // create an RMI object for every node in the cluster, throws if any fail
    memberOps = new ClusterMemberOps[ nodeMgrs.length ];

    int pos = 0;
    try {
      for ( pos = 0;  pos < nodeMgrs.length;  pos++ ) {
        // The local slot holds this object rather than a remote member, so the member list
        // contains self.
        if ( ! nodeMgrs[pos].equals( self) ) {
          memberOps[pos] = nodeMgrs[pos].newClusterMember( descriptor,
                                                          workloads, false,
                                                          cmsHost );
        } else {
          memberOps[pos] = this;
        }
      }

    } 
    catch ( Exception rmiEx ) {

      DestructCmd destructCmd = new DestructCmd(); // destroy members previously created

      // Starts one below the failing index, because that slot was never assigned, and destroys
      // each remote member already created, skipping self; errors are only logged, so every
      // earlier node still gets its DestructCmd.
      for ( pos--;  pos >= 0;  pos-- ) {
        if (  memberOps[pos] == null ) continue;
        if (  nodeMgrs[pos].equals( self) ) continue;
 
        try {
          memberOps[pos].applyOp( destructCmd );
        } catch ( Exception ex ) {
          Log.log( Level.FINE, ex );
        }
      }
      try {
        rdMgr.destruct();
      } catch ( Exception ex ) {
        Log.log( Level.FINE, ex );
      }

      // Node managers other than self drop their mapping for this descriptor.
      removeNodeMgrMappings( nodeMgrs, self );

      // The checked types the constructor declares are rethrown unchanged; anything else is
      // wrapped in NodeException.
      if ( rmiEx instanceof RemoteException ) throw (RemoteException)rmiEx;
      if ( rmiEx instanceof NodeException )   throw (NodeException) rmiEx;
      if ( rmiEx instanceof ValidationException ) throw (ValidationException) rmiEx;
      Log.log( Level.FINE, rmiEx );
      throw new NodeException( rmiEx );
    }

    // This node is passed as master, with memberOps copied into an ArrayList, the address list and
    // the member count.
    cluster = new Cluster( 
        rdDesc.getID(), this, new ArrayList( Arrays.asList( memberOps ) ),
        members, memberOps.length );
  }


  /**************************************************************************
   *  Election functions: The timeouts for HA are computed using the        *
   *  gWLM interval and a scalar.                                           *
   *  Version checks during rejoins, this can be disabled for unit          *
   *  tests with "disableVersionCheckForUnitTest()".                        *
   **************************************************************************/
  
  static void setMultiplierForUnitTest( int multiplier ) {
    // Also lowers the timeout floor to one second, so short test intervals are not held at a
    // minute.
    defaultHAmultiplier = multiplier;
    minimumTimeout = 1000; // 1 sec
  }

  static void disableVersionCheckForUnitTest() {
    enableRejoinVersion = false;
  }

  static int getMultipler() {
    return defaultHAmultiplier;
  }

  /**
   * Takes the interval multiple but never less than minimumTimeout: with multiplier 10 and
   * interval 2000 the product 20000 loses to the 60000 floor, while interval 15000 gives 150000.
   */
  long getHAtimeout() {
    long interval = descriptor.getInterval();
    return Math.max( minimumTimeout, defaultHAmultiplier * interval);
  }

  /**************************************************************************
   *  ctor wrapping an existing ResourceDomain, no cluster is formed        *
   **************************************************************************/
  ClusterMember( ResourceDomainDescriptor desc, ResourceDomain resDomMgr )
    throws java.rmi.RemoteException { 

    // cluster stays null, so the forwarding methods return early and destruct does nothing until
    // selfAsCluster or selfAsMaster builds one.
    descriptor = desc;
    rdMgr = resDomMgr;
  }

  /**************************************************************************
   *  cancel() leaves cluster, cleans up local state and any workloads,     *
   *  forcing the NON_MEMBER state first                                    *
   **************************************************************************/
  void cancel() throws RemoteException, NodeException {
    // Because NON_MEMBER is set before teardown, a watchdog callback that fires afterward returns
    // at once from lostHeartBeat instead of starting elections.
    synchronized( this ) { state = NON_MEMBER; }
    doDestruct();
  }

  /**************************************************************************
   *  Watchdog for HA detection - cancelWatchdog() is not synchronized      *
   *  while destroying the timer, it only writes the watchdog field in a    *
   *  synch block.                                                          *
   **************************************************************************/

  void cancelWatchdog() {
    // Read once, so a concurrent null write between the test and destruct() cannot cause a null
    // dereference.
    WatchDog dog = watchdog;
    if ( dog != null ) dog.destruct();
    synchronized(this) { watchdog = null; }
  }

  /**
   * Callers hold the monitor; the first call creates a timer of getHAtimeout() whose action is
   * lostHeartBeat, and later calls reset the existing timer.
   */
  private synchronized void startWatchdog() {
    if ( watchdog == null ) {
      watchdog = new WatchDog( new Runnable() {
                                        public void run() { lostHeartBeat(); }
                                   }, getHAtimeout() );
    }
    else watchdog.reset();
  }

  /**************************************************************************
   *  returns true if there is an active watchdog timer                     *
   **************************************************************************/
  synchronized boolean isWatchdogEnabled() {
    return watchdog != null;
  }

  /**
   * Asks each node manager, except self when self is given, to clear its member for this
   * descriptor. A null array does nothing, and RMI or node errors on one node are logged at FINE
   * so the remaining nodes are still cleared.
   */
  private void removeNodeMgrMappings(
    NodeMgr[] nodeMgrs,
    NodeMgr self )
  {
    for ( int pos = 0; nodeMgrs != null  &&  pos < nodeMgrs.length;  pos++ ) {
        try {
            if ( self == null  ||  ! nodeMgrs[pos].equals( self ) ) {
                nodeMgrs[pos].clearClusterMember( descriptor );
            }
        } catch ( RemoteException rmiEx ) {
            Log.fine("RMI error clearing mapping: "+rmiEx.toString());
        } catch ( NodeException nodeEx ) {
            Log.fine("Node error clearing mapping: "+nodeEx.toString());
        }
    }
  }

  /**************************************************************************
   *  destruct => destruction of the cluster and all members                *
   *                                                                        *
   *  destruct for a member is forwarded to master, and it may be called    *
   *  multiple times.                                                       *
   **************************************************************************/
  public void destruct() throws RemoteException, NodeException {

    Cluster cl = cluster; // cache against concurrent dissolution

    if ( cl == null ) return;                          // destruct already done
    // A non-master drops its own view first, so a repeated call returns at once, then has the
    // master tear down the whole cluster.
    if ( ! cl.isMaster( this ) ) {
      synchronized ( this ) { cluster = null; }
      cl.master().destruct();                          // forward to master
      return;
    }

    // now on master

    synchronized ( this ) {                            // double destruct protection
      if ( cluster == null ) return;
      cl = cluster; 
      cluster = null;
    }

    assert cl.isMaster( this );
    NodeMgr[] nodes = null;

    // destruct locally and downstream
    synchronized( rdMgr ) {
      // Holding the rdMgr monitor, each non-master gets a DestructCmd before the local domain is
      // released; doDestruct takes rdMgr and then this, the same order.
      cl.forEachNonMasterOp( new DestructCmd() );
      doDestruct();
    }

    // clear remote nodemgrs
    try {
      // Mappings are cleared on every host, this one included, because self is passed as null; if
      // the lookup fails, nodes stays null and the removal does nothing.
      nodes = ( new NodeMgrs( descriptor.getAllHosts(), true ) ).getNodeMgrs();
    } catch ( Exception e ) {
      Log.severe( "Failure to clear mapping: "+e.toString());
    }
    removeNodeMgrMappings( nodes, null );
  }

  // non-masters forward predestruct to the master
  public boolean predestruct(boolean confirm) throws RemoteException {

    Cluster cl = cluster; // cache against concurrent dissolution
    if ( cl == null ) return true;

    // Forwards to the master, which answers from its own resource domain.
    if ( ! cl.isMaster( this ) ) return cl.master().predestruct(confirm);

    synchronized(rdMgr) {
      if ( rdMgr != null ) return rdMgr.predestruct(confirm);
    }
    return true;
  }

  /**************************************************************************
   *  Observer pattern support                                               *
   **************************************************************************/
  public void addObserver( RemoteObserver ob ) 
    throws RemoteException, NodeException {

    Cluster cl = cluster; // cache against concurrent dissolution

    if ( cl == null ) return;
    if ( ! cl.isMaster( this ) )               { cl.master().addObserver( ob ); return; }

    synchronized( this  ) {
      assert cl.isMaster( this );
      if ( cluster   != null  ) {
        // The master applies the command to its own domain through apply(), then sends a second
        // instance to each non-master.
        apply(  new AddObserverCmd( ob ) );
        cluster.forEachNonMaster( new AddObserverCmd( ob ) );
      }
    }
  }
  public void deleteObserver( RemoteObserver ob ) 
    throws RemoteException, NodeException {

    Cluster cl = cluster; // cache against concurrent dissolution

    if ( cl == null ) return;
    if ( ! cl.isMaster( this ) )                  { cl.master().deleteObserver( ob ); return; }

    synchronized( this  ) {
      assert cl.isMaster( this );
      if ( cluster   != null  ) {
        apply(  new DeleteObserverCmd( ob ) );
        cluster.forEachNonMaster( new DeleteObserverCmd( ob ) );
      }
    }
  }

  /**************************************************************************
   *  cache operations                                                       *
   **************************************************************************/
  public void setCacheProperties(
          Properties props ) throws RemoteException, NodeException {

    Cluster cl = cluster; // cache against concurrent dissolution
    if ( cl == null ) return;
    if ( ! cl.isMaster( this ) )   { cl.master().setCacheProperties( props ); return; }

    SetCachePropertiesCmd cmd = new SetCachePropertiesCmd( props );
    synchronized( rdMgr ) {
      synchronized( this  ) {
        assert cl.isMaster( this );
        if  ( cluster  != null  ) {
          // forEach runs the command across the cluster with this member as master; rdMgr is
          // locked before this, matching doDestruct and rejoin.
          cluster.forEach( cmd,null, this );
        }
      }
    }
  }

  public void flushLocalDataCache( String cmsHost )
    throws java.rmi.RemoteException, NodeException {

    Cluster cl = cluster; // cache against concurrent dissolution
    if ( cl == null ) return;
    if ( ! cl.isMaster( this ) )   { cl.master().flushLocalDataCache( cmsHost ); return; }

    FlushDataCacheCmd  dataCmd = new FlushDataCacheCmd( cmsHost );
    synchronized( rdMgr ) {
      synchronized( this  ) {
        assert cl.isMaster( this );
        if  ( cluster  != null  ) {
          cluster.forEach( dataCmd,null, this );
        }
      }
    }
  }

  // on non-masters this call is the heartbeat that keeps the watchdog alive
  // must be synchronized against rejoins and master death (HA)
  public ContainerDescriptor[] nextSamples( long startTime, long clusterID )
    throws RemoteException {

    synchronized( this ) {
      // A stale or absent cluster is rejected with InvalidClusterID, which carries the current ID
      // or -1 when there is none.
      if ( cluster == null  ||  clusterID != cluster.getID() ) 
        throw new InvalidClusterID( ( cluster == null ) ? -1 : cluster.getID() );

      Log.finest( "nextSamples() " + STATE_NAMES[state] +" " );

      // Only non-masters react. MEMBER resets the watchdog, and a node that has become MASTER
      // rejects the old master's call. LOST_HB goes back to MEMBER because the heartbeat has
      // returned, and lostHeartBeat restarts the cancelled watchdog when it exits. Any other state
      // returns null without sampling.
      if ( ! cluster.isMaster( this ) ) {
        if ( getState() == MEMBER ) {
          if ( watchdog != null ) watchdog.reset();       // keep HA alive
          else Log.finest( "Watchdog timer was null" );
        }

        else if ( getState() == MASTER ) throw new InvalidClusterID( cluster.getID() );
        else if ( getState() == LOST_HB ) setState( MEMBER );
        else return null;
      }
    }

    // Sampling runs after the monitor is released, so other synchronized calls are not held while
    // the domain samples.
    return ( rdMgr != null )  ? rdMgr.nextSamples( startTime, clusterID ) : null;
  }

  /**************************************************************************
   *  Resource Domain management functions                                  *
   **************************************************************************/
  public int  increaseSize( Map selection ) throws RemoteException, NodeException { return rdMgr.increaseSize( selection ); }
  public int  reduceSize(   Map selection ) throws RemoteException, NodeException { return rdMgr.reduceSize(   selection ); }

  public void moveProcessesToWorkload( ArrayList procObjects, String name, boolean moveAllOthers )
    throws RemoteException, NodeException {

    rdMgr.moveProcessesToWorkload(procObjects, name, moveAllOthers );
  }

  /**************************************************************************
   *  Non-master side of assembly: invoked by the master with the cluster   *
   *  ID and membership, builds the local cluster view and starts the       *
   *  heartbeat watchdog.                                                   *
   **************************************************************************/
  public ResourceDomainMgr assemble( long ID, ResourceDomainMgr master, ArrayList members, 
                                     ArrayList ips,  int size,  ArrayList observers )
    throws RemoteException {

    synchronized ( this ) {
      assert !master.equals( this );
      // The Cluster is built with the remote master as master, so isMaster(this) is false here and
      // the forwarding methods go to that master.
      cluster = new Cluster( ID, master, members, ips, size );

      if ( rdMgr != null ) {
        // Only the local domain is registered (null remote list) under the new cluster ID, and it
        // is given the master's observer list.
        rdMgr.addResourceDomains( null, this, ID );
        rdMgr.setObservers( observers );
      }

      // The watchdog starts before entering MEMBER; setState accepts MEMBER from NON_MEMBER,
      // MEMBER, LOST_HB and VOTING, so this call also ends an election on a voter.
      startWatchdog();
      setState( MEMBER );
    }
    return this;
  }

  // releases the local resource domain and cluster state
  public void doDestruct() throws RemoteException, NodeException {

    // Without a resource domain only the cluster fields are reset, without taking locks, and state
    // is forced to NON_MEMBER.
    if ( rdMgr == null ) {              // nothing to do
      cancelWatchdog();
      cluster = null;
      state = NON_MEMBER;
      return;
    }

    // Both references are cleared in finally, so even when destruct throws the member is left
    // detached and later calls find nothing to do.
    synchronized( rdMgr ) {
      synchronized( this  ) {
        try {
          cancelWatchdog();
          rdMgr.destruct();
        }
        finally {
          rdMgr = null;
          cluster = null;
        }
      }
    }
  }

  /**************************************************************************
   *  Creates a cluster with only 1 member (self)                           *
   **************************************************************************/
  void selfAsCluster( long ID ) throws Exception {
    // No assembly and no state change happen here; this node is both master and the only member of
    // the new view.
    assert cluster == null;
    ArrayList members = new ArrayList();
    ArrayList ips     = new ArrayList();

    members.add( this );
    ips.add( InetAddress.getLocalHost() );

    cluster = new Cluster( ID, this, members, ips, 1 );
  }

  /**************************************************************************
   *  Makes this node the master of a new cluster group whose members all   *
   *  use the local address                                                 *
   **************************************************************************/
  void selfAsMaster( long ID, ClusterMemberOps[] slaves ) throws Exception {
    assert cluster == null;

    ArrayList members = new ArrayList();
    ArrayList ips     = new ArrayList();
    InetAddress ip_addr;

    ip_addr = InetAddress.getLocalHost();
    members.add( this );
    ips.add( ip_addr );
    // Index 0 is this node, so slave i-1 goes to position i; two slaves give a cluster of size 3,
    // all at the local address.
    for ( int i = 1;  i < slaves.length+1;  i++ ) {

      members.add( slaves[i-1] );
      ips.add( ip_addr );
    }
    cluster = new Cluster( ID, this, members, ips, slaves.length+1 );
    // Assembly runs with an empty observer list before the state becomes MASTER.
    cluster.assemble( this, new ArrayList() );

    setState( MASTER );
  }
 
  /**************************************************************************
   *  Following function is MASTER-only: assembles the cluster members and  *
   *  adds their resource domains to the local ResourceDomain.              *
   **************************************************************************/
  public void assemble() throws java.rmi.RemoteException, NodeException {

    assert cluster != null;
    assert cluster.isMaster( this );

    // Observers registered on the local domain are passed to cluster.assemble.
    ArrayList observers =  ( rdMgr != null ) ? rdMgr.getObservers() : new ArrayList();
    ResourceDomainMgr[] remoteResourceDomains;

    // cluster.assemble returns the members' resource domains, which are then added to the local
    // domain under the cluster ID.
    remoteResourceDomains = cluster.assemble( this, observers );

    if ( rdMgr != null ) {
      rdMgr.addResourceDomains( remoteResourceDomains, this, cluster.getID() );
    }
    // Reached from CALL_ELECTION after an election, from MASTER on a rejoin, and from NON_MEMBER
    // on a takeover in rejoin; setState allows all three.
    setState( MASTER );
  }

  /**************************************************************************
   *  visitor for cluster-wide operations                                   *
   **************************************************************************/
  public ClusterCmd apply( ClusterCmd  cmd ) 
    throws RemoteException, NodeException {

    // Visits the local resource domain and returns the command, so commands such as GetWarningsCmd
    // can carry results back.
    return cmd.visit( rdMgr );
  }

  public void applyOp( ClusterCmd cmd ) 
    throws RemoteException, NodeException {
 
    // Visits this member instead of its domain; the constructor uses it to send DestructCmd to
    // remote members.
    cmd.visit( this );
  }

  public ResourceDomainDescriptor getRDD( ) 
    throws java.rmi.RemoteException {

    Cluster cl = cluster; // to protect against concurrent disolution
    if ( cl == null ) return descriptor;

    // A non-master caches the master's descriptor before returning it.
    if ( ! cl.isMaster( this ) )    { // execute remotely
      descriptor = cl.master().getRDD();
      return descriptor;
    }

    ResourceDomainDescriptor rdd = null;
    synchronized( this  ) {               // serialize against other master's ops
      assert cl.isMaster( this );
      if ( rdMgr != null )  {
        rdd = rdMgr.getRDD();
        // A null from the domain keeps the cached descriptor.
        if ( rdd != null ) descriptor = rdd;
      }

      return descriptor;
    }
  }

  /**************************************************************************
   *  Returns warnings for the rdd, non-masters forward to the master       *
   **************************************************************************/
  public List 
    getWarnings( ResourceDomainDescriptor rddNew, Workload[] existWorkloads, String cmsHost )
      throws RemoteException, NodeException {

    Cluster cl = cluster; // to protect against concurrent disolution
    if ( cl == null ) return null;
    if ( ! cl.isMaster( this ) )
      return cl.master().getWarnings( rddNew, existWorkloads, cmsHost );

    synchronized( this  ) {               // serialize against other master's ops
      assert cl.isMaster( this );
      if  ( cluster  != null  ) {
        GetWarningsCmd cmd = new GetWarningsCmd( rddNew, existWorkloads, cmsHost );
        // forEach returns the command holding the collected warnings; a null command gives a null
        // list.
        cmd = (GetWarningsCmd) cluster.forEach( cmd, null, this );
        return cmd != null ? cmd.getWarnings() : null;
      }
    }
    return null;
  }

  /**************************************************************************
   *  Heartbeat operations - nextSamples() from the master resets the       *
   *  watchdog on non-masters. On a missed heartbeat lostHeartBeat() runs   *
   *  elections until the cluster has a master again.                      *
   **************************************************************************/

  //
  // these helpers read the cluster without synchronization.
  //
  private void log( Exception ex ) {
    // Exceptions without a cause, and those caused by InvalidState or I/O failures, are dropped
    // silently; only other causes are logged at SEVERE.
    Throwable cause = ex.getCause();

    if ( cause == null
    ||   cause instanceof InvalidState
    ||   cause instanceof IOException
    ||   cause instanceof ConnectException ) return;

    Log.log( Level.SEVERE, ex );
  }

  private String getMasterString() {
    // Gives the master's host name, or ??? when the cluster, the master or its address is missing.
    Cluster cl = cluster;
    if ( cl != null ) {
      ResourceDomainMgr master = cl.master();
      if ( master != null ) {
        InetAddress ip = cl.getIpAddr( master );
        if ( ip != null )
          return ip.getHostName();
      }
    }
    return "???";
  }

  private String getMembersString() {
    Cluster cl = cluster; 
    AbstractCollection members = null;

    // Any failure while listing the addresses yields ???.
    if ( cl != null ) try { members = cl.getMemberInets() ; } catch ( Exception ex ) {}
    return ( members == null ) ? "???" : members.toString();
  }

  private void sendLostHeartBeat() {
    // Builds an XML event naming this host and the domain and sends it through a new
    // EventDispatcher; any failure is logged at FINE, so heartbeat handling goes on.
    Log.info( Utils.getMessageText( MessageKey.HA_LOST_HEARTBEAT, 
                                    new Object[] { getMasterString() } ) );
    try {
      String rddName = descriptor.getName();
      String hostIP = InetAddress.getLocalHost().getHostName();

      String[] msg = { "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
        "<event>",
        "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
        "<labelNimbusName>Event</labelNimbusName>",
        "<sysNimbusName>SRD Communication Issue</sysNimbusName>",
        "<sysLongDescription>The system, " + hostIP + ", has lost ",
        "connection to the SRD, " + rddName + ".</sysLongDescription>",
        "</event>" };

      GwlmEvent event = new GwlmEvent( "EV_SRD_COMM_ISSUE", msg );
      EventDispatcher dispatcher = new EventDispatcher();
      dispatcher.send( event );
    }
    catch( Exception ex ) {
      Log.log( Level.FINE, ex );
    }
  }

  private void sendReformedAfterLostHeartBeat() {
    // The reformed event names only the domain; a send failure is logged at FINE.
    Log.info( Utils.getMessageText( MessageKey.HA_REFORMED_PARTIAL, 
                                    new Object[] { getMembersString() } ) );
    try {
      String rddName = descriptor.getName();
      String hostIP = InetAddress.getLocalHost().getHostAddress();

      String[] msg = { "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
        "<event>",
        "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
        "<labelNimbusName>Event</labelNimbusName>",
        "<sysNimbusName>SRD Reformed with Partial Set of Nodes</sysNimbusName>",
        "<sysLongDescription>The SRD, " + rddName + ", has been reformed",
        " after lost connection.</sysLongDescription>",
        "</event>" };
 
      GwlmEvent event = new GwlmEvent( "EV_CLUSTER_REFORMED", msg );
      EventDispatcher dispatcher = new EventDispatcher();
      dispatcher.send( event );
    }
    catch( Exception ex ) {
      Log.log( Level.FINE, ex );
    }
  }

  /**
   * Returns false with no side effects unless this node is in LOST_HB with quorum present.
   * Otherwise it enters CALL_ELECTION, asks every non-master to start voting and then to vote, and
   * on success drops the old master and assembles as the new one. A failure or a timeout puts the
   * state back to LOST_HB and returns false.
   */
  private boolean doElection()
  {
    synchronized( this ) {
      if ( getState() != LOST_HB )  return false; 
      if ( !cluster.quorumPresent() ) return false;
      try {
        // From LOST_HB this transition is always allowed, hence the assert in the catch.
        setState( CALL_ELECTION );
      } catch ( InvalidState x ) {
        assert false;
        return false;
      }
    }

    // There is a subtle race between the last statement of this block and
    // the first statement in the try block after it.  If an interrupt is 
    // sent a little bit (but not much) too early and code that doesn't care
    // about interrupts (e.g. Cluster::assemble()) is executing when it is
    // delivered, a later, InterruptedException could be confused with an
    // actual election timeout.  To minimize the likelihood, STOP DOING
    // COMPUTATION in the try block!
    final Thread electThr = Thread.currentThread();

    class ElectionJudge implements Runnable {
      private Thread electionThread;
      ElectionJudge( Thread that ) { electionThread = that; }
      public void run() { this.electionThread.interrupt(); }
    }
    // After haElectionTimeout ms (10000 by default) the judge interrupts this thread, which bounds
    // how long the election may run.
    WatchDog electionTimer = new WatchDog(
      new ElectionJudge( electThr ), haElectionTimeout
    );

    try {
      // Both rounds go to every non-master, each with CancelElectionCmd as the second argument;
      // the vote round starts only after the call round returns.
      cluster.forEachNonMaster( new CallElectionCmd( this ),
                                new CancelElectionCmd( this ) ); 
      cluster.forEachNonMaster( new VoteCmd( this ),
                                new CancelElectionCmd( this ) ); 
      electionTimer.destruct();
      // Thread.interrupted() is static and clears this thread's interrupt flag, so a judge that
      // fired late cannot make the later Thread.sleep in lostHeartBeat throw.
      electThr.interrupted();
      // Under the monitor the old master is removed from the view and this node assembles the
      // rest, moving from CALL_ELECTION to MASTER.
      synchronized( this ) { cluster.dropMaster( this ); assemble(); }
      sendReformedAfterLostHeartBeat();
    } catch( Exception ex ) {
      electionTimer.destruct();
      electThr.interrupted();
      log( ex );
      synchronized( this ) {
        // Only CALL_ELECTION is rolled back; if setState refuses, the field is written directly so
        // the retry loop keeps running.
        if ( getState() == CALL_ELECTION ) {
          try {
            setState( LOST_HB ); 
          } catch (InvalidState iex) {
            state = LOST_HB;
          }
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Voter side: only a node in LOST_HB may join an election, moving to VOTING; any other state
   * throws InvalidState, which refuses the caller.
   */
  final void startElection() throws RemoteException {

      if ( getState() != LOST_HB ) throw new InvalidState( state, VOTING );
      setState( VOTING );
  }

  /**
   * Leaves VOTING for LOST_HB, so this node can run or join another election.
   */
  final void cancelElection() throws RemoteException{
      if ( getState() != VOTING ) throw new InvalidState( state, VOTING );

      setState( LOST_HB );
  }

  /**
   * A voter in VOTING pings every non-master through the cluster.
   */
  final void vote() throws RemoteException, NodeException {

      if ( getState() != VOTING ) throw new InvalidState( state, VOTING );
      cluster.forEachNonMaster( new PingCmd( this ), null );
  }



  // target of PingCmd during voting
  public void ping() { }

  /**
   * Runs as the watchdog's action. After reporting the loss and cancelling the watchdog, it enters
   * LOST_HB and retries doElection until the state leaves LOST_HB and VOTING, which happens when
   * this node wins (MASTER) or another node's assembly makes it MEMBER. An exception ends the loop
   * and is filtered through log().
   */
  private void lostHeartBeat() {

   try {

    if ( state == NON_MEMBER ) return;          // if canceled don't restart threads
    sendLostHeartBeat();                       // logs and reports the lost heartbeat

    // Cancelling keeps the timer from firing again during elections; nextSamples cannot reset it
    // while the field is null.
    cancelWatchdog();
    setState( LOST_HB );

    int electionTries = 0;
    do {
    
      if ( doElection() == false ) {
        long waitTime = 0;
        // The first haFastBackoffCount+1 failures take the short wait: with the default 10,
        // failures 1 to 11 sleep 200 ms times cluster.backOff(this), and from failure 12 on the
        // sleep is the domain interval times cluster.backOff().
        if ( electionTries++ > haFastBackoffCount ) {
          waitTime = descriptor.getInterval() * cluster.backOff();
        } else {
          // semi-bogus backoff to avoid ping-ponging but don't wait too long
          waitTime = 200 * cluster.backOff( this );
        }
        Thread.sleep( waitTime );
      }
    } 
    while ( state == LOST_HB  ||  state == VOTING );

    Log.info( Utils.getMessageText( MessageKey.HA_RESUMING, 
                                    new Object[] { getMasterString() } ) );
   } 
   catch ( Exception ex ) { log( ex ); }

   // reset watchdog if election changed it to a MEMBER
   synchronized( this ) {
     // A member that came back without a watchdog gets a new one; any state other than MASTER or
     // NON_MEMBER that still lacks one is only traced.
     if ( getState() == MEMBER  &&  watchdog == null ) startWatchdog();
     if ( watchdog == null  &&
          getState() != MASTER  &&  getState() != NON_MEMBER ) {
       Log.finest( "Exiting lostHeartBeat with null watchdog, state: " 
                 + STATE_NAMES[ getState() ] );
     }
   }
  }



  /**************************************************************************
   *  Rejoin handling. Rejoins are refused when the agent versions differ   *
   *  (unless disabled for unit tests).                                     *
   **************************************************************************/

  public boolean rejoinAsMember() {

    // Used by a node in MASTER or NON_MEMBER: it reduces its domain to the local one, drops its
    // watchdog and asks the cluster to readmit it at the local address. Any failure is filtered
    // through log() and returns false, possibly leaving the state at NON_MEMBER.
    assert getState() == MASTER  ||  getState() == NON_MEMBER;
    try {

      if ( rdMgr != null  ) rdMgr.addResourceDomains( null, this, cluster.getID() );

      cancelWatchdog();
      setState( NON_MEMBER );
      cluster.doRejoin( this, InetAddress.getLocalHost() );
      // setState also accepts MEMBER from MEMBER, so this succeeds if the state already changed
      // during doRejoin.
      setState( MEMBER );
      return true;
    }
    catch( Exception ex ) {
      log( ex );
      return false;
    }
  }

  public InetAddress getIpAddr( ResourceDomainMgr rdMgr ) {
    // same race to detect dropped cluster
    Cluster c = cluster;
    // The field is read once; a dissolved cluster gives null.
    return c != null ? c.getIpAddr( rdMgr ) : null;
  }

  private void checkRejoinVersion( InetAddress clusterIP )
    throws NodeException {

    // Unless disabled for tests, the agent version on the given host must equal
    // NodeMgr.CURRENT_VERSION; a mismatch or a failed lookup is rethrown as a NodeException, built
    // from the message when it is a GwlmCatMsg.
    if ( ! enableRejoinVersion ) return;

    try {
      NodeMgrs oldMasterNodeMgr = new NodeMgrs( new String[] { clusterIP.getHostName() });
      NodeMgr[] nodes = oldMasterNodeMgr.getNodeMgrs();
      Version ver = oldMasterNodeMgr.getVersion( nodes[0] );
      if ( ! NodeMgr.CURRENT_VERSION.equals( ver ) ) {
        String versions = oldMasterNodeMgr.versionsToString();
        NodeException ex = new NodeException( 
          MessageKey.VALIDATE_AGENT_VERSIONS_DIFF, 
          new Object[]{ descriptor.getName(), versions } );
        Log.severe( ex.getLocalizedMessage() );
        throw ex;
      }
    } catch (  Exception e ) {
      if ( e instanceof GwlmCatMsg ) throw new NodeException( (GwlmCatMsg)e );
      else throw new NodeException( e );
    }
  }

  public void rejoin( ClusterMemberOps rejoiner, InetAddress rejoinerIP )
    throws java.rmi.RemoteException, NodeException {

    // Called on a member with a node asking to rejoin. After the cluster and quorum checks, the
    // rejoiner's version is verified; a non-master then forwards to the master, and the master
    // adds the rejoiner and reassembles.
    Cluster c = cluster; // no cluster, nothing to rejoin
    if ( c == null ) {
      Log.fine( "Unable rejoin, cluster not formed" );
      throw new RemoteException( "Abort rejoin, cluster not formed" );
    }
    synchronized( this  ) {
      // Refuses only when both hold: losing the master would cost quorum, and this node is neither
      // MEMBER nor MASTER.
      if ( ! c.quorumPresentIfMasterDown()
      &&  ( getState() != MEMBER ) && ( getState() != MASTER ) ) {
        throw new RemoteException( "Abort rejoin, ! member of cluster" );
      }
    }

    assert ! this.equals( rejoiner );
    checkRejoinVersion( rejoinerIP );

    if ( ! c.isMaster( this ) ) {
      try {
        // An IOException means the master could not be reached; a NodeException is a refusal and
        // passes through; other exceptions are logged at INFO and swallowed.
        c.masterOps().rejoin( rejoiner, rejoinerIP );
      }
      catch ( IOException e ) {
        synchronized( rdMgr ) {
          synchronized( this ) {
            // Takeover: with quorum present and this node already in LOST_HB, it becomes master of
            // the remaining members plus the rejoiner. The state is written directly because
            // setState forbids LOST_HB to NON_MEMBER, and from NON_MEMBER assemble() may move to
            // MASTER.
            if ( cluster.quorumPresentIfMasterDown() 
            &&   getState() == LOST_HB ) {
              state = NON_MEMBER;
              cluster.dropMaster( this ); assemble(); 
              assert c.isMaster( this );
              cluster.add( rejoiner, rejoinerIP, this );
              // The second assembly includes the rejoiner just added.
              assemble(); 
              return;
            }
          }
        }
        // Without a takeover the IOException is wrapped and rethrown.
        throw new RemoteException( "rethrow", e );
      }
      catch ( NodeException e ) { throw e; }    // a refused rejoin is no rejoin
      catch (Exception e) {
        Log.log( Level.INFO, e );
      }
      return;
    }

    // isMaster
    synchronized( rdMgr ) {                // synch against various threads on master
      synchronized ( this  ) {
        // A master that has left MASTER, for example during rejoinAsMember, refuses new rejoiners.
        if ( getState() != MASTER ) {
          Log.fine( "Abort rejoin, cluster not formed" );
          throw new RemoteException( "Abort rejoin, cluster not formed" );
        }
        assert c.isMaster( this );
        cluster.add( rejoiner,  rejoinerIP, this );
        assemble(); 
      }
    }
    Log.info( Utils.getMessageText( MessageKey.HA_REJOIN, new Object[] { rejoinerIP.getHostName() } ) );
  }

  /**************************************************************************
   *  State manipulation: setState() validates the transition from the      *
   *  current state and throws InvalidState if it is not allowed.           *
   **************************************************************************/
  static class InvalidState extends RemoteException {
    /**
     * Names both states in the message; the values index STATE_NAMES directly.
     */
    InvalidState( int cur, int next ) { 
      super( "Invalid State Transition:Current state " 
              + ClusterMember.STATE_NAMES[cur] + ", request state " 
              + ClusterMember.STATE_NAMES[next] );
    }
  }

  /**
   * Checks the move from the current state. Besides the listed transitions, it accepts a move to
   * the same state for NON_MEMBER, MEMBER and MASTER. Any other pair, or an unknown current state,
   * throws InvalidState and leaves the state unchanged.
   */
  private synchronized void setState( int newState ) throws InvalidState {

    switch( state ) {
        case NON_MEMBER:
          if ( newState != MEMBER  &&  newState != MASTER
          &&   newState != NON_MEMBER ) 
            throw new InvalidState( state, newState );
        break;

        case MEMBER:        if ( newState != LOST_HB  &&  newState != MEMBER ) 
                              throw new InvalidState( state, newState ); break;

        case LOST_HB:       if ( newState != CALL_ELECTION
                            &&   newState != VOTING  
                            &&   newState != MEMBER ) 
                              throw new InvalidState( state, newState ); break;

        case CALL_ELECTION: if ( newState != LOST_HB 
                            &&   newState != MASTER )   
                              throw new InvalidState( state, newState ); break;

        case VOTING:        if ( newState != LOST_HB &&  newState != MEMBER ) 
                              throw new InvalidState( state, newState ); break;

        case MASTER:        if ( newState != NON_MEMBER  
                            &&   newState != MASTER )   
                              throw new InvalidState( state, newState ); break;

        default:            throw new InvalidState( state, newState );
    }

    Log.finest( "Cluster state change " + STATE_NAMES[state]
                            + " -> " + STATE_NAMES[newState] );

    state = newState;
  }
  /**
   * Unsynchronized read of the volatile field; checks that must not race with transitions call it
   * inside synchronized blocks, as doElection and nextSamples do.
   */
  final int  getState() { return state; }

  
}
