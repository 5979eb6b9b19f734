/*
 * Provides the one shared management lock for all VM controls, delegating acquire and release to
 * the host's external-manager lock.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;

class HpvmLock extends WorkloadManagementLock {
    /**
     * One-slot holder for the lock descriptor that the host fills on acquire; -1 means not held.
     */
    private int[] lockfd = new int[1];

    protected static HpvmLock instance = null;

    static synchronized HpvmLock getInstance() {
        if (null == instance) {
            instance = new HpvmLock();
        }
        assert(instance instanceof HpvmLock);
        return instance;
    }

    private HpvmLock() {
        lockfd[0] = -1;
    }

    protected String concreteAcquire() throws PlatformException {
        return Platform.hpvmhost().acquireExternalManagerLock(lockfd);
    }

    protected void concreteRelease() throws PlatformException {
        Platform.hpvmhost().releaseExternalManagerLock(lockfd[0]);
        lockfd[0] = -1;
    }
}
