package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
 *  FixedCTLR is the container controller implementation used for FIXED
 *  policies, for which adaptive resource allocation is not performed.
 *
 * @see UtilizationCTLR
 */
class FixedCTLR extends Controller {
    FixedCTLR(PolicyDescriptor pd, ContainerMgr cmgr) {
        super(pd, cmgr);
    }

    /**
     * Generate a pseudo-reading for the container managed by this controller.  
     * For a FIXED compartment the measure of interest is size, so the 
     * reading is simply the current size of the compartment.
     *
     * @return the current size of the controlled resource container.
     */
    public BasicResource getReading() {
        // Size is the measure of interest here, so the reading is the size itself and not a
        // utilization percentage.
        return cmgr.getSize();
    }

    /**
     * Compute the new allocation target for the container managed by this 
     * container controller.  Because no adaptive resource management 
     * decisions are made for FIXED containers, the request is always the 
     * policy target.
     * @return the target (a BasicResource instance)
     */
    public BasicResource computeRequest() {
        // No adaptation is done, so the request is the policy target whatever the reading, and no
        // clipping or rounding is applied.
        return pd.getTarget();
    }
}

// End FixedCTLR.java
