package com.hp.gwlm.util;

/**
 * Purpose: a ThreadedQueue whose items are each handled on a thread of their
 * own and given at most timeoutMs. An item that runs over is interrupted and
 * handed to onTimeout(), and the queue goes on, so that one hung remote call
 * does not block the items behind it.
 */
public abstract class TimedThreadedQueue extends ThreadedQueue {

    private final long timeout;

    private final Object lock = new Object();

    /** Set by scheduleTimeout() for the item in progress. */
    private boolean timedOut;

    public TimedThreadedQueue(String name, long timeoutMs) {
        super(name);
        this.timeout = timeoutMs;
    }

    /**
     * Handles one item, on a thread of its own.
     *
     * @return true when the item is done, false to retry it later
     */
    public abstract boolean timedProcess(Object item) throws Exception;

    /**
     * Called on the queue's thread when an item ran over its time.
     *
     * @return true to drop the item, false to retry it later
     */
    public boolean onTimeout(Object item) {
        // By default, a timed-out item is dropped.
        return true;
    }

    /** Ends the wait for the item in progress at once, as a timeout. */
    public void scheduleTimeout() {
        synchronized (lock) {
            timedOut = true;
            lock.notifyAll();
        }
    }

    public final boolean process(final Object item) throws Exception {
        final Object[] result = new Object[1];
        // Each item gets a new thread, so a hung item thread does not hold up the queue's thread.
        Thread t = new Thread(Thread.currentThread().getName() + " item") {
            public void run() {
                Object r;
                try {
                    r = Boolean.valueOf(timedProcess(item));
                } catch (Exception e) {
                    r = e;
                }
                synchronized (lock) {
                    result[0] = r;
                    lock.notifyAll();
                }
            }
        };
        // A hung item thread must not keep the JVM alive.
        t.setDaemon(true);
        Object r;
        synchronized (lock) {
            // This resets a scheduleTimeout() from an earlier item, so a call made before this
            // point has no effect on this item.
            timedOut = false;
            t.start();
            long end = System.currentTimeMillis() + timeout;
            // For timeoutMs <= 0 there is no wait, and the item counts as timed out unless its
            // result is already stored.
            for (long left = timeout; result[0] == null && !timedOut && left > 0;
                 left = end - System.currentTimeMillis()) {
                lock.wait(left);
            }
            r = result[0];
        }
        // interrupt() only asks the thread to stop. A result it stores later is never read. An
        // Error from timedProcess is not caught, so it also ends here once the time is up.
        if (r == null) {
            t.interrupt();
            return onTimeout(item);
        }
        if (r instanceof Exception) {
            // The exception is thrown on the queue's thread, where ThreadedQueue logs it and drops
            // the item.
            throw (Exception) r;
        }
        return ((Boolean) r).booleanValue();
    }
}
