/*
 * Maps the AbstractControl hooks onto Platform.os() calls and shares the OsWorkloadManagementLock
 * singleton with the other OS-level controls. Support is not queried from the platform, so this
 * control accepts any host. Destruct, adopt, release and acquire are empty. Only size and
 * utilization reach the platform, and the utilization arrays are sized by it and filled in place.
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
 * Control of a whole operating system instance. It only reports size and utilization; the size
 * changes through the npar or vpar above it.
 */
class OsControl extends AbstractControl implements ContainerControl {

    OsControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());
    }

    boolean concreteIsSupported() {
        // Constant true, with no platform query, unlike the npar, vpar and pset controls.
        return true;
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.os().computeSize();
    }

    UtilizationMemento concreteComputeUtilization() throws PlatformException {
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
     * The target is ignored, so a resize request on this control leaves the platform untouched.
     */
    void concreteReleaseResources(BasicResource target) {
    }

    void concreteAcquireResources(BasicResource target) {
    }

    public boolean isDefault() {
        return false;
    }
}
