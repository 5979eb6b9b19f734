package com.hp.gwlm.events;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.ThreadedQueue;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 *  Transmits events from a queue to a gWLMCMS event handler via RMI
 */
public class EventDispatcher { 
    /**
     * The queue is static, so every EventDispatcher instance feeds the same worker thread; it
     * becomes null only after shutdown().
     */
    private static DispatchQueue queue = new DispatchQueue();
    private static String        cmsHost;
    private static EventHandlerMgr eventHdlr;
    private static boolean        sendErrorOnce = true;

    /**
     * Sets the CMS host events are sent to; the handler is looked up
     * again on the next delivery.
     */
    public EventDispatcher(String host) {
        synchronized(EventDispatcher.class) {
	      // A queue is recreated only after shutdown(), which is the one place that nulls both
	      // cmsHost and the queue.
	      if (cmsHost == null && queue == null) 
	          queue = new DispatchQueue();
          if (host != null) {
	          cmsHost    = host;
	          // Dropping the cached handler forces process() to look it up again against the new
	          // host.
	          eventHdlr  = null;
          }
        }
    }

    public EventDispatcher() { } 

    public final void send(GwlmEvent event) {
        // Locks on the class rather than the instance because the queue and host are shared
        // statics.
        synchronized(EventDispatcher.class) {
            if (queue == null)
                return;
            // Filtered events are dropped here and never reach the queue, so a disabled type costs
            // no RMI call.
            if (!EventStore.isFiltered(event.getType())) {
                event.setSeverity(
                       EventStore.getSeverity(event.getType()));
                queue.enqueue(event);
            }
        }
    }

    public final void clear() {
        synchronized(EventDispatcher.class) {
            if (queue == null)
                return;
                queue.clear();
        }
    }

    public static final synchronized boolean isEmpty() {
        if (queue == null)
            return true;

        return queue.isEmpty();
    }

    /**
     * Shutdown, terminate the event dispatcher's internal worker thread.
     * Each worker thread spends most of its life waiting on a queue to
     * have work items assigned to it. The shutdown of an event dispatcher
     * takes care of posting the work queue with what tells the worker to
     * shutdown.
     */
    static final synchronized void shutdown() throws InterruptedException {
        // Events still queued at shutdown are reported as undelivered, since they are not
        // delivered here.
        if (queue.size() != 0) 
            Log.severe(Utils.getMessageText(MessageKey.EVENT_DELIVER_ERROR, 
                new Object[] {new Integer(queue.size()), cmsHost}));

        queue.shutdown();
        cmsHost = null;
        eventHdlr = null;
        // After this, send(), clear() and isEmpty() become no-ops until a constructor supplies a
        // new queue.
        queue = null;
    }

    private static class DispatchQueue  extends ThreadedQueue {

        /**
         * A failed lookup leaves eventHdlr unchanged, so process() keeps returning false and the
         * event is retried.
         */
        private void lookupHandler() {

            try {
                if (cmsHost != null) {
                  CmsPort port = 
                        new CmsPort(Utils.getGwlmNodeProperties());
                  EventHandlerMgr hdlrMgr = (EventHandlerMgr)
                                    Security.lookup(cmsHost, 
                                        "GWLMEventHandlerMgr", port);
                  synchronized(EventDispatcher.class) {
	              eventHdlr = hdlrMgr;
                  // A successful lookup re-arms the connect error so the next outage is logged
                  // once again.
                  sendErrorOnce = true;
                  }
                }
            } catch (Exception e) {
                synchronized (EventDispatcher.class) {
                    if (sendErrorOnce) {
                        // only want to send warning once..
                        sendErrorOnce = false;
                        Log.severe(Utils.getMessageText(MessageKey.EVENT_CONNECT_ERROR, 
                                                        new Object[] { cmsHost }));
                        Log.log(Level.SEVERE, e);
                    }
                }
            }
        }

        DispatchQueue() {
            super("gWLM Event Dispatch Thread");
        }

        /**
         * Returning false leaves the event for another attempt; true means it was delivered or was
         * null.
         */
        public boolean process(Object source) throws Exception {
            assert (source instanceof GwlmEvent);
            
            GwlmEvent   event  = (GwlmEvent)source;

            // run until you can't run anymore..
            if (eventHdlr == null) {
                lookupHandler();
                if (eventHdlr == null)
                    return false;
            }

            try {
                if (event != null) {
                    eventHdlr.deliver(event);
                }
                return true;
            } catch (RemoteException re) {
                Log.log(Level.SEVERE, re);
                // Clearing the handler makes the next call do a fresh lookup instead of reusing a
                // broken stub.
                eventHdlr = null;
                return false;
            }
        }
    }
}
