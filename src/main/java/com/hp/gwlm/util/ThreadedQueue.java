package com.hp.gwlm.util;

import java.util.LinkedList;
import java.util.logging.Level;

/**
 * Purpose: a FIFO work queue served by one daemon thread, so that callers
 * hand work over without waiting for it. process() returning false keeps the
 * item at the head of the queue; it is tried again after a pause. An exception
 * from process() is logged and the item dropped.
 */
public abstract class ThreadedQueue {

    /** Longest wait in shutdown() for the item in progress. */
    private static final long JOIN_TIMEOUT = 10000L;

    /** Pause before an item that was not processed is tried again. */
    long retryPause = 5000L;

    /** Undelivered items; the head stays here while it is processed. */
    private final LinkedList items = new LinkedList();

    private final Thread worker;

    private boolean shutdown = false;

    public ThreadedQueue(String threadName) {
        // The thread runs from construction, so items enqueued in a subclass constructor may be
        // processed before that constructor ends.
        worker = new Thread(threadName) {
            public void run() {
                serve();
            }
        };
        // Queues live in static fields; they must not keep a JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Handles one item.
     *
     * @return true when the item is done, false to retry it later
     */
    public abstract boolean process(Object item) throws Exception;

    public synchronized void enqueue(Object item) {
        // After shutdown, items are dropped without notice.
        if (!shutdown) {
            items.addLast(item);
            notifyAll();
        }
    }

    public synchronized void clear() {
        // This may also remove the item in progress. serve() then does not remove whatever is at
        // the head afterwards.
        items.clear();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /** Number of items not yet done, the one in progress included. */
    public synchronized int size() {
        return items.size();
    }

    /**
     * Drops the waiting items and stops the thread after the item in
     * progress, waiting a bounded time for it.
     */
    public void shutdown() throws InterruptedException {
        synchronized (this) {
            shutdown = true;
            items.clear();
            notifyAll();
        }
        // From the worker itself, for example inside process(), a join would only wait out the
        // timeout.
        if (Thread.currentThread() != worker) {
            worker.join(JOIN_TIMEOUT);
        }
    }

    private void serve() {
        try {
            while (true) {
                Object item;
                synchronized (this) {
                    while (items.isEmpty() && !shutdown) {
                        wait();
                    }
                    // Shutdown is checked before each item, so the item in progress is finished
                    // but not retried.
                    if (shutdown) {
                        return;
                    }
                    // The item stays queued while it is processed, so size() counts it and a retry
                    // finds it at the head.
                    item = items.getFirst();
                }
                // Stays true when process() throws, so that item is dropped.
                boolean done = true;
                try {
                    done = process(item);
                } catch (Exception e) {
                    Log.log(Level.SEVERE, e);
                }
                synchronized (this) {
                    if (done) {
                        // clear() may have removed the item meanwhile
                        if (!items.isEmpty() && items.getFirst() == item) {
                            items.removeFirst();
                        }
                    } else {
                        // wait() releases the monitor, so enqueue() and shutdown() work during the
                        // pause. A shutdown ends it, while an enqueue only wakes it for the rest
                        // of the wait.
                        long end = System.currentTimeMillis() + retryPause;
                        for (long left = retryPause; left > 0 && !shutdown;
                             left = end - System.currentTimeMillis()) {
                            wait(left);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
