package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.Platform;

import java.util.Iterator;

/**
 * Control of a fair share scheduler group. Its size in CPUs is its part of the shares outside
 * the system group 0, times the CPUs FSS schedules on. A descriptor without a native id gets a
 * new group, which is removed again on destruct. The first control turns the scheduler on and
 * the last one turns it off.
 */
class FssControl extends AbstractControl implements ContainerControl {
    /**
     * This must be a numeric string, because freeGroupId and concreteDestruct parse it as a long.
     */
    private static final String DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("fss");
    private static final long SYSTEM_GROUP = 0L;
    private static final long MIN_SHARES = 1L;

    /** Number of live FssControls. */
    private static int activeFssControls = 0;

    private long key;
    private boolean created = false;

    FssControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        super(descriptors, OsWorkloadManagementLock.getInstance());

        ContainerDescriptor desc = descriptors[0];
        try {
            String nid = desc.getNativeId();
            // An empty native ID makes a new group with the minimum share. The created flag marks
            // it as one that concreteDestruct removes.
            if (nid == null || nid.equals("")) {
                key = freeGroupId();
                Platform.fss().create(key, MIN_SHARES);
                created = true;
            } else {
                try {
                    key = Long.parseLong(nid);
                } catch (NumberFormatException e) {
                    // -1 makes an unparsable ID fail the existence check below, in the same way as
                    // a missing group.
                    key = -1;
                }
                if (key < 0 || !Platform.fss().exists(key)) {
                    throw new PlatformException(MessageKey.UNLOCALIZED_MSG,
                        new Object[] {"No FSS group " + nid + " for " + desc.getName()});
                }
            }
            // The control is counted only once its group is known. A failure above therefore
            // leaves the count and the scheduler state unchanged.
            synchronized (FssControl.class) {
                if (activeFssControls == 0) {
                    Platform.fss().enableScheduler();
                }
                activeFssControls++;
            }
            // The caller's array slot is replaced by a descriptor that carries the numeric group
            // ID and the FSS granularity.
            descriptors[0] = new ContainerDescriptor(desc, Long.toString(key),
                                                     ContainerTypes.getGranularity("fss"));
        } catch (PlatformException e) {
            // This undoes the base constructor's work before the exception is rethrown.
            super.rollbackCtor();
            throw e;
        }
    }

    /** The lowest group id above the default group that no group uses. */
    private static long freeGroupId() throws PlatformException {
        long id = Long.parseLong(DEFAULT_NATIVE_ID) + 1;
        boolean taken = true;
        // The scan restarts after every hit, calling discover() again each time. For example, if
        // the default ID is d and d+1 and d+2 are in use, the result is d+3.
        while (taken) {
            taken = false;
            for (Iterator it = Platform.fss().discover().iterator(); it.hasNext(); ) {
                if (((DiscoveredFssGroup) it.next()).getId() == id) {
                    taken = true;
                    id++;
                    break;
                }
            }
        }
        return id;
    }

    /** CPUs per share of the groups outside the system group. */
    private static double cpusPerShare() throws PlatformException {
        // For example, 4 FSS CPUs with 1000 shares in total, 200 of them in group 0, give 4 / 800
        // = 0.005 CPU per share. With no shares outside group 0 the result is 0, which avoids a
        // division by zero.
        long shares = Platform.fss().computeTotal() - Platform.fss().computeSize(SYSTEM_GROUP);
        return (shares > 0) ? ((double) Platform.fss().getFssCpus()) / shares : 0.0;
    }

    boolean concreteIsSupported() {
        return Platform.fss().isSupported();
    }

    double concreteComputeSize() throws PlatformException {
        return Platform.fss().computeSize(key) * cpusPerShare();
    }

    /** The useful ticks cover the group's CPUs, so the total is scaled by its size. */
    UtilizationMemento concreteComputeUtilization() throws PlatformException {
        int n = Platform.fss().getUtilizationSize();
        long[] useful = new long[n];
        long[] total = new long[n];
        Platform.fss().computeUtilization(key, useful, total);
        return new HpvmUtilizationMemento(useful, total, concreteComputeSize());
    }

    void concreteDestruct() throws PlatformException {
        try {
            if (created) {
                // Only a group that this control created is removed; a group that was named by its
                // native ID stays.
                Platform.fss().destruct(key, Long.parseLong(DEFAULT_NATIVE_ID));
            }
        } finally {
            synchronized (FssControl.class) {
                // The last live control turns the scheduler off, even if removing its group threw.
                if (--activeFssControls == 0) {
                    Platform.fss().disableScheduler();
                }
            }
        }
    }

    void concreteAdopt(long pid) throws PlatformException {
        Platform.fss().adopt(key, pid);
    }

    /** The target size in CPUs as shares, at least one. */
    private long toShares(BasicResource target) throws PlatformException {
        double perShare = cpusPerShare();
        // For example, 1.5 CPUs at 0.005 CPU per share is 300 shares. With no shares to divide,
        // any target maps to the minimum.
        long shares = (perShare > 0) ? Math.round(target.get("CPU") / perShare) : MIN_SHARES;
        return Math.max(shares, MIN_SHARES);
    }

    void concreteReleaseResources(BasicResource target) throws PlatformException {
        long shares = toShares(target);
        // Release only shrinks a group and acquire only grows it, so neither phase moves a group
        // the other way.
        if (shares < Platform.fss().computeSize(key)) {
            Platform.fss().resize(key, shares);
        }
    }

    void concreteAcquireResources(BasicResource target) throws PlatformException {
        long shares = toShares(target);
        if (shares > Platform.fss().computeSize(key)) {
            Platform.fss().resize(key, shares);
        }
    }

    public boolean isDefault() {
        // The key is compared as a string against the default group's native ID.
        return DEFAULT_NATIVE_ID.equals(Long.toString(key));
    }
}
