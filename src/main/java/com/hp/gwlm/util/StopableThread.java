package com.hp.gwlm.util;

/**
 * Purpose: a thread that can be asked to stop. Subclasses do their work in
 * doRun(), sleeping with lockedSleep() so that shutdown() wakes them at once;
 * onShutdown() runs when doRun() ends, however it ends.
 */
public abstract class StopableThread extends Thread {

    private volatile boolean shutdown = false;

    public abstract void doRun() throws InterruptedException;

    public abstract void onShutdown();

    public void run() {
        try {
            doRun();
        } catch (InterruptedException e) {
            // stopping
        } finally {
            // This also runs when doRun() throws an unchecked exception, which then still ends the
            // thread.
            onShutdown();
        }
    }

    /**
     * Waits on this thread's monitor for ms milliseconds, or until shutdown.
     * Returns at once for ms <= 0.
     *
     * @return false if shutdown was requested, true after the full sleep
     */
    protected synchronized boolean lockedSleep(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // wait() can return early on a notify or a spurious wakeup, so the time left is recomputed
        // each round.
        for (long left = ms; left > 0 && !shutdown; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        // False also when the stop was requested before the call, even for ms <= 0.
        return !shutdown;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Requests the stop, wakes a wait on this thread's monitor, and waits up to
     * timeoutMs for the thread to end (unless called from the thread itself).
     */
    public void shutdown(long timeoutMs) throws InterruptedException {
        synchronized (this) {
            shutdown = true;
            notifyAll();
        }
        // A thread joining itself would only wait out the timeout.
        if (timeoutMs > 0 && Thread.currentThread() != this) {
            join(timeoutMs);
        }
    }
}
