package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmFloatProperty;
import com.hp.gwlm.common.GwlmLongProperty;
import com.hp.gwlm.common.GwlmOnOffProperty;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

/** The context mechanism.
 *  This abstract base class computes the capacity request that is sent up to
 *  the gWLM Agent.
 * 
 */
public abstract class Controller 
{
    /** {@link PolicyDescriptor} managed by this controller */
    protected PolicyDescriptor pd;
    /** {@link ContainerMgr} for the container on which we're running */
    protected ContainerMgr cmgr;

    //--------------------------------------------------------------------------
    protected Controller(final PolicyDescriptor pd, final ContainerMgr mgr) {
        // Both fields are set once and are used by every request computation.
        this.pd = pd;
        cmgr = mgr;
    }

    /** Returns the {@link BasicResource} reading on which the controller bases its requests.
     *
     * @return normally never null unless a stop resource is passed in or trying to acquire a resource
     * that hasn't been written yet by the logging agent
     */
    public abstract BasicResource getReading();

    /** Computes a {@link BasicResource} of normalized difference between target and reading.
     *
     * @return always non-null
     */
    public BasicResource computeRequest() {
        // The request moves the current size by the normalized error times the conversion rate.
        BasicResource target   = pd.getTarget();
        BasicResource diff     = target.subtract(getReading());
        // Normalizing makes the error relative, e.g. target 80 and reading 100 gives -20/80 =
        // -0.25.
        BasicResource normDiff = diff.normalizeBy(target);
        // With size 4 and rate 2 that step gives 4 + 2 * -0.25 = 3.5 before granularity.
        BasicResource request  = cmgr.getSize().sum(pd.getInternalConvRate().multiply(normDiff));
        request = adjustForGranularity(request);
        return clipRequest(request);
    }

    public void destruct() {
    }

    //--------------------------------------------------------------------------
    protected BasicResource adjustForGranularity(final BasicResource request) {
        // Rounds up to a whole number of units, e.g. 3.5 with granularity 1 becomes 4, and 0.3
        // with 0.25 becomes 0.5.
        BasicResource gran = cmgr.getGranularity();
        return request.divideBy(gran).ceil().multiply(gran);
    }
    //--------------------------------------------------------------------------

    /** The response is clipped to whenever the request is out of the [min, max] range.
     * In the case of exceeding the max, a clipped event is sent so the
     * administrator realizes that something needs attention.
     * @param req
     * @return request
     */
    protected BasicResource clipRequest(final BasicResource req) {
        // The minimum is applied silently; only exceeding the maximum raises an event.
        BasicResource request = req.max(pd.getMin());

        if (request.hasResourceGreaterThan(pd.getMax())) {
            cmgr.sendClippedEvent(pd);
            request = request.min(pd.getMax());
        }

        return request;
    }

    // only CPU, and only when supported and enabled
    boolean satDemandFeatureEnabled(final String resourceName) {
        // Always false here because satDemandFeatureSupported returns false in this class.
        return satDemandFeatureSupported()
	    && resourceName.equals("CPU")
            && Controller.SAT_DEMAND_ENABLED.getValue();
    }

    // skip feature if feature is disabled or not CPU.
    boolean slowAcquireFeatureEnabled(final String resourceName) {
            // The property name ends in originalAcquireEnabled although the constant is called
            // slow acquire.
            return resourceName.equals("CPU") && Controller.SLOW_ACQUIRE_ENABLED.getValue();
    }

    // saturation demand is not supported by this controller.
    boolean satDemandFeatureSupported() {
        return false;
    }

    double getSatDemandTarget(final String resourceName) {
        // Any resource other than CPU yields zero.
        return ((resourceName.equals("CPU")) ? SAT_DEMAND_TARGET_CPU.getValue() : 0.0);
    }

    double getSatDemandRate(final String resourceName) {
        return ((resourceName.equals("CPU")) ? SAT_DEMAND_RATE_CPU.getValue() : 0.0);
    }

    static final String CONTROLLER_PROP_NAME_PFX = "com.hp.gwlm.node.";
    static final String SAT_DEMAND_TARGET_PROP_NAME = CONTROLLER_PROP_NAME_PFX + "satDemandTarget";
    /**
     * Bounded to 0..100 by the property constructor below.
     */
    static final long DFLT_SAT_DEMAND_TARGET = 95;
    /**
     * Bounded to 0.0..1.0 by the property constructor below.
     */
    static final double DFLT_SAT_DEMAND_RATE = 1.0d;
    static final String SAT_DEMAND_ENABLED_PROP_NAME = CONTROLLER_PROP_NAME_PFX + "satDemandEnabled";
    static final String SLOW_ACQUIRE_ENABLED_PROP_NAME = CONTROLLER_PROP_NAME_PFX + "originalAcquireEnabled";
    static final boolean DFLT_SAT_DEMAND_ENABLED = false;
    static final boolean DFLT_SLOW_ACQUIRE_ENABLED = false;
    static final String SAT_DEMAND_CONV_RATE_PROP_NAME = CONTROLLER_PROP_NAME_PFX + "satDemandConvRate";
    /**
     * Not referenced by the rate property, which uses DFLT_SAT_DEMAND_RATE as its default.
     */
    static final long DFLT_SAT_DEMAND_CONV_RATE = 95;

    static final SatDemandEnabledProperty SAT_DEMAND_ENABLED = new SatDemandEnabledProperty();
    static final SlowAcquireEnabledProperty SLOW_ACQUIRE_ENABLED = new SlowAcquireEnabledProperty();
    static final SatDemandTargetProperty SAT_DEMAND_TARGET_CPU = new SatDemandTargetProperty("CPU");
    static final SatDemandRateProperty SAT_DEMAND_RATE_CPU = new SatDemandRateProperty("CPU");

    /** Encapsulates access to property that enables/disables satDemand feature */
    public static class SatDemandEnabledProperty extends GwlmOnOffProperty {
        SatDemandEnabledProperty() {
            super("agent", SAT_DEMAND_ENABLED_PROP_NAME, DFLT_SAT_DEMAND_ENABLED);
        }
    }

    /** Encapsulates access to property that enables/disables the slow acquire feature */
    public static class SlowAcquireEnabledProperty extends GwlmOnOffProperty {
        SlowAcquireEnabledProperty() {
            super("agent", SLOW_ACQUIRE_ENABLED_PROP_NAME, DFLT_SLOW_ACQUIRE_ENABLED);
        }
    }

    /** Encapsulates access to property that defines mandatory target for SatDemand */
    public static class SatDemandTargetProperty extends GwlmLongProperty {

        SatDemandTargetProperty(String resourceName) {
            // The resource name is appended to the property name, giving one property per
            // resource.
            super("agent", SAT_DEMAND_TARGET_PROP_NAME + '.' + resourceName,
                  DFLT_SAT_DEMAND_TARGET, 0, 100);
        }
    }

    /** Encapsulates access to property that configures CPU SatDemand rate */
    public static class SatDemandRateProperty extends GwlmFloatProperty {

        SatDemandRateProperty(String resourceName) {
            super("agent", SAT_DEMAND_CONV_RATE_PROP_NAME + '.' + resourceName,
                  DFLT_SAT_DEMAND_RATE, 0.0, 1.0); 
        }
    }
}
