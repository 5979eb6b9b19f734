/*
 * Resolves and caches node manager stubs keyed by host IP address. Lookups run on one static
 * TimedThreadedQueue shared by all caches. getRemoteNode queues a request and waits on the cache's
 * monitor until the queue thread stores either a NodeMgr or the Exception that ended the lookup;
 * put and contains wake the waiters. A stored exception is thrown once and removed, so the next
 * call looks the host up again.
 */
package com.hp.gwlm.cms;

import com.hp.gwlm.common.GwlmLongProperty;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodePort;
import com.hp.gwlm.repository.ConfigException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.TimedThreadedQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.TreeMap;
import java.util.logging.Level;

public class NodeMgrCache
{
    /**
     * Host address string to a NodeMgr stub, or to the Exception from the host's last lookup;
     * guarded by this object's lock.
     */
    private TreeMap nodes = new TreeMap();

    // only start up one lookup thread
    private static LookupQueue lookupQueue;
    static {
        // Timeout for each lookup, as getValue returns it; the default of 10 becomes 10000.
        NodeMgrCacheLookupTimeout timeout = new NodeMgrCacheLookupTimeout();
        lookupQueue = new LookupQueue(timeout.getValue());
    }

    public NodeMgrCache() throws ConfigException, RemoteException
    {
        super();

        // Lookups are only queued here; a failure for one domain is logged and the other domains
        // continue.
        ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
        for (int i = 0; i < rdds.length; i++) {
            if (!rdds[i].isDeployed()) continue;
            try {
                setupNodeMgr(rdds[i]);
            } catch (Exception x) {
                Log.log(Level.SEVERE, x);
            }
        }
    }

    private void setupNodeMgr(ResourceDomainDescriptor rdd)
        throws UnknownHostException, Exception
    {
        assert rdd.isDeployed();
        String[] hosts = rdd.getAllHosts();
        for (int i = 0; i < hosts.length; i++) {
            lookupQueue.enqueue(new LookupRequest(hosts[i], this));
        }
    }

    /** returns the nodemgr for host, blocking until the lookup queue 
        has resolved it */
    public NodeMgr getRemoteNode(String host) 
        throws UnknownHostException, Exception
    {
        NodeMgr node = null;
        String hostaddr = null;

        try {
            // The host is resolved before the map is touched because entries are keyed by IP
            // address; an unknown host is logged SEVERE and rethrown.
            InetAddress addr = InetAddress.getByName(host);
            hostaddr = addr.getHostAddress();
        } catch (UnknownHostException uhx) {
            // can't look this host up
            Log.log(Level.SEVERE, uhx);
            throw uhx;
        }
        
        synchronized (this) {
            // A lookup is queued only when nothing is stored for the address; a request for an
            // address that is already cached returns early in timedProcess.
            if (!(nodes.containsKey(hostaddr))) {
                lookupQueue.enqueue(new LookupRequest(host, this));
            }
        }
        
        while (true) {
            synchronized (this) {
                Object o = nodes.get(hostaddr);
                if (o != null && o instanceof NodeMgr) {
                    return (NodeMgr) o;
                } else if (o != null && o instanceof Exception) {
                    // Removing the error means it is thrown to one caller only, and the next call
                    // queues a fresh lookup.
                    Exception x = ((Exception) nodes.remove(hostaddr));
                    Log.fine("throwing " + x);
                    throw x;
                }
                
                // block if not available, waiting at least a minute and
                // 20 seconds per queued lookup
                this.wait(Math.max(lookupQueue.size() * 20 * 1000L,
                                   1 * 60 * 1000L));
                // If nothing is stored after a wake-up or a timeout, the request is queued again
                // and the loop waits again, so this call ends only with a stub or an exception.
                // With 5 lookups queued the wait is max(100000, 60000) = 100000 ms; with 2 queued
                // it is 60000.
                if (!(nodes.containsKey(hostaddr))) {
                    // failed to find something, try again
                    lookupQueue.enqueue(new LookupRequest(host, this));
                }
            }
        }
    }

    public void remove(String localhost) 
    {
        // Synchronized like the other accessors of nodes.
        synchronized (this) {
            nodes.remove(localhost);
        }
    }

    /**
     * Stores a lookup result and wakes every waiting getRemoteNode; each one then rechecks its own
     * address.
     */
    final synchronized void put(String key, Object object) {
        nodes.put(key, object);
        this.notifyAll();
    }

    /**
     * Also wakes the waiters when a lookup finds its address already cached, so callers blocked on
     * that address see the stored entry.
     */
    final synchronized boolean contains(String key) {
        if (nodes.containsKey(key)) {
            this.notifyAll();
            return true;
        } else {
            return false;
        }
    }

    static class LookupQueue extends TimedThreadedQueue
    {
        /**
         * Address of the request being processed, shared with onTimeout so that a timeout is
         * stored under it; it is reset for each request, so a timeout before the host resolves
         * stores nothing.
         */
        private String address;
        
        LookupQueue(long timeout) {
            super("NodeMgr Lookup Queue", timeout);
        }
        
        public boolean timedProcess(Object obj) throws Exception {
            assert obj instanceof LookupRequest;
            
            LookupRequest lookup = (LookupRequest) obj;
            String host = lookup.getHost();
            
            address = null;
            
            try {
                InetAddress addr = InetAddress.getByName(host);
                address = addr.getHostAddress();
            
                if (lookup.getCache().contains(address)) return true;
            
                // Looks up the "GWLMNodeManager" binding on the host through Security.lookup with
                // a NodePort.
                NodeMgr node = (NodeMgr) Security.lookup(host, "GWLMNodeManager", 
                                                         new NodePort());

                Log.finest("putting " + address + " for host " + host);
                
                lookup.getCache().put(address, node);
            } catch (Exception iox) {
                Log.fine("Failure on lookup " + host);
                if (address != null) {
                    // The error (an IOException, or NotBound when the registry answers without an
                    // agent) is stored so that the waiting getRemoteNode throws it rather than
                    // waiting again.
                    lookup.getCache().put(address, iox);
                }
            }
            
            return true;
        }
        
        /**
         * Stores an IOException for the timed-out host, so its waiting getRemoteNode throws
         * instead of waiting again.
         */
        public boolean onTimeout(Object obj) {
            assert obj instanceof LookupRequest;
            
            LookupRequest lookup = (LookupRequest) obj;
            String host = lookup.getHost();
            
            Log.fine("Timeout looking up NodeMgr for " + host + 
                     ", " + address);
            
            synchronized (lookup.getCache()) {
                if (address != null) {
                    lookup.getCache().put(
                            address, 
                        new IOException("Timeout looking up " + host));
                }
            }
            
            return true;
        }
    }

    /**
     * Pairs a host name with the cache that receives the result, because the lookup queue is
     * shared by all caches.
     */
    static class LookupRequest
    {
        private String host;
        private NodeMgrCache cache;

        LookupRequest(String host, NodeMgrCache cache) 
        {
            this.host = host;
            this.cache = cache;
        }
        
        final String getHost() {
            return host;
        }
        
        final NodeMgrCache getCache() {
            return cache;
        }
    }

    static class NodeMgrCacheLookupTimeout extends GwlmLongProperty 
    {
        NodeMgrCacheLookupTimeout()
        {
            // Read from category "CMS" under the nodemgrcache timeout key, with a default of 10.
            super("CMS", "com.hp.gwlm.cms.nodemgrcache.timeout", 10L);
        }
        
        public final long getValue()
        { 
            // Multiplied by 1000 before it is used as the lookup queue timeout.
            return (super.getValue() * 1000L);
        }
    }
}
