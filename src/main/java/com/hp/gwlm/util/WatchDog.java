package com.hp.gwlm.util;

/**
 * Purpose: runs an action once, on its own thread, when the timeout passes
 * without a reset(). destruct() cancels it; it may be called from inside the
 * action and never waits for the watchdog's thread.
 */
public class WatchDog {

    private final Runnable action;

    private final long timeout;

    private long deadline;

    private boolean destructed = false;

    public WatchDog(Runnable action, long timeoutMs) {
        this.action = action;
        this.timeout = timeoutMs;
        // The first deadline counts from construction, before the thread has started.
        this.deadline = System.currentTimeMillis() + timeoutMs;
        Thread t = new Thread(new Runnable() {
            public void run() {
                watch();
            }
        }, "WatchDog");
        // A daemon thread, so a watchdog that has not yet fired does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Re-arms the full timeout. */
    public synchronized void reset() {
        deadline = System.currentTimeMillis() + timeout;
    }

    /** Cancels the watchdog; the action will not run after this. */
    public synchronized void destruct() {
        destructed = true;
        notifyAll();
    }

    /**
     * The loop re-reads deadline on every wake-up, so a reset() made while waiting pushes the
     * deadline back. wait() releases the lock, so reset() and destruct() can run during the wait.
     * Spurious wake-ups just go round again.
     */
    private void watch() {
        synchronized (this) {
            try {
                long left;
                while (!destructed && (left = deadline - System.currentTimeMillis()) > 0) {
                    wait(left);
                }
            } catch (InterruptedException e) {
                return;
            }
            if (destructed) {
                return;
            }
        }
        // Runs outside the lock, so the action may call destruct() or reset().
        action.run();
    }
}
