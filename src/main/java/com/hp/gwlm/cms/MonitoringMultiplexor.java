/*
 * Fans out monitoring data from remote node managers to the collectors registered for each
 * resource domain. Callers ask to start, stop or restart monitoring. Each request becomes a
 * command on a single NodeCmdQueue thread, which registers or removes this object as an observer
 * on the domain's node managers, one host at a time. Node managers call update and shutdown, and
 * those calls become commands on a timed DispatchQueue that forwards the data to each collector.
 * The monitoredRDs map, from domain to its collectors, and the lastRestart times are shared by
 * both queues and guarded by locking this object.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;
import com.hp.gwlm.util.ThreadedQueue;
import com.hp.gwlm.util.TimedThreadedQueue;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

public class MonitoringMultiplexor 
    extends GwlmCmsRemoteObject 
    implements RemoteObserver, MonitoringMgr
{
    /**
     * Cache of node manager stubs keyed by host address; StartCmd blocks on it on the node command
     * queue thread while lookups finish.
     */
    private NodeMgrCache nodes = new NodeMgrCache();
    /**
     * Maps each observed domain to its collectors; stopObserver removes a domain whose collector
     * set is empty and deletes its observer.
     */
    private MultiMap monitoredRDs;
    /**
     * Domain ID to the time in millis of the last accepted restart, used to throttle restart.
     */
    private HashMap lastRestart;
    /**
     * Runs start, stop and restart commands one after another, so node manager registrations for a
     * domain don't interleave.
     */
    private NodeCmdQueue nodeCmdQ = new NodeCmdQueue();
    /**
     * Delivers node manager callbacks to collectors on its own thread, with a timeout of 10000.
     */
    private DispatchQueue queue = new DispatchQueue();

    /** don't attempt to restart more often than this many millis */
    private static final long MIN_RESTART_TIME = 5 * 60 * 1000L;
        
    public MonitoringMultiplexor() throws ConfigException, RemoteException
    {
        super();
        monitoredRDs = new MultiMap();
        lastRestart = new HashMap();
    }

    /**
     * Starts monitoring every deployed domain in the configuration for one collector; a failure on
     * one domain is logged as SEVERE and the loop goes on to the next.
     */
    public void startMonitoring(DataCollection collector)
        throws ConfigException
    {
        ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
        for (int i = 0; i < rdds.length; i++) {
            if (!rdds[i].isDeployed()) continue;
            try {
                startMonitoring(rdds[i], collector);
            } catch (Exception x) {
                Log.log(Level.SEVERE, x);
            }
        }
    }

    public synchronized void startMonitoring(
        ResourceDomainDescriptor rdd,
        DataCollection collector) 
        throws UnknownHostException, Exception
    {
        // A null collector or an undeployed domain is ignored.
        if (collector == null || !rdd.isDeployed()) return;

        // An already observed domain only gains the collector; no new observer registration is
        // queued.
        if (monitoredRDs.containsKey(rdd)) {
            if (collector != null &&
                !monitoredRDs.get(rdd).contains(collector)) 
            {
                monitoredRDs.put(rdd, collector);                
            }
            return;
        }

        // Registration happens on the queue thread, which adds the collector to monitoredRDs only
        // after a node manager accepts the observer, so two starts for the same domain before that
        // both queue a StartCmd.
        nodeCmdQ.enqueue(new StartCmd(rdd, collector));
        Log.fine("start queued: " + rdd);
    }

    /** stop monitoring all RDDs for collector */
    public synchronized void stopMonitoring(DataCollection collector) 
    {
        // Works from an array of the keys taken while this lock is held.
        ResourceDomainDescriptor[] rdds = 
            (ResourceDomainDescriptor[]) 
            monitoredRDs.getClonedKeySet().toArray(
                new ResourceDomainDescriptor[0]);
        for (int i = 0; i < rdds.length; i++) {
            // Only domains this collector is registered on get a StopCmd.
            if (!monitoredRDs.containsValue(rdds[i], collector)) continue;
            stopMonitoring(rdds[i], collector);
        }
    }

    private synchronized void stopMonitoring(
        ResourceDomainDescriptor rdd,
        DataCollection collector) 
    {
        // The collector is shut down and removed from the domain later, on the queue thread; see
        // StopCmd.
        nodeCmdQ.enqueue(new StopCmd(rdd, collector));
        Log.fine("stop queued: " + rdd);
    }

    /** called if collector or nodemgr is shutdown */
    private void stopObserver(ResourceDomainDescriptor rdd)
    {
        // The map entry is dropped under the lock only once the domain's collector set is empty;
        // the remote calls below are made after the lock is released.
        NodeMgr[] nodeMgrs = null;
        synchronized (this) {
            // Nothing to do if the domain is not observed or still has collectors.
            if (!monitoredRDs.containsKey(rdd)) return;
            if (monitoredRDs.get(rdd).size() != 0) return;

            monitoredRDs.remove(rdd);
        }

        try {
            // Stubs are built for all of the domain's hosts with the throwing option; a failure is
            // logged and leaves nodeMgrs null, so no observer is deleted.
            NodeMgrs nmgrs = new NodeMgrs(rdd.getAllHosts(), true);
            nodeMgrs = nmgrs.getNodeMgrs();
        } catch (Exception x) {
            log(x);
        }

        // Deletes the observer at the first node manager that answers and returns; an I/O or node
        // error moves on to the next host.
        for (int i = 0; nodeMgrs != null && i < nodeMgrs.length; i++) {
            try {
                nodeMgrs[i].deleteObserver(this, rdd);
                Log.finest("Observer removed for RDD: " + rdd);
                return;
            } catch (IOException iox) {
                Log.log(Level.FINEST, iox);
            } catch (NodeException nox) {
                Log.log(Level.FINEST, nox);
            }
        }            
    }

    /** restart this RDD with the nodemgrs for its hosts */
    public void restart(ResourceDomainDescriptor rdd) 
    {
        // Restarts for the same domain ID are throttled: the time is checked and recorded under
        // the lock, and RestartCmd later clears or refreshes it. With MIN_RESTART_TIME of 300000
        // and a last restart at 1000000, a call at 1300000 has delta 300000 and is dropped, while
        // a call at 1300001 is queued.
        Long id = new Long(rdd.getID());
        Long now = new Long(System.currentTimeMillis());
        synchronized (this) {
            Long last = (Long) lastRestart.get(id);
            long delta = 
                (last == null) ? 0 : now.longValue() - last.longValue();
            if (last != null && delta <= MIN_RESTART_TIME) {
                Log.fine("restart too fast, dropped: " + rdd);
                // too fast, the last restart isn't over
                return;
            }
            
            lastRestart.put(id, now);
        }

        nodeCmdQ.enqueue(new RestartCmd(rdd));
        Log.fine("restart queued: " + rdd);
    }

    /**
     * Callers take this iterator under the lock and then walk it after releasing it.
     */
    private synchronized Iterator collectorIterator(
        ResourceDomainDescriptor rdd) 
    {
        return monitoredRDs.getCloned(rdd).iterator();
    }

    /////////////////////////////////////////////////////////////
    /// NodeMgr callbacks
    /////////////////////////////////////////////////////////////
    /** Observer interface */
    public void update(final Object[] args) 
    {
        // update returns once the command is queued; collectors are called from the dispatch queue
        // thread.
        UpdateCollectorCmd cmd = new MonitoringMultiplexor.UpdateCollectorCmd(args);
        queue.enqueue(cmd);
    }

    /** Observer interface */
    public void shutdown(Object arg) 
    {
        // A shutdown from a node manager is queued the same way and handled by
        // ShutdownCollectorCmd.
        ShutdownCollectorCmd cmd = 
            new ShutdownCollectorCmd(arg);
        queue.enqueue(cmd);
    }

    /////////////////////////////////////////////////////////////
    /// Asynchronous command queue types
    /////////////////////////////////////////////////////////////

    /** Abstract superclass of all delayable executed queued commands */
    private abstract class CollectorCmd
    {
        /**
         * Run by DispatchQueue.timedProcess, which returns the result to the queue unchanged;
         * every implementation here returns true.
         */
        abstract boolean timedProcess() throws Exception;
    }

    /** Abstract superclass of all query executed queued commands */
    private abstract class NodeCmd
    {
        /**
         * Run by NodeCmdQueue.process; every implementation here returns true.
         */
        abstract boolean process() throws Exception;
        
        protected ResourceDomainDescriptor getErrorRdd(
            ResourceDomainDescriptor rdd, 
            Exception error,
            String hostname) 
        {
            // Returns a copy of the domain that carries the failure, and leaves the passed
            // descriptor unchanged. When a host is given, its name is canonicalized if it
            // resolves, and the error is wrapped in a GwlmException with VSE_EMPTY_MESSAGE. A
            // GwlmCatMsg becomes "host: message"; any other error is formatted by
            // Utils.exceptionToMsg with the host. With a null host the error is attached as it is.
            rdd = (ResourceDomainDescriptor) rdd.clone();

            if (hostname != null) {
                try {
                    hostname = Utils.getCanonicalHostName(hostname);
                } catch (UnknownHostException x) {
                    // keep the name as given
                }

                if (error instanceof GwlmCatMsg) {
                    String message = hostname + ": " + error.getMessage();
                    error = new GwlmException(
                        MessageKey.VSE_EMPTY_MESSAGE,
                        new Object[] {message});
                } else {
                    error = new GwlmException(
                        MessageKey.VSE_EMPTY_MESSAGE,
                        new Object[] {Utils.exceptionToMsg(error, hostname)});
                }
            }

            rdd.setFailure(error);
            return rdd;
        }
    }
    
    /** Queue for asynchronous CollectorCmd processing */
    class DispatchQueue extends TimedThreadedQueue
    {
        DispatchQueue()
        {
            // Name and a 10000 timeout for TimedThreadedQueue.
            super("MonitoringMultiplexor Queue", 10000L);
        }
        
        public boolean timedProcess(Object obj) throws Exception
        {
            // Only CollectorCmds are enqueued here, by update and shutdown.
            assert obj instanceof CollectorCmd;
            
            CollectorCmd cmd = (CollectorCmd) obj;
            return cmd.timedProcess();
        }
    }

    /** Queue for sequential NodeMgr processing */
    class NodeCmdQueue extends ThreadedQueue
    {
        NodeCmdQueue() {
            super("NodeCmdQueue, MonitoringMultiplexor");
        }
        
        public boolean process(Object obj) throws Exception 
        {
            // Only NodeCmds are enqueued here, by startMonitoring, stopMonitoring and restart.
            assert obj instanceof NodeCmd;
            
            NodeCmd cmd = (NodeCmd) obj;
            
            return cmd.process();
        }
    }

    /////////////////////////////////////////////////////////////
    /// Asynchronous command types
    /////////////////////////////////////////////////////////////
    private class StartCmd extends NodeCmd
    {
        private ResourceDomainDescriptor rdd;
        private DataCollection dc;

        StartCmd(ResourceDomainDescriptor rdd, DataCollection collector) {
            super();
            this.rdd = rdd;
            this.dc = collector;
        }

        /**
         * Tries the domain's hosts in order and registers the observer at the first node manager
         * that accepts it, then records the collector. Each failure is sent to the collector as an
         * error copy of the domain.
         */
        boolean process() throws Exception 
        {
            String[] alltheHosts = rdd.getAllHosts();
            // A domain with no hosts is dropped without any report.
            if (alltheHosts.length == 0) return true;

            Exception x = null;
            // retried[i] lets host i be tried once more after a NoSuchObjectException.
            boolean[] retried = new boolean[alltheHosts.length];
            for (int i = 0; i < alltheHosts.length; ++i) {
                NodeMgr nodemgr = null;
                try {
                    // Blocks until the cache holds a stub or an error for the host; an error is
                    // reported and the next host is tried.
                    nodemgr = nodes.getRemoteNode(alltheHosts[i]);
                } catch (Exception nmx) {
                    reportFailure(nmx, alltheHosts[i]);
                    x = nmx;
                    continue;
                }

                try {
                    nodemgr.addObserver(MonitoringMultiplexor.this, rdd);
                    if (dc != null) {
                        synchronized (MonitoringMultiplexor.this) {
                            monitoredRDs.put(rdd, dc);
                        }
                    }
                    // One accepting node manager is enough, so the remaining hosts are skipped.
                    break;
                } catch (NodeException nodeX) {
                    reportFailure(nodeX, alltheHosts[i]);
                    Log.log(Level.FINE, nodeX);
                } catch (RemoteException rx) {
                    // The first NoSuchObjectException on a host is not reported, because the host
                    // gets a second try with a fresh stub.
                    if (!retried[i] &&
                        (rx instanceof NoSuchObjectException))
                    {
                        // don't immediately report the failure
                    } else {
                        reportFailure(rx, alltheHosts[i]);
                    }

                    // discard this nodemgr from the cache and retry
                    // once on NoSuchObjectException
                    x = rx;
                    Log.log(Level.FINE, rx);
                        
                    try {
                        InetAddress addr = 
                            InetAddress.getByName(alltheHosts[i]);
                        // The stub is evicted by IP address, the key NodeMgrCache stores it under,
                        // so the next getRemoteNode queues a new lookup.
                        nodes.remove(addr.getHostAddress());
                    } catch (UnknownHostException uhx) {
                        Log.log(Level.WARNING, uhx);
                        reportFailure(uhx, alltheHosts[i]);
                    }

                    // Move on to the next host unless this was the first NoSuchObjectException for
                    // this one.
                    if (retried[i] ||
                        !(rx instanceof NoSuchObjectException))
                    {
                        continue;
                    }

                    retried[i] = true;
                    // The loop's ++i brings i back to the same host. If host 0 throws
                    // NoSuchObjectException, retried[0] becomes true, i becomes -1, and the next
                    // pass uses host 0 again; a second such failure is reported and the loop goes
                    // on to host 1.
                    --i;
                }
            }

            // Returns true even when no host accepted, because the failures have already gone to
            // the collector.
            return true;
        }
        
        private void reportFailure(Exception x, String hostname) 
        {
            // Failures go straight to this command's collector; an exception from that collector
            // is logged at FINE.
            ResourceDomainDescriptor errorRdd = getErrorRdd(rdd, x, hostname);
            try {
                dc.update(new ResourceDomainDescriptor[] {errorRdd});
            } catch (Exception dcX) {
                Log.log(Level.FINE, dcX);
            }
        }
    }

    private class StopCmd extends NodeCmd
    {
        private ResourceDomainDescriptor rdd;
        private DataCollection dc;

        StopCmd(ResourceDomainDescriptor rdd, DataCollection collector){
            super();
            this.rdd = rdd;
            this.dc = collector;
        }

        /**
         * Shuts down the domain in the collector, logging remote failures, and removes the
         * collector from the domain's set. stopObserver then drops the node manager registration
         * if no collector remains.
         */
        boolean process() throws Exception 
        {
            try {
                dc.shutdown(rdd);
            } catch (RemoteException x) {
                Log.log(Level.FINEST, x);
            }

            synchronized (MonitoringMultiplexor.this) {
                monitoredRDs.get(rdd).remove(dc);
            }
            stopObserver(rdd);
            return true;
        }
    }

    private class RestartCmd extends NodeCmd
    {
        private ResourceDomainDescriptor rdd;

        RestartCmd(ResourceDomainDescriptor rdd) {
            super();
            this.rdd = rdd;
        }

        boolean process() throws Exception 
        {
            // A restart for a domain that is no longer observed, such as one whose last collector
            // was stopped, is dropped.
            synchronized (MonitoringMultiplexor.this) {
                if (!monitoredRDs.containsKey(rdd)) {
                    Log.fine("restart with rdd missing: " + rdd);
                    // nothing to restart
                    return true;
                }
            }

            Log.fine("restart NodeMgrs: " + rdd);

            NodeMgrs nodeMgrs = null;
            NodeMgr[] nodes = null;

            try {
                // Any failure building stubs is reported to the collectors with no host and leaves
                // nodes null, which skips both loops below.
                nodeMgrs = new NodeMgrs(rdd.getAllHosts(), true /* throw */);
                nodes = nodeMgrs.getNodeMgrs();
                if (nodes.length == 0) {
                    nodeMgrs = new NodeMgrs(
                        rdd.getAllHosts(), false /* no throw, 
                                                    just log */);
                }
            } catch (Exception x) {
                reportFailure(x, null);
                log(x);
            }

            Log.fine("restart deleteObserver: " + rdd);
            // don't rely on remote observer deregistering for crashed
            // nodemgrs; deregister at the first reachable one
            for (int i = 0; nodes != null && i < nodes.length; i++) {
                try {
                    nodes[i].deleteObserver(MonitoringMultiplexor.this, rdd);
                    break;
                } catch (IOException iox) {
                    Log.log(Level.FINEST, iox);
                } catch (NodeException nox) {
                    Log.log(Level.FINEST, nox);
                }
            }

            // re-register once
            Log.fine("restart addObserver: " + rdd);
            // i is kept after the loop and equals nodes.length when no node manager accepted the
            // observer.
            int i;
            for (i = 0; nodes != null && i < nodes.length; i++) {
                try {
                    nodes[i].addObserver(MonitoringMultiplexor.this, rdd);
                    Log.finest("Observer restarted for RDD: " + rdd);
                    break;
                } catch (IOException iox) {
                    // A refusal is reported to the domain's collectors with that node manager's
                    // host name, and the next one is tried.
                    reportFailure(iox, nodeMgrs.getHostname(nodes[i]));
                    Log.log(Level.FINEST, iox);
                } catch (NodeException nox) {
                    reportFailure(nox, nodeMgrs.getHostname(nodes[i]));
                    Log.log(Level.FINEST, nox);
                }
            }

            synchronized (MonitoringMultiplexor.this) {
                // Clearing the entry lets the next restart through at once; a success starts the
                // throttle window again from now, not from when the restart was requested.
                if (nodes == null || i == nodes.length) {
                    // no host accepted the observer
                    lastRestart.remove(new Long(rdd.getID()));
                } else {
                    // registered; don't restart again before
                    // MIN_RESTART_TIME
                    lastRestart.put(
                        new Long(rdd.getID()), 
                        new Long(System.currentTimeMillis()));
                }
            }

            // If the domain's last collector went away while the restart ran, this drops the new
            // registration.
            stopObserver(rdd);
            return true;
        }

        private void reportFailure(Exception x, String hostname) 
        {
            ResourceDomainDescriptor errorRdd = getErrorRdd(rdd, x, hostname);
            try {
                // The error copy goes through update, so it is queued for every collector of the
                // domain, like node manager data; any failure here is ignored.
                update(new ResourceDomainDescriptor[] {errorRdd});
            } catch (Throwable t) {
                // ignored
            }
        }
    }

    /////////////////////////////////////////////////////////////
    /// Asynchronous CollectorCmds
    /////////////////////////////////////////////////////////////
    private class UpdateCollectorCmd extends CollectorCmd
    {
        private ResourceDomainDescriptor[] rdds;

        UpdateCollectorCmd(Object[] args) {
            // expects at least one RDD element
            assert args instanceof ResourceDomainDescriptor[];
            // The first element is the key used to find collectors, and every collector receives
            // the whole array.
            this.rdds = (ResourceDomainDescriptor[]) args;
        }

        public boolean timedProcess() throws Exception
        {
            Iterator iter;
            InterruptedException interrupt = null;
            synchronized (MonitoringMultiplexor.this) {
                iter = collectorIterator(rdds[0]);
            }

            // A collector that throws is removed from the domain and receives no more data.
            while (iter.hasNext()) {
                final DataCollection dc = (DataCollection) iter.next();
                try {
                    dc.update(rdds);
                } catch (Exception dcX) {
                    log(dcX);
                    // Removed from the iterated collection and, under the lock, from the domain's
                    // set in monitoredRDs.
                    iter.remove();
                    synchronized (MonitoringMultiplexor.this) {
                        if (dc != null) {
                            monitoredRDs.get(rdds[0]).remove(dc);
                        }
                    }
                
                    if (dcX instanceof InterruptedException) {
                        // got a timeout from the remote collector, stop
                        // dispatching
                        interrupt = (InterruptedException) dcX;
                        break;
                    }
                }
            }
            
            // Drops the observer if this removed the last collector; this runs before any
            // interrupt is rethrown.
            stopObserver(rdds[0]); 
            
            // The timeout is rethrown to the dispatch queue only after that cleanup.
            if (interrupt != null) throw interrupt;
            
            return true;
        }
    }

    /** called if collector or nodemgr is shutdown */
    private class ShutdownCollectorCmd extends CollectorCmd
    {
        private ResourceDomainDescriptor rdd;

        ShutdownCollectorCmd(Object arg) {
            assert arg instanceof ResourceDomainDescriptor;
            this.rdd = (ResourceDomainDescriptor) arg;
        }

        public boolean timedProcess() 
        {
            Iterator iter = null;
            synchronized (MonitoringMultiplexor.this) {
                iter = collectorIterator(rdd);
                monitoredRDs.remove(rdd); // short circuit stopObserver's chk
            }
            // Each collector is told to shut the domain down. A timeout asks the dispatch queue to
            // schedule a timeout, any other error is logged, and the loop continues.
            while (iter.hasNext()) {
                DataCollection dc = (DataCollection) iter.next();
                try {
                    Log.finest("shutdown: " + dc);
                    dc.shutdown(rdd);
                } catch (Exception dcX) {
                    if (dcX instanceof InterruptedException) {
                        // got a timeout from the remote collector
                        queue.scheduleTimeout();
                    } else {
                        log(dcX);
                    }
                }
            }
            
            // With the entry gone, restart drops the domain, and only a new startMonitoring
            // observes it again.
            return true;
        }
    }

    /////////////////////////////////////////////////////////////
    /// Logging utilities
    /////////////////////////////////////////////////////////////
    private void log(Exception x) {
        // RuntimeExceptions are logged as SEVERE; all other exceptions passed here are logged at
        // FINEST.
        Level logLevel = Level.FINEST;
        if (x instanceof java.lang.RuntimeException) logLevel = Level.SEVERE;
        Log.log(logLevel, x);         
    }
}
