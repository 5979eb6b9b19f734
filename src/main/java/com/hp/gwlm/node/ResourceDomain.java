package com.hp.gwlm.node;

import com.hp.gwlm.arbiter.ArbiterPriorities;
import com.hp.gwlm.arbiter.HierarchicalArbiter;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.GwlmLongProperty;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidateBase;
import com.hp.gwlm.common.ValidateUtils;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.container.AncestorContainer;
import com.hp.gwlm.container.Container;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.container.TicapContainer;
import com.hp.gwlm.controls.ContainerControlFactory;
import com.hp.gwlm.discovery.HpvmDiscovery;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.util.BundleKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.LogThrottle;
import com.hp.gwlm.util.LogThrottleMsg;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 *  Default implementation of the remote ResourceDomainMgr.
 */
public class ResourceDomain extends GwlmAgentRemoteObject
    implements ResourceDomainMgr
{
    // ----------------------------------------------------------------------
    private static final String RD_PROP_NAME_PFX = "com.hp.gwlm.node.";
    static final String RD_MAX_RESIZE_TIME_PROP_NAME = RD_PROP_NAME_PFX
        + "maxResizeTimePercent";
    static final MaxResizeTimePercentProperty MAX_RESIZE_PERCENT
        = new MaxResizeTimePercentProperty();
    
    private long                 interval;

    private String               cms;

    private ArrayList            containers;

    private Map                  containerIdMap;

    private ResourceDomainDescriptor descriptor;

    /** basic resource size configured by learner */
    private BasicResource cfgSize;

    /** basic resource size we were in when it was learned as full */
    private BasicResource fullSize;

    /** is the full size (fullSize) known */
    private boolean fullSizeKnown;

    /** number of cds when they were full */
    private int fullNumCDs;

    /** keep copy of old size used to notice when resizing is useful */
    private BasicResource oldSize;

    /**keep copy of old samples when resizing is useful */
    private ContainerDescriptor[] oldSamples;

    /** copy of configured managed containers */
    private ContainerDescriptor[] originalManagedCds;

    /** copy of configured ancestor containers */
    private ContainerDescriptor[] originalAncestorCds;

    /** TiCAP container used to manage TiCAP CD. */
    private TicapContainer ticmgr;

    private TreeSet mgmtErrorOnHost = new TreeSet();

    private List                 mgrs;

    private Map hostNameToAddrMap;

    /** map of remote ResourceDomainMgrs to managed ContainerDescriptors local to them */
    private MultiMap rdMgrToManagedCdsMap;

    private Clock                thread;

    private boolean              runClock = true;

    private boolean              timelyResize = true;

    private long                 notTimelyCnt = 0;

    private long                 lastAlert = 0;

    private LogThrottle          resizeError = new LogThrottle(5, 25, 100, 1500000L, new ResizeErrMsg());

    private HierarchicalArbiter  arbiter = null;

    private ApplMgr              applMgr = null;
    
    private DataCacheMgr         cacheMgr = null;

    private RemoteObservers      observers = null;

    private LocalClusterOps      clm;

    private long                 id;

    private Level                activeMgmtLogLevel = Level.SEVERE;

    protected Shepherd           shepherd;

    private static final long TICAP_CD_ID = 9223372036854775806L;
    private static final String TICAP_CD_NAME = "TiCAP-CD"; 
    private static final String TICAP_CD_NATIVE_ID = "TiCAP-CD-native-ID";
    
    // ----------------------------------------------------------------------
    // Inserts messages into the hierarchy log at FINEST level, normally used
    // to log status info like sample or entitlement values
    private static void hierLog(String msg) {
        Log.finest("Hier log data: " + msg);
    }

    // ----------------------------------------------------------------------
    private String localhost = null;


    /**
     * returns the first ContainerDescriptor of a particular type,
     * or null if there is none.
     */
    protected static ContainerDescriptor findCdByType(ContainerDescriptor[] cds, String cdType) {
        int index = CdUtils.findCdIndexOfType(cdType, 0, cds);
        return ((index >= 0) ? cds[index] : null);
    }

    /**
     * Check whether container is managed by local WLM based on its IP address
     */
    static boolean isLocallyManagedCd(ContainerDescriptor cd, String localIp, Map hostNameToAddrMap) throws NodeException {
        String targetHost;
        String targetIp = null;
        targetHost = cd.getHostName();
        // Resolved addresses are cached by host name, so each host is looked up only once per map.
        if(hostNameToAddrMap != null && hostNameToAddrMap.containsKey(targetHost)) {
            targetIp = (String) hostNameToAddrMap.get(targetHost);
        }
        if(targetIp == null) {
            InetAddress targetAddr = null;
            try {
                targetAddr = InetAddress.getByName(targetHost);
            } catch (UnknownHostException ex) {
                throw new NodeException(MessageKey.UNKNOWN_HOST_ON_NODE,new Object[]{targetHost,localIp});
            }
            targetIp = targetAddr.getHostAddress();
            if(hostNameToAddrMap != null) {
                hostNameToAddrMap.put(targetHost,targetIp);
            }
        }
        // Compares text forms of the address. A host with several addresses matches only when the
        // resolved one equals localIp.
        return targetIp.equals(localIp);
    }

    /**
     * Creates a ResourceDomain from the function parameter information.
     * 
     * @param info - the descriptor defining the ResourceDomain information
     * @param workloads - the workloads linked to the ResourceDomain
     * @param sample - the (initial) length time between samples, in milliseconds
     * @param cmsAddr - the boot name of the CMS system node
     * @throws NodeException - raised if an error occurred retrieving data, or while initializing this agent.
     * @throws RemoteException - raised if a remote exception occurred in the parent class.
     * @throws ValidationException - raised if validation fails for resource domain and workloads
     */
    public ResourceDomain(ResourceDomainDescriptor info, Workload[] workloads, long sample,
                          String cmsAddr)
        throws NodeException, RemoteException, ValidationException {
        this(info, workloads, sample, cmsAddr, null);
    }
    
    /**
     * Creates a ResourceDomain from the function parameter information.
     * 
     * @param info - the descriptor defining the ResourceDomain information
     * @param workloads - the workloads linked to the ResourceDomain
     * @param sample - the (initial) length time between samples, in milliseconds
     * @param cmsAddr - the boot name of the CMS system node
     * @param localhost - the host name to be used
     * @throws NodeException - raised if an error occurred retrieving data, or while initializing this agent.
     * @throws RemoteException - raised if a remote exception occurred in the parent class.
     * @throws ValidationException - raised if validation fails for resource domain and workloads
     */
    public ResourceDomain(ResourceDomainDescriptor info, Workload[] workloads, long sample,
                          String cmsAddr, String localhost)
        throws NodeException, RemoteException, ValidationException {
        this.localhost = localhost;
        this.cms = cmsAddr;
        interval = sample;
        this.descriptor = info;
        AgentGlobals.set(1, cms);
        observers = new RemoteObservers();

        boolean needApplMgr = false;

        containers = new ArrayList();
        containerIdMap = new HashMap();
        Collection managed = new ArrayList();
        Collection linkedWl = new ArrayList();
        hostNameToAddrMap = new HashMap();

        try {
            fullSize = cfgSize = descriptor.getSize();
            fullSizeKnown = true;
            fullNumCDs = descriptor.getContainerDescriptors().length;
            hierLog(" fullNumCDs/fullSize :" + fullNumCDs +", " + fullSize);

            // Connect Resource Domain policies to the corresponding rdd policies
            descriptor.attachPolicies(workloads);

            // Save the rdd id so we can notice if a node leaves and rejoins
            id = info.getID();

            // Only instantiate container mgrs local to this agent
            String localIpAddr = getLocalHost().getHostAddress();

            ContainerDescriptor[] cds = descriptor.getContainerDescriptors();
            originalManagedCds = cds;

            // The shared descriptor array is sorted in place, so originalManagedCds shares this
            // order.
            sortCdsForDeploy(cds);

            for (int i=0; i < cds.length; i++) {
                // Don't create Containers if they are not local to this node.
                if (isLocallyManagedCd(cds[i], localIpAddr, hostNameToAddrMap)) {
                    // This keeps only the last local CD's setting.
                    needApplMgr = cds[i].needsAppMgr();
                    Workload linkedWorkload = null;
                    // Each CD gets the first linked workload, or none.
                    for (int j=0; workloads != null && j < workloads.length; j++) {
                        if (cds[i].isLinked(workloads[j])) {
                            linkedWorkload = workloads[j];
                            linkedWl.add(linkedWorkload);
                            break;
                        }
                    }
                    ContainerMgr cntrMgr = new Container(cds[i], sample, linkedWorkload);
                    containers.add(cntrMgr);
                    updateContainerIdMap(cntrMgr, cds[i]);
                    managed.add(cds[i]);
                }
            }
            ContainerDescriptor[] ancestors =
                info.getAncestorDescriptors
                    ((ContainerDescriptor [])managed.toArray(new ContainerDescriptor[managed.size()]));
            originalAncestorCds = ancestors;
            ContainerMgr cntrMgr;
            for (int i=0; i < ancestors.length; i++) {
                // Make sure we don't create a container for this (virtual) container
                if (!"complex".equals(ancestors[i].getType())) {
                    cntrMgr = new AncestorContainer(ancestors[i]);
                    containers.add(cntrMgr);
                    updateContainerIdMap(cntrMgr, ancestors[i]);
                    hierLog("Created container for: " + ancestors[i].getUniqueIdString());
                    // Ancestors are expected in root-down hierarchy order.
                    assert (i == 0)
                        || (ContainerTypes.compareHierarchyOrder
                            (ancestors[i-1].getType(), ancestors[i].getType()) <= 0) :
                            "ancestors not in root_down order";
                }
            }

            // Check the ResourceDomainDescriptor for nested containers and processors
            validate(descriptor, managed, linkedWl);

        } catch (Exception e) {
            // destroyContainers always throws, so a failed setup never starts the threads.
            destroyContainers(e, MessageKey.SRD_CONTAINER_ERROR, new Object[] { descriptor == null ? "" : descriptor.getName() });
        }

        if ( needApplMgr ) {
            // If not needed, then just leave applMgr null
            int numLinkedWls = linkedWl.size();
            if(numLinkedWls > 0) {
                Workload[] linkedWls = (Workload[])linkedWl.toArray(new Workload[numLinkedWls]);
                applMgr = new ApplMgr((ContainerMgr[])containers.toArray(new ContainerMgr[containers.size()]),linkedWls);
            }
        }

        try {
            thread = new Clock();
            thread.start();
            shepherd = new Shepherd("Shepherd");
            shepherd.start();
        } catch (Exception e) {
            if (shepherd != null) {
                try {
                    shepherd.shutdown(1);
                } catch (InterruptedException ex2) {
                    Log.log(Level.SEVERE,ex2);
                }
            }
            if (thread != null) {
                try {
                    thread.shutdown(interval);
                } catch (InterruptedException ex2) {
                    Log.log(Level.SEVERE,ex2);
                }
            }
            if (applMgr != null) {
                applMgr.shutdown();
            }
            // This cleans up containers after a thread start failure and then always throws.
            destroyContainers(e, MessageKey.SRD_THREAD_START_ERROR, new Object[] { descriptor.getName() });
        }

        try
        {
            cmsAddr = Utils.getCanonicalHostName(cms);
        }
        catch (UnknownHostException e)
        {
            // If we can't get the canonical host name, keep the given address.
        }
        Log.info(Utils.getMessageText
                 (MessageKey.SRD_THREAD_STARTED, new Object[] {descriptor.getName(), cmsAddr}));
    }

    List getContainers() {
        return containers;
    }

    Map getContainerIdMap() {
        return containerIdMap;
    }

    String getContainerId(ContainerMgr container) {
        String containerId = (String) getContainerIdMap().get(container);
        if (containerId == null) {
            // In case someone is using something not yet added to the map
            containerId = "";
        }
        return containerId;
    }

    void updateContainerIdMap(ContainerMgr container, ContainerDescriptor cd) {
        getContainerIdMap().put(container, cd.getUniqueIdString());
    }

    InetAddress getLocalHost() throws UnknownHostException {
        InetAddress ia;
        if(this.localhost != null) {
            ia = InetAddress.getByName(this.localhost);
        } else {
            ia = InetAddress.getLocalHost();
        }
        return ia;
    }
    
    private void destroyContainers(Exception e, MessageKey suffix, Object[] args)
        throws NodeException, ValidationException {
        String trace = Utils.getMessageText(suffix, args);
        Log.severe(trace + " " + e.toString());
        Log.log(Level.SEVERE, e);
        for (Iterator iter = getContainers().iterator(); iter.hasNext();) {
            ContainerMgr c = (ContainerMgr)iter.next();
            try {
                c.destruct();
            } catch (Exception e2) {
                String msg = Utils.getMessageText(MessageKey.SRD_CNTR_DESTRUCT, new Object[] {e2.toString()});
                Log.warning(msg);
                Log.log(Level.WARNING, e2);
            }
        }
        getContainers().clear();
        // Catalogued messages and validation errors are rethrown as they are. Any other error is
        // wrapped with the given key.
        if (e != null && e instanceof GwlmCatMsg) {
            // Pass it along so specific error info isn't lost
            throw new NodeException((GwlmCatMsg)e);
        } else if (e instanceof ValidationException) {
            throw (ValidationException)e;
        }
        throw new NodeException(suffix, args, e);
    }

    public synchronized void destruct()
        throws RemoteException, NodeException {
        ResParMap map = new ResParMap();
        // Writes empty resource parameters before anything is shut down.
        map.write(null, null, null);
        try {
            // Stop applMgr's thread
            if (applMgr != null) {
                applMgr.shutdown();
            }

            // Threads are stopped before the containers are destroyed. This method holds the lock
            // that the Clock needs for a tick.
            thread.shutdown(interval);
            shepherd.shutdown(1);
            
        } catch (InterruptedException e) {
            Log.log(Level.INFO,e);
            String msg = Utils.getMessageText
                (MessageKey.SRD_THREAD_STOP_ERROR, new Object[] { descriptor.getName() });
            Log.info(msg);
        }
        try {
            Iterator it = getContainers().iterator();
            while (it.hasNext()) {
                ContainerMgr c = (ContainerMgr)it.next();
                try {
                    c.destruct();
                } catch (Exception e2) {
                    String msg = Utils.getMessageText
                                    (MessageKey.SRD_CNTR_DESTRUCT, new Object[] { e2.toString() });
                    Log.severe(msg);
                }
            }
        } catch (Exception e) {
            Log.severe("Error in destructing containers " + e);
            Log.log(Level.SEVERE, e);
        } finally {
            getContainers().clear();
        }
        if(cacheMgr != null) {
            cacheMgr.shutdown();
        }
        // Notify the observers that Delete has occurred and then
        // release the observers
        observers.shutdownObservers(descriptor);

        // Reset the Global Object
        AgentGlobals.reset();

        // Release our references to objects
        observers = null;
        containers = null;
        descriptor = null;
        thread = null;
        applMgr = null;
        cacheMgr = null;
        mgrs = null;
    }

    /**
     * Performs early clean up before the RMI unexport is called
     * during undeploy rd processing.
     */
    public synchronized boolean predestruct(boolean force) {
        // A forced predestruct skips the TiCAP cleanup and always reports success.
        if (!force && ticmgr != null) {
            try {
                unmanageTicap();
                updateTick();
            } catch (InvalidClusterID e) {
                Log.log(Level.FINE, e);
                assert(!mgmtErrorOnHost.isEmpty());
            }
            // Any host failure while the TiCAP is released stops the undeploy.
            if (!mgmtErrorOnHost.isEmpty()) {
                Log.severe(Utils.getMessageText(MessageKey.TICAP_CLEANUP_FAILED,
                        new Object[] {mgmtErrorOnHost.toString()}));
                return false;
            }
        }
        return true;
    }
    
    /**
     * Send a message to the Listeners (i.e. ContainerObservers) to tell them
     * there's some information for them.
     */
    ResourceDomainDescriptor notifyObservers(ContainerDescriptor[] ancestors) {
        ResourceDomainDescriptor rdd = getRDD();

        if (ancestors != null) {
            // Set Ancestors in RDD but don't update the ancestors' entitlements
            // to the containers' allocations:
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            
            // A copy is made so that attaching ancestors never changes the stored descriptor.
            rdd = new ResourceDomainDescriptor(rdd, cds, rdd.getTimeStamp());

            rdd.detachAncestors();

            ContainerDescriptor.addContainerIdsWithSkip(ancestors, rdd.getTimeStamp(), 0, null);
            
            // Update ancestor utilization from the containers
            CdUtils.updateAncestorUtilization(cds, ancestors);
            
            rdd.attachAncestors(ancestors);
        }

        observers.notifyObservers(rdd);
        return rdd;
    }

    /**
     * This is a Remote Method Invocation interface call.
     * 
     * @see ResourceDomainMgr
     */
    public void addObserver(RemoteObserver observer) {
        if(cacheMgr != null) {
            observers.addObserver(observer, ResourceDomainDescriptor.toArray(cacheMgr.getRealTimeData()));
        } else {
            observers.addObserver(observer, null);
        }
    }

    /**
     * This is a Remote Method Invocation interface call.
     * 
     * @see ResourceDomainMgr
     */
    public void deleteObserver(RemoteObserver observer) {
        observers.deleteObserver(observer);
    }

    ArrayList getObservers() {
        return observers.getObservers();
    }

    void setObservers(ArrayList observers) {
        this.observers.setObservers(observers);
    }
    
    /**
     * Constructs and logs information about containers.
     *
     * @return Descriptor set for the samples-captured interval, with updated info.
     */
    public synchronized ContainerDescriptor[] nextSamples(long currentTime, long rdId)
            throws RemoteException {
        if (null == getContainers()) {
            return null;
        }
        List cds = new ArrayList();
        for(Iterator itor = getContainers().iterator(); itor.hasNext(); ) {
            ContainerMgr container = (ContainerMgr)itor.next();
            try {
                ContainerDescriptor lastDesc = container.getLastContainerDescriptor();
                if (lastDesc == null) {
                    Log.severe("Missing Container sample " + getContainerId(container));
                } else {
                    // The last sample is restamped with the caller's tick time, so every agent's
                    // samples match.
                    lastDesc = new ContainerDescriptor(lastDesc, currentTime);
                    cds.add(lastDesc);
                    updateContainerIdMap(container, lastDesc);  // Update in case nativeId or descriptor has new id
                    // Log some container info
                    String msg = Utils.getMessageText
                                     (MessageKey.SRD_SAMPLE_INFO, 
                                      new Object[] {descriptor.getName(),
                                                    lastDesc.getHostName(),
                                                    lastDesc.getName(),
                                                    lastDesc.getUtilization(),
                                                    lastDesc.getSize()});
                    Log.fine(msg);
                }
            } catch (Exception e) {
                Log.severe("Exception getting Container sample " + e);
                Log.log(Level.SEVERE, e);
            }
        }
        return (ContainerDescriptor[])cds.toArray(new ContainerDescriptor[cds.size()]);
    }

    /**
     * This is a Remote Method Invocation interface call.
     * 
     * @see ResourceDomainMgr
     */
    public ResourceDomainDescriptor getRDD() {
        return descriptor;
    }

    /**
     * Writes the changed resource parameters and returns the warnings.
     * 
     * @return the application manager's warnings, or null if there is no application manager.
     */
    public List getWarnings(ResourceDomainDescriptor resRDD, 
                            Workload[] workloads, String cmsAddr) {

           // Write changed params
           ResParMap map = new ResParMap();
           map.write(resRDD, workloads,cmsAddr);
           return (applMgr == null) ? null : applMgr.getWarnings();
    }

    private InetAddress getHostAddr(ResourceDomainMgr rdMgr) {
        // clm.getIpAddr() can return null
        InetAddress nodeAddr = null;
        if (clm != null) {
            nodeAddr = clm.getIpAddr(rdMgr);
        }
        return nodeAddr;
    }

    private String getHostName(ResourceDomainMgr rdMgr) {
        InetAddress nodeAddr = getHostAddr(rdMgr);
        if (nodeAddr != null) {
            return nodeAddr.getHostName();
        }
        return "???";
    }
    
    /**
     * Sends an event to indicate this type of issue, if we can
     */
    private void sendCommError(ResourceDomainMgr rdMgr) {
        try {
            String rdName = descriptor.getName();
            String gwlmNode = getLocalHost().getHostName();
            String otherNode = getHostName(rdMgr);
            
            String msg = Utils.getMessageText(MessageKey.RD_COMM_ERR, 
                                              new Object[] {otherNode});
            Log.info(msg);
            
            EventDispatcher ed = new EventDispatcher();
            String[] eventDesc = {
                    "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                    "<event>",
                    "<labelTitle>gWLM Shared Resource Domain Status</labelTitle>",
                    "<labelNimbusName>Event</labelNimbusName>",
                    "<sysNimbusName>SRD Communication Issue</sysNimbusName>",
                    "<sysLongDescription>The gWLM agent on " + gwlmNode + " is unable",
                    " to communicate with the gWLM agent on " + otherNode + ". Please",
                    " check that " + otherNode + " is up, the network connection is",
                    " up, and the gWLM agent is running on " + otherNode + ".",
                    "</sysLongDescription>",
                    "</event>",
            };
            GwlmEvent ev = new GwlmEvent("EV_SRD_COMM_ISSUE",eventDesc);
            ed.send(ev);
        }
        catch (Exception e)
        {
            Log.log(Level.FINE, e);
        }
    }
    
    /**
     * Implemented as a Remote Object CallBack for an Observer to test if we're up.
     * 
     * @see ResourceDomainMgr
     */
    public void ping() {
    }

    /**
     * Sets default/empty state suitable for initiating ARB size detection.
     */
    private void unsetArbSize() 
    {
        oldSize = new BasicResource();
        oldSamples = new ContainerDescriptor[0];
    }
    
    /**
     * Determines the appropriate size for ARB.
     */
    private BasicResource updateArbSize(ContainerDescriptor[] samples) 
    {
        assert(oldSize != null);
        assert(oldSamples != null);
        BasicResource newSize = new BasicResource();
        for (int i = 0; i < samples.length; i++) {
            newSize = newSize.sum(samples[i].getSize());
        }
        
        // check if needed to update because of change in set of samples used 
        // for sum OR because sample size exceeded the existing arb size.
        if ( !Arrays.equals(oldSamples, samples) || newSize.hasResourceGreaterThan(oldSize) ) {
            // While TiCAP is managed and the full size is not yet learned, fullSize only ever
            // grows. It counts as learned once every expected CD, the TiCAP one included, has
            // reported in the same tick.
            if (!fullSizeKnown && ticmgr != null)  {
                // if hit max size then accept it and set TiCAP size.
                fullSize = (newSize.max(fullSize));
                Log.finer("fullSize: " + fullSize);
                fullSizeKnown = samples.length == fullNumCDs;
                if (fullSizeKnown) {
                    // The TiCAP request is how much the learned full size exceeds the configured
                    // size. For example, a learned 12 against a configured 8 gives 4.
                    ticmgr.setRequest(fullSize.subtract(cfgSize));
                }
            }
            // when fewer samples than full then arbSize=min(sample sum, full size),
            // otherwise arbSize=full size.
            BasicResource arbSize;
            // If some CDs are missing, the domain is capped at the smaller of what the present CDs
            // hold and the full size. For example, samples summing to 6 against a full size of 10
            // give 6.
            if (samples.length < fullNumCDs) {
                arbSize = newSize.min(fullSize);
            } else {
                arbSize = fullSize;
            }
            
            Log.finer("oldSize: " + oldSize);
            Log.finer("newSize: " + newSize);
            Log.fine("Size of Arbitration Domain: " + arbSize);
            oldSize = arbSize;
            oldSamples = new ContainerDescriptor[samples.length];
            System.arraycopy(samples, 0, oldSamples, 0, samples.length);
        }
        return oldSize;
    }
    
    /**
     * Fill in the sample, ancestor and ancestor-to-manager maps
     */
    private void updateMaps(Object key, 
                            ContainerDescriptor[] cds, 
                            Map containerUtilMap,
                            Map tmpAncestorCdMap,
                            MultiMap mapAncestorCdOnMgrMap) {
        if (cds == null) {
            return;
        }
        for(int i = 0; i < cds.length; i++) {
            ContainerDescriptor cd = cds[i];
            if (cd.isAncestor()) {
                String uid = cd.getUniqueIdString();
                mapAncestorCdOnMgrMap.put(uid, key);
                // The first manager to report an ancestor provides its descriptor. Every manager
                // is still recorded in the ancestor map.
                if (!tmpAncestorCdMap.containsKey(uid)) {
                    // add ancestor's container descriptor to ancestor map
                    // if first time seeing cd based on unique id
                    tmpAncestorCdMap.put(uid, cd);
                }
                hierLog("ancestor CD id/size: " + uid + ", " + cd.getSize());
            } else {
                // add managed container descriptor
                containerUtilMap.put(new Long(cd.getID()), cd);
                hierLog("sample CD id/size: " + cd.getUniqueIdString() + ", " + cd.getSize());
            }
        }
    }
    
    static void validate(ResourceDomainDescriptor newRcd, 
                         Collection newResources, 
                         Collection linkedWl)
                          throws ValidationException, PlatformException {
        // Make clone of RD descriptor, so as to not have to detach
        // the containers on the parent.
        ResourceDomainDescriptor rdtoValidate = (ResourceDomainDescriptor)
          newRcd.clone();
        // A clone is validated with only the local CDs attached, and the live descriptor stays as
        // it is.
        rdtoValidate.detachContainers();
        ContainerDescriptor[] cds = (ContainerDescriptor[])
          newResources.toArray(new ContainerDescriptor[newResources.size()]);
        rdtoValidate.attachContainers(cds);
        Workload[] workloads = (Workload[])
          linkedWl.toArray(new Workload[linkedWl.size()]);

        // discover container entities on this system as required.
        Collection discoveredResources = new ArrayList();
        // Only the first hpvm CD drives discovery.
        int vindex = CdUtils.findCdIndexOfType("hpvm", 0, cds);
        if (vindex >= 0) {
            ContainerDescriptor cd = cds[vindex];
            new HpvmDiscovery(discoveredResources,
                              cd.getParentId(),
                              cd.isIcapSupported(),
                              cd.isTicapSupported(),
                              newResources);
        }
        ContainerDescriptor[] discoveredRcds =
            (ContainerDescriptor[])discoveredResources.toArray
                (new ContainerDescriptor[discoveredResources.size()]);
        new ValidateDeployRD(rdtoValidate,workloads,discoveredRcds);
    }

    /**
     * Determine resource deployment for all containers and perform resizing of containers
     * 
     * <p>Notify all observers of the current state of the child agent.
     */
    private synchronized void updateTick() 
        throws InvalidClusterID {

        // The error list is reset each tick. predestruct reads it straight after its own
        // updateTick.
        mgmtErrorOnHost.clear();
        long currentTime = System.currentTimeMillis();            

        // This returns before any sampling while no remote managers are set.
        if (mgrs == null) return;
        
        ContainerDescriptor[] ancestors = null;
        Map containerUtilMap = new TreeMap();
        Map tmpAncestorCdMap = new TreeMap();
        MultiMap mapAncestorCdOnMgrMap = new MultiMap();
        Object mgrWithClusterIdConflict = null;
        boolean someCommFailed = false;
        
        if (shepherd != null) {
            // Managers recovered since the last tick are merged in before sampling, so they take
            // part in this tick.
            shepherd.recoverFound();
        }
        
        // Build map of what is needed so each child agent can make the 
        // appropriate entitlement decisions
        hierLog("updateTick: Gathering util samples");
        for (Iterator iter = mgrs.iterator(); iter.hasNext(); ) {
            ResourceDomainMgr rdMgr = (ResourceDomainMgr)iter.next();
            ContainerDescriptor[] nextRdSamples;
            try {
                nextRdSamples = rdMgr.nextSamples(currentTime, id);
            } catch (RemoteException ex) {
                mgmtErrorOnHost.add(getHostName(rdMgr));
                saveFailureException(rdMgr, ex);
                // A cluster ID problem is passed on to the caller
                if (ex.getCause() instanceof InvalidClusterID) {
                    // A cluster ID conflict stops the whole tick. The Clock thread handles it by
                    // rejoining.
                    throw (InvalidClusterID)ex.getCause();
                } else {
                    someCommFailed = handleRemoteException(ex, rdMgr, MessageKey.SRD_SAMPLE_ERROR);
                    if (shepherd != null) {
                        // A manager that fails is removed from this tick and given to the
                        // Shepherd. recoverFound adds it back once it answers a ping.
                        iter.remove();
                        shepherd.reportLost(rdMgr);
                    }
                    continue;
                }
            }
            if (nextRdSamples != null) {
                updateMaps(rdMgr, nextRdSamples, containerUtilMap, tmpAncestorCdMap, mapAncestorCdOnMgrMap);
            }
        }

        ContainerDescriptor[] samplesCds = (ContainerDescriptor[])
            containerUtilMap.values().toArray(new ContainerDescriptor[containerUtilMap.size()]);
        // With no managed samples, no arbitration, resize or observer notice takes place this
        // tick.
        if ((samplesCds == null) || (samplesCds.length == 0)) {
            return;
        }
        hierLog("updateTick: Processing util samples");
        int ancestorCount =  tmpAncestorCdMap.size();
        if (ancestorCount > 0) {
            hierLog("ancestorCount: " + ancestorCount);
            
            ancestors = (ContainerDescriptor[])
              tmpAncestorCdMap.values().toArray(new ContainerDescriptor[ancestorCount]);
            ContainerDescriptor.addContainerIdsWithSkip(ancestors, currentTime, 0, null);    

            // Attach child cd utilization values to ancestor cds to be 
            // used by agent arbiter.
            ContainerDescriptor.updateCdMinMax(samplesCds, ancestors);

            // keep a copy of the ancestor cds to restore stopped cds which are not 
            // returned by the agent
            originalAncestorCds = CdUtils.addMissingCds(originalAncestorCds, 
                                                        ancestors, 
                                                        currentTime, 
                                                        false, 
                                                        true);
        }
        hierLog("updateTick: Arbitration start");
        if (arbiter == null) {
            // lazy instantiation of arbiter here instead of constructor,
            // because at constructor time we don't yet have container stats
            arbiter = new HierarchicalArbiter(samplesCds, ancestors);
        }
        BasicResource arbSize = updateArbSize(samplesCds);
        arbiter.allocateResources(samplesCds,ancestors, arbSize);
        hierLog("updateTick: Arbitration done");
        // When the agent is good with the work it has done, then go ahead
        // and actually dole out the allocations. If not managed, then take
        // no action.  Just send out the sample to the various interested parties.
        if (timelyResize && descriptor.isManaged()) {
            // Now use the container allocations from arbiter to resize managed and ancestor containers
            resizeContainers(samplesCds, ancestors, mapAncestorCdOnMgrMap);
        }
        hierLog("updateTick: Container resize done");
        
        if(descriptor.isTicapEnabled()) {
            // remove ticap ContainerDescriptor from the samples 
            samplesCds = ContainerDescriptor.removeCdFromArray(TICAP_CD_ID, samplesCds);
        }
        // Stopped or unreported CDs are added back from the configured copies, so observers always
        // see the full set.
        samplesCds = CdUtils.addMissingCds(samplesCds, 
                                           originalManagedCds, 
                                           currentTime, 
                                           true, 
                                           false);
        ancestors = CdUtils.addMissingCds(ancestors, 
                                          originalAncestorCds, 
                                          currentTime, 
                                          true, 
                                          true);
        
        descriptor = new ResourceDomainDescriptor(descriptor, samplesCds, currentTime);

        long newTime = System.currentTimeMillis();
        // Only the time up to this point, covering sampling, arbitration and resize, counts toward
        // the timeliness check.
        if(newTime - currentTime >= getMaxResizeTime(interval)) {
            timelyResize = false;
            outputWarnMsg(currentTime, newTime);
        } else {
            timelyResize = true;
        }
        
        notifyObservers(ancestors);

        if(cacheMgr != null) {
                cacheMgr.addData(descriptor);
        }

        // After a communication failure, later remote errors are logged at FINE. This keeps a down
        // node from repeating SEVERE entries on every tick.
        activeMgmtLogLevel = someCommFailed ? Level.FINE : Level.SEVERE;
        
        if(!timelyResize) {
            long resizeTime = newTime - currentTime;
            long totalTime = System.currentTimeMillis() - currentTime;
            Log.finest("updateTick (not timely) resize time = " + resizeTime + " milliseconds.");
            Log.finest("updateTick (not timely) total time = " + totalTime + " milliseconds.");
        }
    }

    private void saveFailureException(ResourceDomainMgr rdMgr, Exception ex) {
        String localHostName;
        try {
            localHostName = getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // If the local name cannot be resolved, the configured host name is used and may be
            // null.
            localHostName = localhost;
        }
        GwlmException gwlmEx = new GwlmException(MessageKey.SRD_NODE_COMM, new Object[] { localHostName, Utils.exceptionToMsg(ex, getHostName(rdMgr)) });
        // This relies on the manager having been mapped in addResourceDomains. For a manager with
        // no local CDs the lookup may find nothing.
        List managedCds = rdMgrToManagedCdsMap.get(rdMgr);
        Iterator cdIter = managedCds.iterator();
        while (cdIter.hasNext()) {
            ContainerDescriptor cd = (ContainerDescriptor) cdIter.next();
            cd.setFailure(gwlmEx);
        }
    }

    private boolean handleRemoteException(Exception e, ResourceDomainMgr rdMgr, BundleKey suffix) {
        boolean handled = false;

        if (e instanceof RemoteException) {
            handled = true;
            // Only IO-caused remote failures raise a communication event, and only while no
            // earlier tick had a communication failure. Other remote failures are logged at the
            // current level.
            if (activeMgmtLogLevel != Level.FINE &&
                rdMgr != null && e.getCause() instanceof IOException) {
                // Indicate we have an issue communicating with another node
                sendCommError(rdMgr);
                Log.log(Level.FINE,e);
            } else {        	
                String msg = Utils.getMessageText(suffix, new Object[] {e.toString()});
                Log.log(activeMgmtLogLevel, msg);
                Log.log(activeMgmtLogLevel, e);
            }
        }
        // Returns false for anything that is not a RemoteException, so the caller can report it
        // another way.
        return handled;
    }

    /**
     * Local container resize - called by ResourceDomain to resize containers controlled by this RD on this node only
     */
    protected synchronized int localResizeContainers(List cntrList, Map containerMap, boolean reduce)
        throws NodeException {

        if ((null == getContainers()) || (null == cntrList)) {
            return 0;
        }
        
        int size = cntrList.size();
        if(size == 0) {
            return 0;
        }
        int cntrCount = 0;
        ContainerMgr curr = null;
        ContainerMgr[] cntrs = (ContainerMgr[])cntrList.toArray(new ContainerMgr[size]);
        int start, limit, incr;
        
        // When reducing size, resize in list order; when increasing size,
        // resize in reverse list order.
        MessageKey errKey = null;
        String fmt;
        if (reduce) {
            start = 0;
            limit = cntrs.length;
            incr = 1;
            errKey = MessageKey.SRD_REDUCE_SIZE_ERROR;
            fmt = "Decrease: ";
        }
        else {
            start = cntrs.length-1;
            limit = -1;
            incr = -1;
            errKey = MessageKey.SRD_INCREASE_SIZE_ERROR;
            fmt = "Increase: ";
        }
        
        for(int x = start; x != limit; x += incr) {
            curr = cntrs[x];
            // Obtain the containerId for Tracing
            final String containerId = getContainerId(curr);
            // Containers without an entry in this map are skipped and do not add to the count.
            BasicResource cntrSize = (BasicResource)containerMap.get(containerId);
            if (cntrSize != null)
            {
                try {
                    if (reduce) {
                        if (curr.reduceSize(containerMap)) {
                            cntrCount++;
                        }
                    } else if (curr.increaseSize(containerMap)) {
                        cntrCount++;
                    }
                } catch (PlatformException e) {
                    // The first platform failure stops the pass. Containers not yet reached in
                    // this direction are left unchanged.
                    throw new NodeException(errKey, new Object[] { new Long(descriptor.getID()), e.toString() });
                } finally {
                    // Log it after the fact to ascertain the NEW allocation/limits
                    hierLog(fmt + cntrSize + " for container: " + containerId);
                }
            }
        }
        return cntrCount;
    }

    /**
     * Remote ResourceDomain container reduce - called by other agents to reduce local containers
     */
    public int reduceSize(Map containerMap)
        throws RemoteException, NodeException {
        return localResizeContainers(getContainers(), containerMap, true);
    }

    /**
     * Remote ResourceDomain container increase - called by other agents to increase local containers
     */
    public int increaseSize(Map containerMap)
        throws RemoteException, NodeException {
        return localResizeContainers(getContainers(), containerMap, false);
    }

    void unmanageTicap() {

        if(null == ticmgr) return;
        if (getContainers().remove(ticmgr)) {
            // fullNumCDs and fullSize are reset only when the TiCAP container really was in the
            // list. This keeps the count matched to manageTicap's increment.
            fullNumCDs--;
            fullSize = cfgSize;
            fullSizeKnown = true;
        }
        ticmgr.destruct();
        ticmgr = null;
    }
    void manageTicap() {

        if(!descriptor.isTicapEnabled()) return;
        ContainerDescriptor ip = findCdByType(descriptor.getContainerDescriptors(), "npar");
        if (ip == null) {
            ip = findCdByType(descriptor.getAncestorDescriptors(), "npar");
        }
        // npar is needed for ticap
        assert(ip != null);
        ContainerDescriptor tic = new ContainerDescriptor(ip,
                                                          TICAP_CD_ID,
                                                          TICAP_CD_NAME,
                                                          TICAP_CD_NATIVE_ID);
        ticmgr = new TicapContainer(tic, interval,
                                    ArbiterPriorities.TICAP_BORROW_PRIORITY,
                                    descriptor.getSize());
        // Adding the TiCAP container means the full size must be learned again through
        // updateArbSize.
        if (getContainers().add(ticmgr)) {
            fullNumCDs++;
            fullSizeKnown = false;
        }
        return;
    }

    /**
     * Sets the remote ResourceDomainMgrs taking part in this resource domain.
     */
    synchronized void addResourceDomains(ResourceDomainMgr[] rds, LocalClusterOps ops, long i) {
        long cacheSize = 0;
        long samples = 0;
        boolean success = false;
        // A copy is made so that updateTick and the Shepherd can add and remove managers without
        // changing the caller's array. A null argument leaves this agent with no peers, so
        // updateTick returns early.
        mgrs = (rds == null) ? null : new ArrayList(Arrays.asList(rds));
        clm = ops;
        id = i;

        //  subject to managed container being still in resource domain 
        unmanageTicap();
        if (rds == null) {
            if (cacheMgr != null) {
                cacheMgr.shutdown();
                cacheMgr = null;
            }
            
            return;
        }
        
        // managed container is still in resource domain
        manageTicap();
        // For each of the new node RDMs, determine which local Resource Domain containers
        // it is managing.
        rdMgrToManagedCdsMap = new MultiMap();
        ContainerDescriptor[] LocalContainers = descriptor.getContainerDescriptors();
        for (int i1 = 0; i1 < rds.length; i1++)
        {
            for (int j1 = 0; j1 < LocalContainers.length; j1++)
            {
                ContainerDescriptor lcd = LocalContainers[j1];
                String localCdHost = lcd.getHostName();
                // The address comes from the map filled during construction for locally managed
                // CDs. A CD whose host was never resolved gives null here, and equals then fails.
                String localCdAddr = (String) hostNameToAddrMap.get(localCdHost);
                // clm.getIpAddr() can return null
                InetAddress nodeAddr = getHostAddr(rds[i1]);
                if(nodeAddr != null && localCdAddr.equals(nodeAddr.getHostAddress())) 
                {
                    rdMgrToManagedCdsMap.put(rds[i1], lcd);
                }
            }
        }
        // The arbitration size is reset because membership has changed. The next updateArbSize
        // then always recomputes it.
        unsetArbSize();             // initiate arb size detection again 
        // Now to ensure that updateTick() method has run to sync up all child agents,
        // and to keep our ResourceDomainDescriptor in sync, initiate it from here.
        try {
            updateTick();
        } catch (InvalidClusterID e) {
            // ignored here
        }
        CdUtils.updateNativeIds(descriptor.getContainerDescriptors(),
                                originalManagedCds);
        if(cacheMgr == null) {
            String rawCacheSize = null;
            String rawSamples = null;
            try {
                rawCacheSize = Utils.getGwlmProperty("agentCache",
                                                      "com.hp.gwlm.node.cachesize");
                rawSamples = Utils.getGwlmProperty("agentCache",
                                                   "com.hp.gwlm.node.samples");
            }
            catch (IllegalArgumentException e) {
                // Property not found - leave raw_ value null
            }
            catch (IOException ee) {
                // Properties could not be loaded - the defaults are used below
            }
            // The configured values are used only when both are present and parse. Otherwise both
            // fall back to 20 and 5.
            if(rawCacheSize != null && rawSamples != null) {
                try {
                    cacheSize = Long.valueOf(rawCacheSize).longValue();
                    samples = Long.valueOf(rawSamples).longValue();
                    success = true;
                } catch(NumberFormatException ex) {
                    Log.warning(Utils.getMessageText(MessageKey.INVALID_PROP_VALUE, null));
                }            
            }
            if(!success) {
                // Create defaults
                cacheSize = Long.valueOf(ResourceDomainDescriptor.REALTIME_DEFAULT_CACHE_SIZE).longValue();
                samples = Long.valueOf(ResourceDomainDescriptor.AGGREGATE_DEFAULT_SAMPLES).longValue();
            }
            cacheMgr = new DataCacheMgr(cms, cacheSize, samples, interval);
            cacheMgr.startup();
        }
    }

    static long getMaxResizeTime(long gwlmInts) {
        // The limit is this percentage of the interval, between 1 and 100 with a default of 50.
        // For example, a 15000 ms interval at 50 percent gives 7500 ms.
        return (gwlmInts * MAX_RESIZE_PERCENT.getValue()) / 100;
    }

    private void outputWarnMsg(long currentTime, long newTime) {
        long timePassed = 0, tpInSec = 0;

        tpInSec = (newTime - currentTime) / 1000L;
        notTimelyCnt++;
        if(lastAlert != 0) {
            timePassed = (newTime - lastAlert);
        }
                        
        // Warn once 40 intervals have been missed since the last warning,
        // or when more than 30 minutes have passed since the last warning.
        if(notTimelyCnt >= 40 || timePassed > 1800000L) {

            long interval_sec = interval / 1000L;

            Log.warning(Utils.getMessageText(MessageKey.SRD_INTERVAL_WARN, null));
            notTimelyCnt = 0;
            lastAlert = newTime;
        }
    }

    /**
     * Set the cachesize and writes the properties to disk.
     **/
    public void setCacheProperties(Properties props) throws NodeException {
        long cacheSize = Long.valueOf(props.getProperty("com.hp.gwlm.node.cachesize", ResourceDomainDescriptor.REALTIME_DEFAULT_CACHE_SIZE)).longValue();
        long samples = Long.valueOf(props.getProperty("com.hp.gwlm.node.samples", ResourceDomainDescriptor.AGGREGATE_DEFAULT_SAMPLES)).longValue();
        String FILE_NAME = Utils.getGwlmNodeCacheProperties();
        Properties outProps = new Properties();
        outProps.setProperty("com.hp.gwlm.node.cachesize",""+cacheSize);
        outProps.setProperty("com.hp.gwlm.node.samples",""+samples);

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(FILE_NAME);
            String comment = " Properties pushed from the CMS to this node.\n# Do not modify this file by hand.";
            outProps.store(outStream,comment);
        } catch (IOException ex) {
            Log.warning(Utils.getMessageText(MessageKey.PROP_SAVE_FAILED, null));
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                Log.warning(Utils.getMessageText(MessageKey.IO_ERROR_WRITE_PROPERTY, new Object[] {FILE_NAME,ex.getMessage()}));
                Log.log(Level.FINEST,ex);
            }
        }

        // The file is written outside the lock. Only the cache update holds both locks, taking
        // this object's lock first and then the cache manager's.
        synchronized(this) {
            if(cacheMgr != null) {
                synchronized(cacheMgr) {
                    cacheMgr.setSize(cacheSize, samples, interval);
                }
            }
        }
    }

    /**
     * Forces the cache manager to transmit its cached data.
     *
     * @param cmsHost - the CMS host passed to the cache manager
     **/
    public void flushLocalDataCache(String cmsHost) {
        synchronized(this) {
            if(cacheMgr != null) {
                synchronized(cacheMgr) {
                    cacheMgr.forceTransmit(cmsHost);
                }
            }
        }
    }

    synchronized void stopClock() {
        runClock = false;
    }

    void clockTick()
        throws InvalidClusterID {
        updateTick();
    }

    public void moveProcessesToWorkload(ArrayList args, 
                             String wlName, boolean moveSingle) throws
        RemoteException, NodeException {

        if (applMgr != null) {
            applMgr.moveProcessesToWorkload(args,wlName, moveSingle);
        } else {
            throw new NodeException(MessageKey.APPL_NOAPPMGR_ERROR, null);
        }
    }

    /**
     * Notify child agents of entitlements for containers on their systems
     */
    protected void resizeManagedAndLocalAncestorContainers(List rdMgrList, 
                                      Map containerResizeMap, boolean reduce) {
        
        if (null == rdMgrList) {
            return;
        }
        int size = rdMgrList.size();
        if(size == 0) {
            return;
        }
        ResourceDomainMgr[] mgrs = (ResourceDomainMgr[])rdMgrList.toArray(new ResourceDomainMgr[size]);
        
        for(int x = 0; x < mgrs.length; x++) {
            try {
                if (reduce) {
                    mgrs[x].reduceSize(containerResizeMap);
                } else {
                    mgrs[x].increaseSize(containerResizeMap);
                }
            } catch (Exception e) {
                mgmtErrorOnHost.add(getHostName(mgrs[x]));
                // Remote exceptions are handled by handleRemoteException. Other failures go to the
                // throttled resize error log.
                if (!handleRemoteException(e, mgrs[x], MessageKey.SRD_COMM_ERROR)) {
                    resizeError.error(e.toString());
                }
            }
        }
    }

    protected void resizeGlobalAncestorContainers(ContainerDescriptor[] ancestorCds, 
                                                  MultiMap mapAncestorCdOnMgrMap, 
                                                  boolean reduce)
    {
        if (null == ancestorCds || null == mapAncestorCdOnMgrMap) {
            return;
        }
        int size = mapAncestorCdOnMgrMap.keySize();
        if(size == 0 || ancestorCds.length == 0) {
            return;
        }

        String[] uids = new String[size];
        uids = (String[]) mapAncestorCdOnMgrMap.keySet().toArray(uids);
        
        // Resize each ancestor container shared by more than one manager
        String msgDesc = reduce ? "Global decrease" : "Global increase";

        for(int i = 0; i < uids.length; i++) {
            ContainerDescriptor ancCd = CdUtils.findCdByUniqueIdString
                                            (uids[i], ancestorCds);
            // The unique id is expected among the given ancestors. A null result here would fail
            // on this call.
            BasicResource ancSize = ancCd.getNextEntitlement();
            Map container = new TreeMap();
            // Create new map for each ancestor container
            container.put(ancCd.getUniqueIdString(), ancSize);
            Collection remoteMgrs = mapAncestorCdOnMgrMap.get(uids[i]);
            int listSize = remoteMgrs.size();
            if(listSize > 1) {
                ResourceDomainMgr[] rdMgrs = (ResourceDomainMgr[])
                        remoteMgrs.toArray(new ResourceDomainMgr[listSize]);
                
                // When reducing sizes, go through the managers in list order;
                // when increasing size, in reverse list order.
                int start, limit, incr;
                if (reduce) {
                    start = 0;
                    limit = rdMgrs.length;
                    incr = 1;
                } else {
                    start = rdMgrs.length-1;
                    limit = -1;
                    incr = -1;
                }
                int cnt = 0;
                // One manager is tried after another until one reports that it resized the shared
                // ancestor. On increase the count is set to 0, so every manager is tried.
                for(int j = start; j != limit; j += incr) {
                    try {
                        if (reduce) {
                            cnt = rdMgrs[j].reduceSize(container);
                        } else {
                            rdMgrs[j].increaseSize(container);
                            cnt = 0;
                        }
                        hierLog(msgDesc + ancSize + " for container: " + uids[i] 
                                + " ,  result = " + cnt);
                        
                    } catch (Exception e) {
                        mgmtErrorOnHost.add(getHostName(rdMgrs[j]));
                        if (!handleRemoteException(e, rdMgrs[j], MessageKey.SRD_COMM_ERROR)) {
                            resizeError.error(e.toString());
                        }
                    }
                    if (cnt > 0) {
                        // once a manager has resized the shared ancestor,
                        // don't set its size through the remaining managers.
                        break;
                    }
                }
            }
        }
    }
        
    /**
     * Determines the allocation map with resolved ancestor and managed 
     * container target sizes. An ancestor shared by more than one manager
     * is not included in the allocation map. Stopped cds are ignored.
     * 
     * @param cds descriptors to be processed in the map
     * @param checkAllRequests true when from ancestor processing else false
     * @param ancestorToMgrsMap map of ancestor ids to their managers, used
     * when checkAllRequests is true.
     * @param allocationMap (in/out) the size allocation map filled by this call.
     */
    static void bldLocalAllocationMap(ContainerDescriptor[] cds, 
                                      boolean checkAllRequests, 
                                      MultiMap ancestorToMgrsMap,
                                      Map allocationMap)
    {
        if (null == cds) {
            return;
        }
        for (int j = 0; j < cds.length; j++) {
            ContainerDescriptor cd = cds[j];
            if (cd.isStopped()) {
                continue;       // ignore stopped cd's
            }
            String uid = cd.getUniqueIdString();
            BasicResource ccSz;
            boolean validate = true;
            String entityName = "managed";
            if (checkAllRequests) {
                Collection remoteMgrs = ancestorToMgrsMap.get(uid);
                // An ancestor seen by at most one manager is resized locally through the
                // allocation map. A shared one is left out and handled by
                // resizeGlobalAncestorContainers.
                validate = (remoteMgrs == null) || (remoteMgrs.size() <= 1);
                if (validate) {
                    entityName = "local ancestor";
                } else {
                    entityName = "global ancestor";
                }
            }
            if (validate) {
                ccSz = cd.getNextEntitlement();
                allocationMap.put(uid, ccSz);
            } else {
                ccSz = cd.getNextEntitlement();
            }
            hierLog("Alloc: " + ccSz + " for " + entityName + " container: " + uid);
        }
    }

    /**
     * Resize containers
     * Build allocation maps from the next entitlements.
     */
    private void resizeContainers(ContainerDescriptor[] samples,
                                  ContainerDescriptor[] ancestors,
                                  MultiMap mapAncestorCdOnMgrMap)
    {
        Map containerResizeMap = new TreeMap();

        // Ancestors are put in first and managed CDs second. A unique id used by both ends up with
        // the managed entitlement.
        bldLocalAllocationMap(ancestors, 
                              true,
                              mapAncestorCdOnMgrMap,
                              containerResizeMap);
        
        bldLocalAllocationMap(samples, 
                              false,
                              null,
                              containerResizeMap);
        
        resizeError.open();
        // First reduce any managed or local ancestor containers needing it
        resizeManagedAndLocalAncestorContainers(mgrs, containerResizeMap, true);
        // Reduce any global ancestor containers
        resizeGlobalAncestorContainers(ancestors, mapAncestorCdOnMgrMap, true);
        // Increase any global ancestor containers
        resizeGlobalAncestorContainers(ancestors, mapAncestorCdOnMgrMap, false);
        // Increase any managed and local ancestor containers last
        resizeManagedAndLocalAncestorContainers(mgrs, containerResizeMap, false);
        resizeError.close();
    }

    /**
     *  Sorts the cds into deploy order when a pset is present.
     */
    private static void sortCdsForDeploy(ContainerDescriptor[] cds) {
        int ps = CdUtils.findCdIndexOfType("pset", 0, cds);
        if (ps >= 0) {
            // Only descriptors that include a pset are reordered.
            Arrays.sort(cds, new DeploySortComparator());
        }
    }

    /**
     * orders containers by hierarchy, then by native id with null ids last
     */
    private static class DeploySortComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            ContainerDescriptor c1 = (ContainerDescriptor) o1;
            ContainerDescriptor c2 = (ContainerDescriptor) o2;
            
            int hierarcheryDiff = ContainerTypes.compareHierarchyOrder(c1.getType(), c2.getType());
            if (hierarcheryDiff != 0) {
                return hierarcheryDiff;
            }
            // Ties within a hierarchy level are broken by native id, with null ids sorted last.
            if (((c1.getNativeId() == null) && (c2.getNativeId() == null))) {
                return 0;
            }
            if ((c1.getNativeId() == null)) {
                return 1;
            }
            if ((c2.getNativeId() == null)) {
                return -1;
            }
            return c1.getNativeId().compareTo(c2.getNativeId());
        }
    }

    private class ResizeErrMsg implements LogThrottleMsg {
        public String msgSuppressBegin(int repeats) {
            // Begin reports one fewer than the repeats, while the still and end messages report
            // the full count.
            return Utils.getMessageText
                (MessageKey.RESIZE_ERR_HUSH, new Object[] {new Long(repeats - 1)});
        }

        public String msgSuppressStill(int repeats) {
            return Utils.getMessageText
                (MessageKey.RESIZE_ERR_CONTD, new Object[] {new Long(repeats)});
        }

        public String msgSuppressEnd(int repeats) {
            return Utils.getMessageText
                (MessageKey.RESIZE_ERR_END, new Object[] {new Long(repeats)});
        }
    }

    /**
     * Shepherd
     *   Pings unreachable remote RDMs and reports the recovered ones
     *   so they can be included again in the updateTick processing.
     */
    class Shepherd extends StopableThread {
        // Key      Value
        // "LOST"   unreachable RDMs
        // "FOUND"  recently found RDMs
        private MultiMap lostNfound = new MultiMap();

        private static final String KEY_LOST = "LOST";
        private static final String KEY_FOUND = "FOUND";

        public Shepherd(String name) {
            setName(name);
        }
        
        public void doRun() throws InterruptedException {
            long clockPhase = 0;
            long lastTick = 0;
            long tickInt = interval / 3;

            while (true) {
                // now holds the previous tick time, and the first pass starts at 0, so the first
                // iteration never sleeps. Each later sleep is a third of the interval from the
                // previous start.
                long now = lastTick;
                lastTick = System.currentTimeMillis();
                long dur = (now + tickInt) - lastTick;
                if (dur > 0 && runClock) {
                    // use tick-interval phasing to prevent drift
                    lockedSleep(dur);
                }
                List mgrList;
                synchronized(this) {
                    if (isShutdown()) {
                        return;
                    }
                    // With nothing lost the thread waits until reportLost or another notifyAll
                    // wakes it. It checks shutdown before waiting, so a shutdown has to notify the
                    // thread to stop a wait already in progress.
                    if (lostNfound.valueSize(KEY_LOST) == 0) {
                        wait();
                    }
                    // A copy is taken so the remote pings run without holding the Shepherd lock.
                    // updateTick can keep calling reportLost meanwhile.
                    mgrList = lostNfound.getCloned(KEY_LOST);
                }
                for(Iterator itor = mgrList.iterator(); itor.hasNext() && !isShutdown();) {
                    boolean lost;
                    ResourceDomainMgr rdMgr = (ResourceDomainMgr) itor.next();
                    try {
                        rdMgr.ping();
                        lost = false;
                    }
                    catch (NoSuchObjectException ex) {
                        lost = true;
                        saveFailureException(rdMgr, ex);
                    }
                    catch (Exception ex) {
                        // Other failures leave the manager in LOST to be pinged again on the next
                        // pass.
                        saveFailureException(rdMgr, ex);
                        // not necessarily found or lost, although most likely
                        // previously reported as lost.
                        continue;
                    }
                    synchronized(this) {
                        // Removal happens only if the manager is still listed as lost. This keeps
                        // a found manager from being queued into FOUND twice.
                        if (lostNfound.get(KEY_LOST).remove(rdMgr)) {
                            if (!lost) {
                                lostNfound.put(KEY_FOUND, rdMgr);
                                notifyAll();
                            }
                        }
                    }
                    if (!lost) {
                        Log.info(Utils.getMessageText
                            (MessageKey.RD_COMM_RESTORED,
                            new Object[] { getHostName(rdMgr) }));
                    }
                }
            } // while true
        } // public void doRun
        
        public void onShutdown() {
            Log.fine("Shepherd thread, " + getName() + ", shutdown");
        }
        
        /**
         * called by updateTick to add new lost RDM.
         * wakes Shepherd thread to start checking the RDM.
         */
        synchronized void reportLost(ResourceDomainMgr rdm) {
            lostNfound.put(KEY_LOST, rdm);
            notifyAll();
        }
        
        /**
         * moves FOUND rdms back into the managers list
         */
        synchronized void recoverFound() {
            List foundList = lostNfound.remove(KEY_FOUND);
            if (foundList != null) {
                // Found managers go back into the updateTick list. This runs from updateTick while
                // it already holds the ResourceDomain lock, and it takes the Shepherd lock inside
                // it.
                mgrs.addAll(foundList);
            }
        }
        
        /**
         * waits until no RDMs are lost
         */
        protected synchronized void waitNoneLost() {
            // The loop keeps waiting until LOST is empty, and an interrupt does not end the wait.
            while(lostNfound.valueSize(KEY_LOST) != 0) {
                try {
                    wait();
                }
                catch (InterruptedException ex) 
                {}
            }
        }                
    }
    
    /**
     * Clock runs the periodic updateTick. The sleep is phased to the
     * interval to keep the ticks steady.
     */
    class Clock extends StopableThread {
        /** periodic loop sampling and reporting and processing for GWLM */
        public void doRun() throws InterruptedException {
            // use tick-interval phasing to prevent drift
            long phase = System.currentTimeMillis() % interval;
            if (phase > 0) {
                if (!lockedSleep(interval - phase)) {
                    return;
                }
            }
            while (true) {
                long start = System.currentTimeMillis();
                try {
                    // The tick runs under the ResourceDomain lock, so it never overlaps destruct,
                    // predestruct, addResourceDomains or the remote resize calls. Clearing
                    // runClock through stopClock skips the tick but keeps the thread's timing.
                    synchronized(ResourceDomain.this)
                    {
                        if (runClock) {
                            updateTick();
                        }
                    }
                }
                catch (InvalidClusterID id) {
                    Log.finest("InvalidClusterID caught, id = " + id.getID());
                    Log.finest("Current id = " + ResourceDomain.this.id);
                    // Rejoin as a member until it succeeds or the thread is shut down
                    rejoin:
                    if (clm != null) {
                        // Rejoin is retried with no pause until it succeeds or the thread is shut
                        // down. A shutdown leaves the labelled block, and the normal sleep then
                        // returns.
                        do {
                            if(isShutdown()) {
                                break rejoin;
                            }
                        } while (!clm.rejoinAsMember());
                        Log.finest("RD joined via new member");
                    }
                }
                long end = System.currentTimeMillis();
                // The next tick is due one interval after this tick started, so time spent in
                // updateTick is taken out of the sleep. If the tick overran the interval, delay is
                // zero or negative.
                long delay = (start + interval) - end;
                // Subtracting this remainder keeps ticks on multiples of the interval. With
                // interval 15000 and start 30200, phase is 200 and a 14000 delay becomes 13800, so
                // the next tick starts at 45000.
                phase = (start + interval) % interval;
                if ((phase != 0) && (phase < delay)) {
                    delay -= phase;
                }
                if (!lockedSleep(delay)) {
                    return;
                }
            }
        }
        
        public void onShutdown() {
            ResourceDomainDescriptor rd = descriptor;
            String msg = Utils.getMessageText
                   (MessageKey.SRD_THREAD_STOPPED, 
                    new Object[] {(rd != null) ? rd.getName() : "???"});
            Log.info(msg);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // gWLM SRD property definitions and default values. They all start
    // with "com.hp.gwlm.node.".
    ///////////////////////////////////////////////////////////////////////////  

    static class MaxResizeTimePercentProperty extends GwlmLongProperty {
        MaxResizeTimePercentProperty() {
            super("agent",
                  RD_MAX_RESIZE_TIME_PROP_NAME, // static const key
                  50L,  // default value
                  1L,   // min allowed value
                  100L  // max allowed value
                  );
        }
    }

    /**
     * Uniformly alerts of info validation failures for deployed rd validation
     */
    static class ValidateDeployRD extends ValidateBase {
        // discovered containers that may need to be included in errors
        private ContainerDescriptor[] discoveredContainers = null;

        ValidateDeployRD(ResourceDomainDescriptor rdd,
                         Workload[] wlArray,
                         ContainerDescriptor[] discoveredContainers)
                         throws ValidationException {
            super(rdd, wlArray);
            this.discoveredContainers = discoveredContainers;
            doValidation(getClass());
        }

        public void errorNoCommonAncestor() {
            if (ValidateUtils.ancestorChecksRequired(rdd)) {
                // Check the common ancestor only when the ancestors are present
                if (!rcdValErrors(ValidateUtils.valAncestorsPresent(rdd))) {
                    rcdValErrors(ValidateUtils.valCommonAncestor(rdd));
                }
            }
        }

        public void errorNestedPsetsHpvmsAllowed() {
            if (ValidateUtils.ancestorChecksRequired(rdd)) {
                rcdValErrors(ContainerControlFactory.validate(rdd));
            }
        }

        public void errorUnmanagedStartedContainer() {
            rcdValErrors(ValidateUtils.valUnmanagedGuestsStopped(rdd, discoveredContainers));
        }
    }
}
