package com.hp.gwlm.controller;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/**
 * This class is a container controller supporting the OWN-BORROW policy type.
 *  An OWN-BORROW policy is a utilization policy with the saturated demand
 *  feature always supported.
 *
 * @see UtilizationCTLR
 */
class OwnBorrowCTLR extends UtilizationCTLR {
    OwnBorrowCTLR(PolicyDescriptor pd, ContainerMgr cmgr) {
        super(pd, cmgr);
    }

    /**
     * @return always true for OWN-BORROW.
     */
    boolean satDemandFeatureSupported() {
        // Saturated demand is always supported here, while the other utilization behaviour is
        // inherited unchanged from UtilizationCTLR.
        return true;
    }
}

// End OwnBorrowCTLR.java
