package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

/**
 * The process-wide singleton around the operating system's workload management lock,
 * taken by the pset, fss, mrg, os, vpar and npar controls. Node gives it back on a failed deploy
 * and at shutdown.
 */
class OsWorkloadManagementLock extends WorkloadManagementLock {
    private static OsWorkloadManagementLock instance = null;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance, which keeps a
     * single reference count for all controls.
     */
    static synchronized OsWorkloadManagementLock getInstance() {
        if (instance == null) {
            instance = new OsWorkloadManagementLock();
        }
        return instance;
    }

    private OsWorkloadManagementLock() {
    }

    protected String concreteAcquire() throws PlatformException {
        // Returns null when the lock was taken, else the other holder's id, as acquire expects.
        return Platform.os().acquireWorkloadManagementLock();
    }

    protected void concreteRelease() throws PlatformException {
        Platform.os().releaseWorkloadManagementLock();
    }
}
