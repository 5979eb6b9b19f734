/*
 * Binds a control to one numeric pset id, which is resolved in the constructor by creating a pset
 * or by checking that an existing one exists. It then writes that id back into the caller's
 * descriptor array. The lock singleton is shared with the other OS-level controls. Each resize
 * compares the rounded target with the live size and moves only the difference. The default pset
 * is left alone by both resize methods.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;

/**
 * Control of a processor set. A descriptor without a native id gets a new, empty pset, which is
 * removed again on destruct. CPUs move between this pset and the default pset, which holds
 * whatever the others leave and is never resized itself.
 */
class PsetControl extends AbstractControl implements ContainerControl {
    /**
     * Computed once when the class loads; isDefault compares the string form of psetId with it.
     */
    private static final String DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("pset");

    private long psetId;
    /**
     * True only when the constructor called create, so concreteDestruct never removes a pset it
     * did not make.
     */
    private boolean created = false;

    PsetControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());

        // Only the first descriptor is used to pick the pset.
        ContainerDescriptor desc = descriptors[0];
        try {
            String nid = desc.getNativeId();
            // A null or empty native id means a new pset is created, and its id comes from create.
            if (nid == null || nid.equals("")) {
                psetId = Platform.pset().create(0);
                created = true;
            } else {
                try {
                    // A non-numeric id such as "abc" becomes INVALID_PSET_ID, and a numeric id
                    // with no pset behind it becomes PSET_NONEXISTENT.
                    psetId = Long.parseLong(nid);
                } catch (NumberFormatException e) {
                    throw new PlatformException(MessageKey.INVALID_PSET_ID,
                                                new Object[] {nid, desc.getName()});
                }
                if (!Platform.pset().exists(psetId)) {
                    throw new PlatformException(MessageKey.PSET_NONEXISTENT,
                                                new Object[] {nid, desc.getName()});
                }
            }
            // Replaces the caller's descriptors[0] with a copy that carries the resolved id and
            // the pset granularity, so the caller sees the id of a newly created pset.
            descriptors[0] = new ContainerDescriptor(desc, Long.toString(psetId),
                                                     ContainerTypes.getGranularity("pset"));
        } catch (PlatformException e) {
            // Any PlatformException from create, the parse or exists reaches here; the superclass
            // rollback runs before the exception is rethrown.
            super.rollbackCtor();
            throw e;
        }
    }

    boolean concreteIsSupported() {
        return Platform.pset().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.pset().computeSize(psetId);
    }

    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        int n = Platform.pset().getUtilizationSize();
        long[] useful = new long[n];
        long[] total = new long[n];
        Platform.pset().computeUtilization(psetId, useful, total);
        return new UtilizationMemento(useful, total);
    }

    void concreteDestruct() throws PlatformException {
        if (created) {
            Platform.pset().destruct(psetId);
        }
    }

    void concreteAdopt(long pid) throws PlatformException {
        Platform.pset().adopt(psetId, pid);
    }

    /** Gives CPUs back to the default pset down to the target size. */
    void concreteReleaseResources(BasicResource target) throws PlatformException {
        // The default pset holds the CPUs that the others give back, so it is never resized
        // directly.
        if (isDefault()) {
            return;
        }
        // With a target of 2.6 (rounded to 3) and a current size of 5, releaseCpu moves 2 CPUs; an
        // equal or larger target does nothing.
        long cpus = Math.round(target.get("CPU"));
        long cur = Platform.pset().computeSize(psetId);
        if (cpus < cur) {
            Platform.pset().releaseCpu(psetId, cur - cpus);
        }
    }

    /** Takes CPUs from the default pset up to the target size. */
    void concreteAcquireResources(BasicResource target) throws PlatformException {
        if (isDefault()) {
            return;
        }
        // With a target of 4 and a current size of 2, acquireCpu asks for 2 CPUs; an equal or
        // smaller target does nothing.
        long cpus = Math.round(target.get("CPU"));
        long cur = Platform.pset().computeSize(psetId);
        if (cpus > cur) {
            Platform.pset().acquireCpu(psetId, cpus - cur);
        }
    }

    public boolean isDefault() {
        return DEFAULT_NATIVE_ID.equals(Long.toString(psetId));
    }
}
