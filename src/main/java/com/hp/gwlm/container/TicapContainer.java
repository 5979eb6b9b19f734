/*
 * Builds a TiCAP container whose minimum is zero, whose maximum is the platform's total CPU count
 * and whose starting size is its inactive CPU count. The constructor reads these counts, builds
 * the descriptor and then calls setRequest. setRequest keeps a Utilization policy on the
 * descriptor that carries the requested resource. Each setSize runs the inherited resize and then
 * compares the old CPU count with the new one, sending a CPU added or removed event that reports
 * the TiCAP usage change against the stored request.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Map;
import java.util.logging.Level;

/** A TicapContainer is the incremental container for ticap functionality.
 *  */
public class TicapContainer extends AbstractContainer implements ContainerMgr {
    /**
     * Zero resource used as the container minimum and for every zero bound passed to the policy
     * factory.
     */
    private final BasicResource zeroBR = new BasicResource(0.0);
    private final int priority;
    /**
     * Created lazily by the first setRequest and rebuilt on each later call; it stays null while
     * creation keeps failing.
     */
    private PolicyDescriptor ticapPd;
    /**
     * Last resource passed to setRequest; its CPU value is the base from which usage in events is
     * computed.
     */
    private BasicResource ticapBR = new BasicResource();

    /** Creates a TicapContainer object, sized from the platform's total and
     * inactive CPU counts, and attaches a "Utilization" policy to it.
     */
    public TicapContainer(final ContainerDescriptor parent,
                          final long interval,
                          final int priority,
                          final BasicResource rsv) {
        // These stay zero when TiCAP is unsupported, which gives a container whose size and
        // maximum are both zero.
        int desiredCpus = 0;
        int inactiveCpus = 0;
        long secs = 0;

        this.interval = interval;
        this.priority = priority;

        Platform.npar().updateIcapStatus();
        if (Platform.npar().isTicapSupported()) {
            try {
                desiredCpus = Platform.npar().discoverTotalCpus();
                inactiveCpus = Platform.npar().discoverInactiveCpus();
                secs = Platform.npar().discoverTicapSeconds();
            }
            catch (PlatformException e) {
                // The failure is logged but not rethrown, so construction goes on with whatever
                // counts were read before the failing call.
                Log.log(Level.SEVERE, e);
                Log.severe(Utils.getMessageText(MessageKey.CONTAINER_STARTUP_FAILURE,
                                                new Object[] {parent.getType(), parent.getHostName()}));
                // Then defaults will keep us mute here.
            }
        }

        // For example, 8 total and 3 inactive CPUs give a maximum of 8 and a starting size of 3.
        BasicResource delta = new BasicResource(desiredCpus, 0.0);
        size = new BasicResource(inactiveCpus, 0.0);

        Log.fine("TiCAP  min: " + zeroBR);
        Log.fine("TiCAP  max: " + delta);
        Log.fine("TiCAP size: " + size);

        descriptor = new ContainerDescriptor(parent,
                                             parent.getName(),
                                             zeroBR, delta,
                                             size,
                                             System.currentTimeMillis());
        // Rebuilt from the first descriptor to add its native id and the granularity registered
        // for its container type.
        descriptor = new ContainerDescriptor(descriptor, descriptor.getNativeId(), ContainerTypes.getGranularity(descriptor.getType()));
        descriptor.setAncestor(false);

        // Must run after the descriptor exists, because setRequest reads its name and replaces its
        // policies; the first request equals the starting size.
        setRequest(size);

        Log.info(Utils.getMessageText(MessageKey.CONTAINER_STARTUP, new Object[] {descriptor.getName()}));
    }

    /** store a new ticap request to return to the parent on
     * the next request, rebuilding the descriptor's policy.
     */
    public void setRequest( BasicResource rsv) {
        if (null == ticapPd) {
            try {
                ticapPd = PDFactory.create(descriptor.getName() + "-policy", "Utilization", "", new Integer(priority),
                                           zeroBR, zeroBR, zeroBR, zeroBR, zeroBR, zeroBR);
            }
            catch (Exception e) {
                // just drop if policy creation fails
                Log.severe("Error creating TiCAP policy descriptor");
                // Leaves ticapPd null and leaves the descriptor's policies and ticapBR unchanged;
                // a later call tries the creation again.
                return;
            }
        }

        // Each call derives a fresh policy carrying rsv from the previous one.
        ticapPd = ticapPd.replicate(0, zeroBR, rsv);
        // Detaching the policies the descriptor currently reports before attaching makes the new
        // policy replace them rather than add to them.
        descriptor.detachPolicy(descriptor.getPolicyDescriptors());
        descriptor.attachPolicy(ticapPd);
        ticapBR = rsv;

        Log.fine("TiCAP  own: " + ticapBR);
    }

    /**
     * Compares the rounded CPU count before a resize (mySize) with the size field after it; equal
     * counts send nothing. For example, with a request of 4, an old size of 2 and a new size of 3,
     * us 2 is less than rqst 3, which gives EV_CPU_REMOVED with the message from 2 to 1.
     */
    private void sendTicapUseEvent(BasicResource mySize) {
        long us = Math.round(mySize.get("CPU"));
        long rqst = Math.round(size.get("CPU"));
        String eventId;

        if (us > rqst) {
            eventId = "EV_CPU_ADDED";
        }
        else if (us < rqst) {
            eventId = "EV_CPU_REMOVED";
        }
        else {
            return;
        }

        long own = Math.round(ticapBR.get("CPU"));
        // Usage is the stored request minus the container size, so a growing size lowers the
        // reported usage.
        String msg = "TiCAP usage change from: " + (own - us) + " to: " +
                     (own - rqst);
        sendEvent(eventId, makeEdata("gWLM TiCAP Event", descriptor.getHostName(), msg));
        Log.finer(msg);
    }

    public boolean setSize(final Map params) throws PlatformException {
        // The size is saved before super.setSize so that the event can compare old and new values.
        // The event is sent even when the result is false, but not when super.setSize throws.
        BasicResource saveSize = size;

        boolean result = super.setSize(params);
        sendTicapUseEvent(saveSize);

        return result;
    }
}
