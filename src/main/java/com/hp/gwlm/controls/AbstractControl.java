package com.hp.gwlm.controls;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.ResourceInfo;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

/**
 *  Abstract, basic form of ContainerControl.  Platform specifics are
 *  supplied by the concrete* methods of subclasses.
 *  <p>
 *  Instantiating this class acquires the workload management lock on the
 *  container.
 */
abstract class AbstractControl implements ContainerControl {
    /** If this is false the instance is unusable. Any call on such an
     *  object is a fault in the code.
     */
    protected boolean valid = false;

    /* The lock protecting this container. */
    protected WorkloadManagementLock wmlock = null;

    private UtilizationMemento oUtil;
    private BasicResource curUtil = new BasicResource(0.0, 0.0);

    /**
     *  Construct a new AbstractControl and acquire the workload management
     *  lock for the container.
     *
     * @param cdarray The descriptor for this compartment
     * @param wmlock The lock protecting this container
     */
    AbstractControl(ContainerDescriptor[] cdarray, 
                  WorkloadManagementLock wmlock) throws PlatformException,
            AnotherWorkloadManagerException, UnsupportedContainerException {
        
        // Only single-descriptor arrays are handled by this base class.
        assert cdarray.length == 1;

        if (concreteIsSupported() != true) {
            throw new UnsupportedContainerException(
                    cdarray[0].getType());
        }
        // Set before locking so that rollbackCtor and destruct pass their assertions once the lock
        // is taken.
        valid = true;
        // try to acquire lock.
        this.wmlock = wmlock;
        String otherwmid = null;
        try {
            otherwmid = this.wmlock.acquire();
        } catch (PlatformException e) {
            // if we can't lock the container, we can't manage it either.
            Log.log(Level.SEVERE, e);
            // Lock failure is logged and rethrown with the host name, since an unlocked container
            // cannot be managed.
            throw new PlatformException(MessageKey.NODE_WMLOCK_ERR,
                        new Object[]{cdarray[0].getHostName(), e});
        }

        // a non-null result names the workload manager holding the lock
        if (otherwmid != null) {
            // The lock is held by another workload manager, so construction fails and that
            // manager's id is reported.
            throw new AnotherWorkloadManagerException(cdarray[0]
                    .getHostName(), otherwmid);
        }
    }

    /* concrete methods from which the platform specifics branch */
    abstract boolean concreteIsSupported() throws PlatformException;
    abstract double concreteComputeSize() throws PlatformException;
    abstract UtilizationMemento concreteComputeUtilization() 
        throws PlatformException;
    abstract void concreteDestruct() throws PlatformException;
    abstract void concreteAdopt(long size)
        throws PlatformException;
    abstract void concreteReleaseResources(BasicResource delta) 
        throws PlatformException;
    abstract void concreteAcquireResources(BasicResource delta) 
        throws PlatformException;

    /* a convenience method for concrete types to override.  Called by 
       getResourceInfo() only. */
    boolean isStopped() {
        return false;
    }

    /**
     *  This method is called to obtain the utilization of the container
     *   since the previous measurement.
     * 
     * @return This method returns the utilization of the container as a
     *  fraction between 0 and 1.
     */
    final BasicResource computeUtilization()
        throws PlatformException {

        assert valid;

        UtilizationMemento nUtil;
        
        try {
            nUtil = concreteComputeUtilization();
        } catch (ContainerStoppedPlatformException e) {
            // reset the utilization basis if the container was stopped.
            oUtil = null;
            curUtil = new BasicResource();
            return curUtil;
        }
        
        // If this is the first datum, there's nothing YET to compute,
        // so just save it and wait for the next datum to arrive before doing
        // any work.
        if (oUtil == null) {
            // The first sample only sets the basis. The previous curUtil, zero at first, is
            // returned.
            oUtil = nUtil;
            return curUtil;
        }

        double baseLatency, utilizedLatency;
        // Both diffs are taken against the saved sample. The basis only advances when total time
        // has elapsed, so a zero interval keeps the last result.
        baseLatency = nUtil.diffTotal(oUtil);
        utilizedLatency = nUtil.diffUseful(oUtil);
        
        if (baseLatency > 0) {
            oUtil = nUtil;
            
            // return ratio of utilized to base Latencies
            double result = Math.min(utilizedLatency / baseLatency, 1.0);
 
            // reject negative values
            result = Math.max(result, 0.0);
            
            curUtil = new BasicResource(result, 0.0);
        }
        
        return curUtil;
    } // END of computeUtilization()

    /**
     *  This method returns the current <I>size</I> of the container.
     *
     * @return the container size
     */
    final BasicResource computeSize()
        throws PlatformException {

        assert valid;

        return new BasicResource(concreteComputeSize(), 0.0);
    }

    /**
     * @see ContainerControl#acquireResources(BasicResource)
     */
    public final void acquireResources(BasicResource delta) throws PlatformException {
        assert valid;
        concreteAcquireResources(delta);
    }


    public final void releaseResources(BasicResource delta) throws PlatformException {
        assert valid;
        concreteReleaseResources(delta);
    }

    public final void adopt(long size)
        throws PlatformException {

        assert valid;
        concreteAdopt(size);
    }

    /**
     *  Cleans up the container control and releases the lock on the
     *  container.  The instance is unusable afterwards.
     */
    public final void destruct()
            throws PlatformException {

        assert valid;
        // The lock is released and the instance invalidated even if concreteDestruct throws. A
        // release failure is only logged, so it never hides the destruct exception.
        try {
            concreteDestruct();
        } finally {
            // release the lock on the container.
            try {
                wmlock.release();
            } catch(PlatformException e) {
                Log.log(Level.WARNING, e);
            }
            valid = false;
            wmlock = null;
        }
    }

    public final ResourceInfo getResourceInfo()
            throws PlatformException {

        assert valid;
        BasicResource size;
        BasicResource utilic;
        
        // Size is read before utilization, and both feed one ResourceInfo together with the
        // stopped state.
        size = computeSize();
        utilic = computeUtilization();
        
        return new ResourceInfo(size, utilic, isStopped());
    }
    
    /** This resets the basis of all utilization calculations in this
     *  container.
     */
    public final void resetUtilization() throws PlatformException {
        // Clearing the basis makes the following call store a fresh sample instead of computing a
        // ratio.
        oUtil = null;
        // this call will re-establish the base of the use measurements.
        computeUtilization();
    }
    
    /** Invalidates this instance and releases the lock acquired by the
     *  constructor.
     */
    protected void rollbackCtor() {
        valid = false;
        // Release errors are swallowed because the instance is being abandoned anyway.
        try {
            wmlock.release();
        } catch (PlatformException e) {
            // ignored: this object is invalid anyway.
        }
        wmlock = null;        
    }    
}
// End AbstractControl.java
