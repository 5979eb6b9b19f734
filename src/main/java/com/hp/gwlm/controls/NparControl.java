/*
 * Maps the AbstractControl hooks onto Platform.npar() calls, and passes the process-wide
 * OsWorkloadManagementLock to the superclass so this control shares one lock count with the other
 * OS-level controls. Size and utilization come straight from the platform. Destruct and adopt do
 * nothing, and isDefault is always false. A resize reads the current size first and calls setCpu
 * only when the rounded target lies on the side that method allows.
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
 * Control of the local nPar. Its size changes only through iCAP (activating or deactivating
 * CPUs), in whole CPUs: release only shrinks it and acquire only grows it to the target size.
 * Without iCAP it keeps its size.
 */
class NparControl extends AbstractControl implements ContainerControl {

    NparControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());
    }

    boolean concreteIsSupported() {
        return Platform.npar().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.npar().computeSize();
    }

    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        // The platform gives the array length, and computeUtilization fills both arrays in place;
        // the memento keeps those same arrays.
        int n = Platform.npar().getUtilizationSize();
        long[] useful = new long[n];
        long[] total = new long[n];
        Platform.npar().computeUtilization(useful, total);
        return new UtilizationMemento(useful, total);
    }

    void concreteDestruct() {
    }

    void concreteAdopt(long pid) {
    }

    void concreteReleaseResources(BasicResource target) throws PlatformException {
        // Math.round gives the nearest whole CPU, so a target of 2.5 becomes 3 and 2.4 becomes 2
        // before the cast to int.
        int cpus = (int) Math.round(target.get("CPU"));
        // The iCAP test comes first and short-circuits, so computeSize is not called when iCAP is
        // missing; with size 4, a target of 3.6 rounds to 4, which is not smaller, so nothing
        // changes.
        if (Platform.npar().isIcapSupported() && cpus < Platform.npar().computeSize()) {
            Platform.npar().setCpu(cpus);
        }
    }

    void concreteAcquireResources(BasicResource target) throws PlatformException {
        int cpus = (int) Math.round(target.get("CPU"));
        // Mirror of release: with size 4, a target of 5.2 rounds to 5 and setCpu(5) is called,
        // while 4.4 rounds to 4 and does nothing.
        if (Platform.npar().isIcapSupported() && cpus > Platform.npar().computeSize()) {
            Platform.npar().setCpu(cpus);
        }
    }

    public boolean isDefault() {
        return false;
    }
}
