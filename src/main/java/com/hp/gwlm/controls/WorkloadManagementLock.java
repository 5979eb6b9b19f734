package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;

/**
 * A reference-counted workload management lock shared by the controls of one kind.
 * Only the first acquire takes the platform lock and only the last release gives it back.
 */
abstract class WorkloadManagementLock {
    /** Number of successful acquires not yet released. */
    private int count = 0;

    /**
     * @return null when this process holds the lock, else the id of the other holder (that
     *         attempt is not counted).
     */
    synchronized String acquire() throws PlatformException {
        // Only the first holder calls the platform; later acquires just raise the count.
        if (count == 0) {
            String other = concreteAcquire();
            if (other != null) {
                // Held by someone else: the count stays 0, so the next acquire asks the platform
                // again.
                return other;
            }
        }
        count++;
        return null;
    }

    synchronized void release() throws PlatformException {
        // nothing held: the platform lock may belong to someone else
        if (count == 0) {
            return;
        }
        // Only the release that brings the count back to 0 gives up the platform lock.
        if (--count == 0) {
            concreteRelease();
        }
    }

    /** Forgets every acquire without releasing the platform lock. */
    synchronized void reset() {
        // After this, the next acquire calls the platform again.
        count = 0;
    }

    protected abstract String concreteAcquire() throws PlatformException;

    protected abstract void concreteRelease() throws PlatformException;
}
