package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
 * UtilizationCTLR is a container controller implementation that computes a
 *  new allocation request from the container's utilization (as a percentage)
 *  compared with the policy target.
 */
class UtilizationCTLR extends Controller {
    /** Converts a utilization fraction into a percentage. */
    static final BasicResource FRACTION_TO_PERCENTAGE = new BasicResource(100.0, 100.0);

    UtilizationCTLR(PolicyDescriptor pd, ContainerMgr cmgr) {
        super(pd, cmgr);
    }

    /**
     * @return the container's utilization expressed as a percentage.
     */
    public BasicResource getReading() {
        // Utilization arrives as a fraction, so 0.75 reads as 75 and compares directly with
        // percentage targets.
        return cmgr.getUtilization().multiply(FRACTION_TO_PERCENTAGE);
    }

    /**
     * Compute the new allocation request for the container managed by this
     * controller, per resource type, rounded up to the container granularity.
     * @return the clipped request
     */
    public BasicResource computeRequest() {
        BasicResource request = new BasicResource();
        BasicResource granularity = cmgr.getGranularity();
        BasicResource size = cmgr.getSize();
        BasicResource reading = getReading();
        BasicResource target = pd.getTarget();
        BasicResource convRate = pd.getInternalConvRate();
        BasicResource owned = pd.getOwned();
        BasicResource max = pd.getMax();
        String[] types = BasicResource.listTypes();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            double gran = granularity.get(type);
            // resource types without a positive granularity are not requested
            if (!(gran <= 0.0)) {
                double curReading = reading.get(type);
                double curTarget = target.get(type);
                double curSize = size.get(type);
                double newSize;
                // A target of zero or less would divide by zero below, so the current size is
                // kept.
                if (curTarget <= 0.0) {
                    newSize = curSize;
                } else if (curTarget > curReading) {
                    // below target: shrink proportionally
                    newSize = curSize * curReading / curTarget;
                } else {
                    // at or above target: grow
                    newSize = curSize + (curReading - curTarget) / curTarget;
                    if (!slowAcquireFeatureEnabled(type)) {
                        double rate = convRate.get(type);
                        // Unless slow acquire is enabled for this type, growth is at least the
                        // proportional size (curSize * reading / target) scaled by the conversion
                        // rate. A rate of zero or less counts as 1.0, so with size 2, reading 90,
                        // target 60 and no rate, the request is at least 3.
                        newSize = Math.max(newSize, curSize
                                + (curSize * curReading / curTarget - curSize) * (rate > 0.0 ? rate : 1.0));
                    }
                    // At or above the saturated-demand target, the request rises first to the
                    // owned amount and, once that is held, toward max by the saturated-demand
                    // rate.
                    if (satDemandFeatureEnabled(type) && curReading >= getSatDemandTarget(type)) {
                        double curOwned = owned.get(type);
                        if (curSize < curOwned) {
                            newSize = Math.max(newSize, curOwned);
                        } else {
                            newSize = Math.max(newSize, curSize + (max.get(type) - curSize) * getSatDemandRate(type));
                        }
                    }
                }
                // Rounds up to a whole number of granularity units, e.g. gran 0.5 and newSize 1.2
                // give 1.5. A zero or negative result becomes one unit, so a request is never
                // below the granularity.
                double rounded = gran * Math.ceil(newSize / gran);
                if (rounded <= 0.0) {
                    rounded = gran;
                }
                request.put(type, rounded);
            }
        }
        // Every computed request passes through clipRequest before it is returned.
        return clipRequest(request);
    }
}

// End UtilizationCTLR.java
