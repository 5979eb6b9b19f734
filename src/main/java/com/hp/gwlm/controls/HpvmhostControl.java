/*
 * Plugs an HPVM host into the control base: size is the host's discovered CPU count and
 * utilization comes from whole-OS counters, while the resize, adopt and destruct hooks do nothing.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;

/**
 * Control of an HPVM host, the parent of the guests. It only reports: the host follows its npar
 * or vpar, and HpvmControl notices the change of CPU count.
 */
class HpvmhostControl extends AbstractControl implements ContainerControl {

    HpvmhostControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        // Takes HpvmLock, not the OsWorkloadManagementLock that the FSS and MRG controls take.
        super(descriptors, HpvmLock.getInstance());
    }

    boolean concreteIsSupported() {
        return Platform.hpvmhost().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.hpvmhost().discoverCpu(null, null);
    }

    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // The counters cover the whole OS, so a plain UtilizationMemento fits: unlike
        // HpvmUtilizationMemento, its total difference is not scaled by a size.
        int n = Platform.os().getUtilizationSize();
        long[] useful = new long[n];
        long[] total = new long[n];
        Platform.os().computeUtilization(useful, total);
        return new UtilizationMemento(useful, total);
    }

    void concreteDestruct() {
    }

    void concreteAdopt(long pid) {
    }

    /**
     * Release and acquire ignore the target, so the host's CPU count never changes through this
     * control.
     */
    void concreteReleaseResources(BasicResource target) {
    }

    void concreteAcquireResources(BasicResource target) {
    }

    /**
     * A host is never the default container of its type.
     */
    public boolean isDefault() {
        return false;
    }
}
