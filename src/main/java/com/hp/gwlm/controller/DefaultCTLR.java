package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/** The default Controller is created if we receive a policy from an old client
 * that we cannot interpret.
 * 
 */
class DefaultCTLR extends Controller
{
    //--------------------------------------------------------------------------
    DefaultCTLR(final PolicyDescriptor pd, final ContainerMgr cmgr) {
        super(pd, cmgr);

    }

    /** Not impl; should never be called
     * @return Never returns
     */
    public BasicResource getReading() {
        // A controller for an unknown policy type cannot produce a reading, so computeRequest
        // would also throw.
        throw new UnsupportedOperationException("DefaultCTLR.getReading()");
    }

} // DefaultCTLR
