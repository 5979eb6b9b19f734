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
 * Control of a memory resource group; its size is in bytes (the "CPU" slot of the resources
 * holds memory for this type). A descriptor without a native id gets a new group, which is
 * removed again on destruct. The first control enables MRGs and the last one disables them.
 * The platform has no resize call: a group is resized by creating it anew at the target size.
 */
class MrgControl extends AbstractControl implements ContainerControl {
    private static final String DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("mrg");
    /**
     * This is a size in bytes, taken from the "CPU" slot that holds memory for this type. Casting
     * it to long drops any fraction.
     */
    private static final double GRANULARITY = ContainerTypes.getGranularity("mrg").get("CPU");

    /** Number of live MrgControls. */
    private static int activeMrgControls = 0;

    private long mrgId;
    private boolean created = false;

    MrgControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());

        ContainerDescriptor desc = descriptors[0];
        boolean joined = false;
        try {
            // MRGs are enabled before a group is created or looked up. joined lets the rollback
            // undo exactly this step.
            synchronized (MrgControl.class) {
                if (activeMrgControls == 0) {
                    Platform.mrg().enable();
                }
                activeMrgControls++;
                joined = true;
            }
            String nid = desc.getNativeId();
            if (nid == null || nid.equals("")) {
                mrgId = freeMrgId();
                Platform.mrg().create(mrgId, (long) GRANULARITY);
                created = true;
            } else {
                try {
                    mrgId = Long.parseLong(nid);
                } catch (NumberFormatException e) {
                    // -1 makes an unparsable ID fail the existence check below, like a missing
                    // group.
                    mrgId = -1;
                }
                if (mrgId < 0 || !Platform.mrg().exists(mrgId)) {
                    throw new PlatformException(MessageKey.UNLOCALIZED_MSG,
                        new Object[] {"No memory resource group " + nid + " for " + desc.getName()});
                }
            }
            descriptors[0] = new ContainerDescriptor(desc, Long.toString(mrgId),
                                                     ContainerTypes.getGranularity("mrg"));
        } catch (PlatformException e) {
            // The control leaves only if it was counted, so a failure inside enable() does not
            // lower the count.
            if (joined) {
                leave();
            }
            super.rollbackCtor();
            throw e;
        }
    }

    /** One above the highest group id. */
    private static long freeMrgId() throws PlatformException {
        long max = -1;
        // -2 ends the iteration. With no groups max stays -1 and the result is 0. Gaps are not
        // reused: IDs 0, 3 and 7 give 8.
        for (long id = Platform.mrg().discoverFirst(); id != -2; id = Platform.mrg().discoverNext(id)) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /**
     * This method is synchronized on the class, the same monitor as the constructor's block, so
     * counting and enable or disable never interleave.
     */
    private static synchronized void leave() {
        if (--activeMrgControls == 0) {
            Platform.mrg().disable();
        }
    }

    boolean concreteIsSupported() {
        return Platform.mrg().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.mrg().computeSize(mrgId);
    }

    /** The platform reports memory in use and the group's total, not counters. */
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        int n = Platform.mrg().getUtilizationSize();
        long[] used = new long[n];
        long[] total = new long[n];
        Platform.mrg().computeUtilization(mrgId, used, total);
        return new GaugeMemento(used, total);
    }

    void concreteDestruct() throws PlatformException {
        try {
            if (created) {
                // Only a group that this control created is removed, and leave() runs even if the
                // destruct throws.
                Platform.mrg().destruct(mrgId);
            }
        } finally {
            leave();
        }
    }

    void concreteAdopt(long pid) throws PlatformException {
        Platform.mrg().adopt(mrgId, pid);
    }

    /**
     * The target in whole granules, at least one; the default group holds the rest and is left
     * alone.
     */
    private void resize(BasicResource target, boolean grow) throws PlatformException {
        if (isDefault()) {
            return;
        }
        // For example, with 4096-byte granules a target of 10000 bytes rounds to 2 granules, which
        // is 8192 bytes. A target of 0 still gets one granule.
        long size = Math.max(1, Math.round(target.get("CPU") / GRANULARITY)) * (long) GRANULARITY;
        long cur = Platform.mrg().computeSize(mrgId);
        // Release only shrinks a group and acquire only grows it. The group keeps its ID and is
        // created anew at the target size.
        if (grow ? size > cur : size < cur) {
            Platform.mrg().destruct(mrgId);
            Platform.mrg().create(mrgId, size);
        }
    }

    void concreteReleaseResources(BasicResource target) throws PlatformException {
        resize(target, false);
    }

    void concreteAcquireResources(BasicResource target) throws PlatformException {
        resize(target, true);
    }

    public boolean isDefault() {
        return DEFAULT_NATIVE_ID.equals(Long.toString(mrgId));
    }

    /** A reading of absolute values: the "differences" are the values themselves. */
    private static class GaugeMemento extends UtilizationMemento {
        GaugeMemento(long[] used, long[] total) {
            super(used, total);
        }

        double diffUseful(UtilizationMemento o) {
            // The earlier reading o is ignored, because each reading already holds absolute
            // values.
            return sum(useful);
        }

        double diffTotal(UtilizationMemento o) {
            return sum(total);
        }
    }
}
