/*
 * Manages the CPU allocation of one virtual-machine guest on a host and balances every change
 * against a shared free pool that the default native id stands for. Cached sizes and stopped flags
 * for all VMs sit in static maps guarded by the class monitor, so all instances share one view of
 * the host. The first control constructed saves the scheduler mode and builds the pool from
 * discovery data, and the last one destructed restores that mode and each VM's minimum. Acquire
 * takes CPUs from the pool before growing the VM, release shrinks the VM before returning CPUs,
 * and each undoes its first step when the second fails. computeSize matches the cache against the
 * platform and rebuilds the pool when a VM stops or drifts.
 */
package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.SetCpuPlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.GranMath;
import com.hp.gwlm.util.Log;

import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Each instance drives the single VM named by hpvmid, and instances coordinate only through the
 * static state below, under the class monitor.
 */
class HpvmControl extends AbstractControl implements ContainerControl {
    private String hpvmid;
    /**
     * This instance's view of its VM's CPU size; it is 0.0 while the VM is stopped and after drift
     * is detected, until the next acquire or release sets it.
     */
    private double vmSize;
    private boolean stopped;

    /**
     * VM id to Boolean; doInitializeFreePool replaces it wholesale, so ids not seen running at
     * that point read as stopped.
     */
    private static Hashtable vmStoppedMap = new Hashtable();
    /**
     * Counts live controls: the constructor that sees 0 saves state, and the destruct that brings
     * it back to 0 restores it.
     */
    private static int activeHpvmControls = 0;

    /**
     * Snapshot of the scheduler mode taken before any management; restore resizes the free pool
     * and every running VM to its discovered minimum, then puts the saved mode back.
     */
    private class HpvmState {
        private long mode;

        void save() throws PlatformException {
            mode = Platform.hpvmhost().getSchedulerMode();
        }

        void restore() throws PlatformException {
            HpvmDiscoData dd = new HpvmDiscoData();

            Platform.hpvm().setCpu(FREE_POOL,
                                   dd.getMin(dd.getFreePoolIndex()));

            // getNextRunningVmIndex returns -1 when no running VM is left, which ends the loop;
            // starting at -1 makes the first search begin at index 0.
            for (int cur = -1;
                 (cur = dd.getNextRunningVmIndex(cur + 1)) >= 0;
            ) {
                try {
                    Platform.hpvm().setCpu(dd.getUuid(cur),
                                           dd.getMin(cur));
                }
                catch (ContainerStoppedPlatformException ignore) {
                }
            }

            Platform.hpvmhost().setSchedulerMode(mode);
        }
    }

    /**
     * Non-null only while at least one control is active.
     */
    private static HpvmState predeployState = null;
    private static final String DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("hpvm");
    private static final BasicResource GRANULARITY = ContainerTypes.getGranularity("hpvm");
    private static final GranMath HPVMMATH = new GranMath(GRANULARITY.get("CPU"));

    /**
     * The pool is addressed like a VM by the default native id, so the control built for that id
     * only reports on the pool; its acquire and release do nothing.
     */
    private static final String FREE_POOL = DEFAULT_NATIVE_ID;

    /**
     * VM id to Double CPU size, kept in step with the platform by setCpu; a missing entry reads as
     * 0.0.
     */
    private static Hashtable vmSizeMap = new Hashtable();
    /**
     * Floor that shrinkFreePool refuses to go below; set from discovery on every pool
     * initialization.
     */
    private static double freePoolMin = 0.0;
    /**
     * Host CPU count seen at the last initialization; updateCpus rebuilds everything when
     * discovery reports a different count.
     */
    private static long hostCpus;

    private static final HpvmLock HPVM_LOCK = HpvmLock.getInstance();

    HpvmControl(ContainerDescriptor[] descriptors)
        throws IllegalArgumentException,
               UnsupportedContainerException,
               AnotherWorkloadManagerException,
               PlatformException
    {
        // All controls pass the same lock instance to the base class; rollbackCtor in the catch
        // blocks undoes the base constructor's work when setup fails.
        super(descriptors, HPVM_LOCK);

        // for convenience
        ContainerDescriptor desc = descriptors[0];

        try
        {
            String newHpvmid = desc.getNativeId();
            // A null or empty id is rejected before any platform call is made.
            if (newHpvmid == null || newHpvmid.equals("")) {
                throw new IllegalArgumentException
                    ("Invalid guest OS id "+newHpvmid);
            }
            if (!Platform.hpvm().exists(newHpvmid)) {
                throw new PlatformException
                    (MessageKey.INVALID_HPVM_ID,
                     new Object[] {newHpvmid, desc.getName()});
            }
            // Assigned only once the platform confirms the VM exists.
            hpvmid = newHpvmid;
            // Re-create descriptor with correct GRANULARITY
            descriptors[0] = new ContainerDescriptor(descriptors[0], hpvmid, GRANULARITY);

            // mark the VM as "startable"; this does not
            // necessarily cause it to be started
            Platform.hpvm().setStartable(hpvmid, true);

            // The first HpvmControl saves the current state, sets the
            // scheduler mode and initializes the free pool.
            synchronized (getClass()) {
                // Only the first control switches the scheduler mode: 2 when the capping property
                // is true, 0 otherwise, after saving the current mode for restore.
                if (activeHpvmControls == 0) {
                    // Save state
                    predeployState = new HpvmState();
                    predeployState.save();

                    if (new HpvmCappingProperty().getValue()) {
                        Platform.hpvmhost().setSchedulerMode(2L);
                    } else {
                        Platform.hpvmhost().setSchedulerMode(0L);
                    }

                    // Also rebuilds both static maps, so sizes cached by earlier controls are
                    // replaced.
                    initializeFreePool();
                }
                activeHpvmControls++;
            }

            // let's lay some groundwork for applying (or not)
            // our management algorithms
            setVmStopped(hpvmid, false);
            // The pool's size lives only in vmSizeMap, set by initializeFreePool, so no platform
            // size is read for it.
            if (!hpvmid.equals(FREE_POOL)) {
                try {
                    // Throws ContainerStoppedPlatformException for a stopped VM, which is recorded
                    // as size 0.0 and stopped in both this instance and the shared map.
                    vmSize = Platform.hpvm().computeSize(hpvmid);
                } catch (ContainerStoppedPlatformException e) {
                    // looks like the VM is already stopped -- remember this fact
                    vmSize = 0.0;
                    stopped = true;
                    setVmStopped(hpvmid, true);
                }
                setVmSize(hpvmid, vmSize);
            }

        }
        catch (IllegalArgumentException e) {
            // On either failure the base constructor's work is undone before the exception is
            // rethrown.
            super.rollbackCtor();
            throw e;
        }
        catch (PlatformException e) {
            super.rollbackCtor();
            throw e;
        }
    }

    /**
     * Returns false on a host that does not support VMs, but throws when it does support them and
     * they are not available.
     */
    boolean concreteIsSupported() throws PlatformException {
        if (!Platform.hpvmhost().isSupported())
            return false;

        // If we're the right kind of system but HPVM is not
        // available, notify the caller of the configuration
        // problem instead of attempting HPVM management.
        if (!Platform.hpvmhost().isAvailable()) {
            throw new PlatformException(MessageKey.HPVM_NOT_AVAILABLE, null);
        }

        return true;
    }

    void concreteAcquireResources(BasicResource br)
        throws PlatformException
    {
        // The pool gains and loses CPUs only as a side effect of other VMs' acquire and release.
        if (hpvmid.equals(FREE_POOL)) {
            Log.finest("Acquire on FREE_POOL: "+hpvmid+", "+br+": no-op");
            return;
        }
        Log.finest("Acquire: "+hpvmid+", "+br);

        synchronized (getClass()) {
            // A VM marked stopped cannot be resized; computeSize clears the mark once it sees the
            // VM running again.
            if (getVmStopped(hpvmid)) {
                throw new ContainerStoppedPlatformException(hpvmid);
            }

            double newSize = br.get("CPU");  // TODO generalize
            // May rebuild the pool and every cached size when the host CPU count changed, so
            // oldSize is read only after it.
            updateCpus();
            double oldSize = getVmSize(hpvmid);
            double deltaSize = HPVMMATH.subtract(newSize, oldSize);

            // Only growth is handled here; for example oldSize 2 and newSize 3 gives delta 1, the
            // pool shrinks by 1, then the VM is set to 3, and if that fails the pool is grown back
            // by 1. Requests at or below the cached size are skipped.
            if (deltaSize > 0.0) {
                shrinkFreePool(deltaSize);
                try {
                    Log.finest("Acquire Try: "+hpvmid+", "+newSize);
                    setCpu(hpvmid, newSize);
                }
                catch (PlatformException pe) {
                    // operation failed
                    growFreePool(deltaSize);
                    throw pe;
                }
                // operation succeeded
                vmSize = newSize;
            }
            else {
                Log.finest("Acquire skipped: "+hpvmid+", "+br+" <= "+oldSize);
            }
        }

        Log.finest("Acquire finished: "+hpvmid);
    }

    void concreteReleaseResources(BasicResource br)
        throws PlatformException
    {
        if (hpvmid.equals(FREE_POOL)) {
            Log.finest("Release on FREE_POOL: "+hpvmid+", "+br+": no-op");
            return;
        }
        Log.finest("Release: "+hpvmid+", "+br);

        synchronized (getClass()) {
            if (getVmStopped(hpvmid)) {
                throw new ContainerStoppedPlatformException(hpvmid);
            }

            double newSize = br.get("CPU");  // TODO generalize
            updateCpus();
            double oldSize = getVmSize(hpvmid);
            // Reverse order of acquire: for oldSize 4 and newSize 3 the VM is set to 3 first, then
            // the pool grows by 1.
            double deltaSize = HPVMMATH.subtract(oldSize, newSize);
            if (deltaSize > 0.0) {
                Log.finest("Release Try: Platform.hpvm().setCpu("+hpvmid+","+newSize+")");
                setCpu(hpvmid, newSize);
                try {
                    growFreePool(deltaSize);
                }
                catch (PlatformException pe) {
                    // operation failed
                    Log.finest("Release Restore: Platform.hpvm().setCpu("+hpvmid+","+oldSize+")");
                    // If the pool cannot grow, the VM is put back to oldSize; a failure here is
                    // only logged and the pool error is what the caller sees.
                    try {
                        setCpu(hpvmid, oldSize);
                    }
                    catch (PlatformException pe2) {
                        Log.finest("Release Restore: Platform.hpvm().setCpu("+hpvmid+","+oldSize+") failed");
                        Log.log(Level.FINEST, pe2);
                    }
                    throw pe;
                }
                // operation succeeded
                vmSize = newSize;
            }
            else {
                Log.finest("Release skipped: "+hpvmid+", "+br+" >= "+oldSize);
            }
        }

        Log.finest("Release finished: "+hpvmid);
    }

    /**
     * VMs are managed as whole guests, so there is nothing to do for a process id.
     */
    void concreteAdopt(long pid) {
        // do nothing
    }

    UtilizationMemento concreteComputeUtilization()
        throws PlatformException
    {
        // Both arrays are sized by the platform and filled in place by computeUtilization.
        int nStats = Platform.hpvm().getUtilizationSize();
        long [] useful = new long[nStats];
        long [] total = new long[nStats];

        Platform.hpvm().computeUtilization(hpvmid, useful, total);

        // the free pool's size is taken from the cached map, other VMs use their own size
        return new HpvmUtilizationMemento(useful,
                                          total,
                                          hpvmid.equals(FREE_POOL) ? getVmSize(hpvmid) : vmSize);
    }

    double concreteComputeSize()
        throws PlatformException
    {
        // Set when the VM stopped or its size drifted, which calls for a full rebuild of the pool.
        boolean adjustedFreePool = false;
        double curSize = 0.0;

        if (hpvmid.equals(FREE_POOL)) {
            assert (!getVmStopped(hpvmid)) : "Free Pool should not be stopped";
            // refresh the host CPU count before reading the free pool size
            updateCpus();
            curSize = getVmSize(hpvmid);
        } else {
            synchronized (getClass()) {
                boolean curStopped;

                try {
                    // try to find the current guest OS and its current size
                    // Note: This call will throw if the named VM is stopped
                    curSize = Platform.hpvm().computeSize(hpvmid);
                    assert(curSize > 0.0):"A VM encountered with no size";
                    curStopped = false;
                } catch (ContainerStoppedPlatformException e) {
                    // the guest OS is stopped
                    curStopped = true;
                    curSize = 0.0;
                }

                // A VM that starts again only loses its stopped flag; vmSize stays 0.0, so this
                // returns 0.0 until the next acquire sizes it.
                if (stopped) {
                    // we were stopped
                    assert(vmSize == 0.0):"A stopped VM must have no size";
                    if (!curStopped) {
                        Log.finest("HpvmControl.computeSize("+hpvmid+"): VM Started");
                        stopped = false;
                    }
                }
                else {
                    // we weren't stopped
                    if (curStopped) {
                        Log.finest("HpvmControl.computeSize("+hpvmid+"): VM Stopped");
                        vmSize = 0.0;
                        adjustedFreePool = true;
                        stopped = true;
                    }
                    else {
                        // we were not stopped and are still not stopped
                        // make sure that our idea of the size of this VM matches the kernel's
                        if (vmSize > 0.0
                            && HPVMMATH.subtract(vmSize, curSize) != 0.0
                            && HPVMMATH.subtract(getVmSize(hpvmid), curSize) != 0.0) {
                            Log.finest("HpvmControl.computeSize("+hpvmid+"): vmSize ("+vmSize+") != curSize("+curSize+")");
                            vmSize = 0.0;
                            adjustedFreePool = true;
                        }
                    }
                }

                // initializeFreePool rebuilds both maps from discovery, so the per-VM updates in
                // the else branch are needed only when no rebuild happens.
                if (adjustedFreePool) {
                    // recompute the size of the free pool
                    // this will recompute everyone's sizes
                    initializeFreePool();
                } else {
                    setVmStopped(hpvmid, stopped);
                    if (stopped) {
                        setVmSize(hpvmid, 0.0);
                    }
                }
                // Returns the managed size rather than the platform's: a VM just found running
                // reports 0.0, and a drifted one reports 0.0 after the rebuild.
                curSize = vmSize;
            }
        }

        // return the size of the VM as we know it
        return curSize;
    }

    /**
     * The VM is marked not startable before the count drops, and only the last control restores
     * the saved mode and minimum sizes.
     */
    void concreteDestruct() throws PlatformException {
        Platform.hpvm().setStartable(hpvmid, false);

        synchronized (getClass()) {
            activeHpvmControls--;
            if (activeHpvmControls == 0
                && predeployState != null)
            {
                predeployState.restore();
                predeployState = null;
            }
        }
    }

    boolean isStopped() {
        return stopped;
    }

    public boolean isDefault() {
        return DEFAULT_NATIVE_ID.equals(hpvmid);
    }

    /**
     * Clears the count and the saved state without restoring anything, and resets the shared lock.
     */
    static synchronized void reset() throws PlatformException {
        activeHpvmControls = 0;
        predeployState = null;

        HPVM_LOCK.reset();
    }

    private void shrinkFreePool(double delta)  throws PlatformException {
        // Callers must already hold the class monitor so that the pool and VM changes form one
        // step.
        assert(Thread.holdsLock(getClass())):"Class lock needed for shrinking the Free Pool";

        // take care to avoid over-estimated free pools
        double FPsize = getVmSize(FREE_POOL);
        double FPshrinkSize = HPVMMATH.subtract(FPsize, delta);

        // For example a pool of 3, delta 2 and minimum 1 leaves 1 and succeeds; delta 3 would
        // leave 0 and throws INSUFFICIENT_CPUS before the platform is touched.
        if (FPshrinkSize < freePoolMin) {
            Log.finest("shrinkFreePool: "+FPsize+" - "+delta+" < "+freePoolMin);
            throw new PlatformException(MessageKey.INSUFFICIENT_CPUS, null);
        }

        Log.finest("shrinkFreePool: "+FPsize+" - "+delta+" = "+FPshrinkSize);
        setCpu(FREE_POOL, FPshrinkSize);
    }

    private void growFreePool(double delta) throws PlatformException {
        assert(Thread.holdsLock(getClass())):"Class lock needed for growing the Free Pool";

        double FPsize = getVmSize(FREE_POOL);
        double FPgrowSize = HPVMMATH.add(FPsize, delta);

        Log.finest("growFreePool: "+FPsize+" + "+delta+" = "+FPgrowSize);
        setCpu(FREE_POOL, FPgrowSize);
    }

    /**
     * Retries only on SetCpuPlatformException, every 250 ms for up to about 5 seconds, and then
     * throws the last such failure; other PlatformExceptions end it at once.
     */
    private static synchronized void initializeFreePool() throws PlatformException {
        long initPoolStabilizeTime = 250;  // 250 ms
        boolean poolInitialized = false;
        long stopTime = System.currentTimeMillis() + 5000;
        SetCpuPlatformException lastException = null;

        while ((!poolInitialized) && (System.currentTimeMillis() < stopTime)) {
            try {
                doInitializeFreePool();
                poolInitialized = true;
            }
            catch (SetCpuPlatformException e) {
                // retry until the time limit is reached
                Log.fine("Retrying initialize, previous attempt failed: " + e);
                poolInitialized = false;
                try {
                    lastException = e;
                    Thread.sleep(initPoolStabilizeTime);
                }
                catch (InterruptedException ie) {
                    // An interrupt during the pause stops retrying and throws the failure just
                    // caught.
                    throw e;
                }
            }
        }
        if (poolInitialized)
            return;

        assert(null != lastException):"doInitializeFreePool() failed with no exception";
        throw lastException;
    }

    private static synchronized void doInitializeFreePool() throws PlatformException
    {
        double guestCpus;

        HpvmDiscoData dd = new HpvmDiscoData();
        // Sum of running guest sizes, excluding the pool, already rounded through HPVMMATH.
        guestCpus = dd.getRunningVmSizes();
        freePoolMin = dd.getFreePoolMin();
        hostCpus = dd.getCurHostCpus();

        vmStoppedMap = new Hashtable();
        vmSizeMap = new Hashtable();

        for (int cur = -1;
             (cur = dd.getNextRunningVmIndex(cur + 1)) >= 0;
        ) {
            // Each running guest's discovered size is passed through HPVMMATH's long form before
            // caching.
            double vmCpus = HPVMMATH.toDouble(HPVMMATH.toLong(dd.getSize(cur)));
            setVmSize(dd.getUuid(cur), vmCpus);
            setVmStopped(dd.getUuid(cur), false);
        }

        setVmStopped(FREE_POOL, false);

        // See if initial free pool size will last
        double fpCpus = HPVMMATH.subtract(hostCpus, guestCpus);
        if (fpCpus < freePoolMin) {
            // No, normalize guests into free pool
            Log.finest("Initial free pool value is lower than minimum, calculated: " + fpCpus +", from curHostCpus[" + hostCpus + "] - guestCpus[" + guestCpus + "]");
            Log.fine("initializeFreePool: compressing guests");
            fpCpus = compressGuests(dd);
            assert((HPVMMATH.subtract(fpCpus, freePoolMin))>= 0):
                        "initializeFreePool: calculated minimum " +
                        fpCpus + " less than hard minimum " + freePoolMin;
        }

        Log.finest("initializeFreePool: setting free pool to " + fpCpus);
        // The cache is written before the platform call, so a failing setCpu leaves the map with
        // the new pool size while the caller retries.
        setVmSize(FREE_POOL, fpCpus);
        Platform.hpvm().setCpu(FREE_POOL, fpCpus);
    }

    /**
     * Moves CPUs from running guests into the pool in rounds, taking one from each guest above its
     * minimum per round, starting from the pool's discovered size.
     */
    private static double compressGuests(HpvmDiscoData dd) throws PlatformException {
        int idx = dd.getFreePoolIndex();
        long fpCpus = HPVMMATH.toLong(dd.getSize(idx));
        long fpMin = HPVMMATH.toLong(dd.getMin(idx));

        // take one CPU at a time from each running guest above its minimum
        while (fpCpus < fpMin) {
            // Counts guests still above their minimum after giving a CPU; when a round ends with
            // none, no more can be taken and the loop stops.
            int tmpCount = 0;
            for (int cur = -1;
                 fpCpus < fpMin
                 && (cur = dd.getNextRunningVmIndex(cur + 1)) >= 0;
                ) {
                String rvmUuid = dd.getUuid(cur);
                assert(!getVmStopped(rvmUuid)):"Discovered running VM marked stopped!";
                long rvmCpus = HPVMMATH.toLong(getVmSize(rvmUuid));
                long rvmMin = HPVMMATH.toLong(dd.getMin(cur));
                // For example a pool of 0 with minimum 2 and a guest at 3 with minimum 1: round
                // one takes the guest to 2 and the pool to 1, round two takes them to 1 and 2, and
                // the loop ends.
                if (rvmCpus > rvmMin) {
                    rvmCpus--;
                    fpCpus++;
                    setVmSize(rvmUuid, HPVMMATH.toDouble(rvmCpus));
                    if (rvmCpus > rvmMin)
                        tmpCount++;
                }
            }
            if (0 == tmpCount) {
                break;
            }
        }
        assert(fpMin <= fpCpus): "Calculated NONVM min, " + fpCpus + ", still less than required minimum, " + fpMin;
        // Only guests whose cached size now differs from discovery are resized on the platform.
        for (int cur = -1;
             (cur = dd.getNextRunningVmIndex(cur + 1)) >= 0;
            ) {
            double cachedSize = getVmSize(dd.getUuid(cur));
            double  discoSize = dd.getSize(cur);
            if (cachedSize != discoSize) {
                String vmId = dd.getUuid(cur);
                Log.fine(((discoSize > cachedSize)
                          ? ("Compressing")
                          : ("Resetting guest "+vmId+" from "+discoSize+" to "+cachedSize)));
                Platform.hpvm().setCpu(vmId, cachedSize);
            }
        }
        return HPVMMATH.toDouble(fpCpus);
    }

    /**
     * The cache is updated only after the platform call succeeds, so a failed call leaves the
     * cached size unchanged.
     */
    private static void setCpu(String vm, double size) throws PlatformException {
        assert(Thread.holdsLock(HpvmControl.class)):"Class lock needed for setting the VM's CPU size";

        Platform.hpvm().setCpu(vm, size);
        setVmSize(vm, size);
    }

    private static synchronized void updateCpus() throws PlatformException {
        // Any change in the discovered host CPU count triggers a full rebuild of the pool and
        // every cached size.
        if (hostCpus != Platform.hpvmhost().discoverCpu(null, null)) {
            initializeFreePool();
        }
    }

    // Never return null; unknown vms have size 0
    private static synchronized double getVmSize(String vm) {
        Double d = (Double)vmSizeMap.get(vm);
        if (null == d)
            return 0.0;
        return d.doubleValue();
    }

    private static synchronized void setVmSize(String vm, double size) {
        vmSizeMap.put(vm, new Double(size));
    }

    // Non-existant vms are defined to be stopped
    private static synchronized boolean getVmStopped(String vm) {
        Boolean b = (Boolean)vmStoppedMap.get(vm);
        if (null == b)
            return true;
        return b.booleanValue();
    }

    private static synchronized void setVmStopped(String vm, boolean stopped) {
        vmStoppedMap.put(vm, new Boolean(stopped));
    }

    /**
     * Snapshot of one discovery call as parallel arrays indexed alike, with the pool's index and
     * the rounded sum of running guest sizes worked out once when built.
     */
    static class HpvmDiscoData {
        private int count;
        private String[] uuids;
        private String[] names;
        private double[] mins;
        private double[] maxs;
        private double[] sizes;
        private int[] vcpus;
        private boolean[] states;
        private double runningVmSizes;
        private int fpIndex;
        private long minHostCpus;
        private long curHostCpus;

        int getCount() {
            return count;
        }

        String getUuid(int i) {
            return uuids[i];
        }

        double getMin(int i) {
            return mins[i];
        }

        double getMax(int i) {
            return maxs[i];
        }

        double getSize(int i) {
            return sizes[i];
        }

        boolean getState(int i) {
            return states[i];
        }

        private void initialize(int count, String[] uuids, String[] names,
                                double[] mins, double[] maxs, double[] sizes,
                                int[] vcpus, boolean[] states,
                                long minHostCpus, long curHostCpus)
            throws PlatformException
        {
            this.count = count;
            // Every array must have exactly count entries, otherwise HPVM_DISCO_DATA_ERR is thrown
            // and nothing is stored.
            if (this.count == uuids.length && this.count == names.length
                && this.count == mins.length && this.count == maxs.length
                && this.count == sizes.length && this.count == vcpus.length
                && this.count == states.length) {
                this.uuids = uuids;
                this.names = names;
                this.mins = mins;
                this.maxs = maxs;
                this.sizes = sizes;
                this.vcpus = vcpus;
                this.states = states;
                this.minHostCpus = minHostCpus;
                this.curHostCpus = curHostCpus;

                // sum the sizes of running guests, remembering the free pool's index
                double runningSizes = 0.0;
                boolean foundFreePool = false;
                for (int cur = 0; cur < this.count; cur++) {
                    // The pool is excluded from the running total whatever its state flag says.
                    if (getUuid(cur).equals(FREE_POOL)) {
                        fpIndex = cur;
                        foundFreePool = true;
                    } else if (this.states[cur]) {
                        runningSizes += this.sizes[cur];
                    }
                }
                assert(foundFreePool):"Could not find the Free Pool";
                // The sum is rounded through HPVMMATH's long form before it is stored.
                long runningLong = HPVMMATH.toLong(runningSizes);
                runningVmSizes = HPVMMATH.toDouble(runningLong);
                return;
            }
            throw new PlatformException(MessageKey.HPVM_DISCO_DATA_ERR, null);
        }

        HpvmDiscoData() throws PlatformException {
            // Each holder has one slot that discover fills with the array; the casts below assume
            // the types it stores.
            Object[] uuidsOut = new Object[1];
            Object[] namesOut = new Object[1];
            Object[] minsOut = new Object[1];
            Object[] maxsOut = new Object[1];
            Object[] sizesOut = new Object[1];
            Object[] vcpusOut = new Object[1];
            Object[] statesOut = new Object[1];
            long[] minHostCpusOut = new long[1];
            long[] curHostCpusOut = new long[1];
            count = Platform.hpvmhost().discover(uuidsOut, namesOut, minsOut, maxsOut,
                                                 sizesOut, vcpusOut, statesOut,
                                                 minHostCpusOut, curHostCpusOut);
            initialize(count, (String[]) uuidsOut[0], (String[]) namesOut[0],
                       (double[]) minsOut[0], (double[]) maxsOut[0],
                       (double[]) sizesOut[0], (int[]) vcpusOut[0],
                       (boolean[]) statesOut[0], minHostCpusOut[0], curHostCpusOut[0]);
        }

        HpvmDiscoData(String[] uuids, String[] names, double[] mins, double[] maxs,
                      double[] sizes, int[] vcpus, boolean[] states,
                      long minHostCpus, long curHostCpus)
            throws PlatformException
        {
            initialize(uuids.length, uuids, names, mins, maxs, sizes, vcpus, states,
                       minHostCpus, curHostCpus);
        }

        double getRunningVmSizes() {
            return runningVmSizes;
        }

        int getFreePoolIndex() {
            return fpIndex;
        }

        long getCurHostCpus() {
            return curHostCpus;
        }

        double getFreePoolMin() {
            // The pool's minimum is rounded through HPVMMATH's long form, as the running sizes
            // are.
            long minLong = HPVMMATH.toLong(mins[getFreePoolIndex()]);
            return HPVMMATH.toDouble(minLong);
        }

        /**
         * Returns the first index at or after start that is running and is not the pool, or -1
         * when there is none.
         */
        int getNextRunningVmIndex(int start) {
            for (int cur = start; cur < getCount(); cur++) {
                if (!getUuid(cur).equals(FREE_POOL) && getState(cur)) {
                    return cur;
                }
            }
            return -1;
        }
    }
}
