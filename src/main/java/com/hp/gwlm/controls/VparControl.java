/*
 * Maps the AbstractControl hooks onto Platform.vpar() calls and shares the
 * OsWorkloadManagementLock singleton with the other OS-level controls. Both resize methods round
 * the CPU target, compare it with the live size and call setCpu only in their own direction. There
 * is no iCAP check here, unlike the npar control. Destruct and adopt are empty, and isDefault is
 * always false.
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
 * Control of the local vPar. It is resized in whole CPUs: release only shrinks it and acquire
 * only grows it to the target size.
 */
class VparControl extends AbstractControl implements ContainerControl {

    VparControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());
    }

    boolean concreteIsSupported() {
        return Platform.vpar().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.vpar().computeSize();
    }

    /**
     * The arrays are sized by the platform, filled in place by computeUtilization and kept in the
     * memento as they are.
     */
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        int n = Platform.vpar().getUtilizationSize();
        long[] useful = new long[n];
        long[] total = new long[n];
        Platform.vpar().computeUtilization(useful, total);
        return new UtilizationMemento(useful, total);
    }

    void concreteDestruct() {
    }

    void concreteAdopt(long pid) {
    }

    void concreteReleaseResources(BasicResource target) throws PlatformException {
        int cpus = (int) Math.round(target.get("CPU"));
        // With a size of 6, a target of 3.5 rounds to 4 and setCpu(4) shrinks the vpar; a target
        // of 6.4 rounds to 6 and does nothing.
        if (cpus < Platform.vpar().computeSize()) {
            Platform.vpar().setCpu(cpus);
        }
    }

    void concreteAcquireResources(BasicResource target) throws PlatformException {
        int cpus = (int) Math.round(target.get("CPU"));
        // With a size of 2, a target of 2.6 rounds to 3 and setCpu(3) grows the vpar; since the
        // test is strict, a target equal to the size makes no call.
        if (cpus > Platform.vpar().computeSize()) {
            Platform.vpar().setCpu(cpus);
        }
    }

    public boolean isDefault() {
        return false;
    }
}
