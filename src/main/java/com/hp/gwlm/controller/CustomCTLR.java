package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.GwlmStringProperty;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;

/** This class computes the 'request' like all other Controllers in gWLM, but
 * takes its "reading" from a custom metric written by a third-party
 * application, which may optionally be interpreted directly as Shares.
 * 
 */
class CustomCTLR extends Controller
{
    static final String CSTM_RC_SHARES_METRIC_PFX_PROP_NAME =
	CONTROLLER_PROP_NAME_PFX + "CustomCTLR.sharesMetricPrefix";

    /**
     * Read each time it is used, so changes to the prefix take effect without rebuilding the
     * controller.
     */
    static final CstmRCSharesMetricPfxProperty SHARES_METRIC_PFX_PROP =
	new CstmRCSharesMetricPfxProperty();

    /** Encapsulates access to CustomReadingsCalc SharesMetricPfx property, which 
     * defines prefix for Custom metrics whose values may be interpreted directly as Shares (like Cnt) */
    public static class CstmRCSharesMetricPfxProperty extends GwlmStringProperty {
	CstmRCSharesMetricPfxProperty() {
	    super("agent", CSTM_RC_SHARES_METRIC_PFX_PROP_NAME, "");
	}
    }

    private DataReceiver dr;
    private String metricName;

    //--------------------------------------------------------------------------
    CustomCTLR(final PolicyDescriptor pd, final ContainerMgr cmgr) throws GwlmException {
        super(pd, cmgr);
        // The policy's data input names the metric, and registering it shares one receiver among
        // controllers using the same name.
        metricName = pd.getDataInput();
        dr = DRMediator.getInstance().registerMetricName(metricName);
        String pfxProp = SHARES_METRIC_PFX_PROP.getValue();
        Log.finest(new StringBuffer().append("Custom Policy: ").append(pd.getName()).
                                append(" Metric: ").append(metricName).
                                append(" Shares prefix [property]: ").append(pfxProp).
                                append(" Shares state: ").append(isSharesMetricMode()).
                                toString());
    }

    //--------------------------------------------------------------------------
    public void destruct() {
        // dr is set to null afterwards so a second call does not deregister again and drop another
        // controller's link.
        if (null != dr) {
            try {
                DRMediator.getInstance().deRegisterMetricName(metricName);
            }
            catch(GwlmException e) {
                Log.severe(e.getLocalizedMessage());
                Log.log(Level.SEVERE, e);
            }
        }
        dr = null;
    }

    //--------------------------------------------------------------------------
    /** @return false if time stamp is zero
     */
    boolean isReadingAvailable() {
        // A zero timestamp means nothing has been written to the metric yet.
        return (0 != dr.getMetric().getTimestamp());
    }

    //--------------------------------------------------------------------------
    public BasicResource getReading() {
        return dr.getMetric().getValue();
    }

    /** Handles case where reading is not available by requesting the current size and
     *  where reading is in Shares, in which case absolute reading becomes request
     * {@inheritDoc} */
    public BasicResource computeRequest() {
        // With no reading the request holds the current size, still rounded and clipped.
        if ( ! isReadingAvailable() ) {
	    BasicResource request = super.cmgr.getSize();
        request = adjustForGranularity(request);
        return clipRequest(request);
	} else if ( isSharesMetricMode() ) {
	    BasicResource target   = super.pd.getTarget();
	    // In shares mode the reading itself sets the size, e.g. reading 3 with target 1 and rate 1
	    // requests 3.
	    BasicResource normDiff = getReading().normalizeBy(target);
	    // abs keeps the request non-negative even for a negative reading or rate.
	    BasicResource request  = BasicResource.abs(super.pd.getConvRate().multiply(normDiff));
        request = adjustForGranularity(request);
        return clipRequest(request);
	} else {
	    return super.computeRequest();
	}
    }

    /** Test for non-empty prefix string and name starts with prefix
     *
     * @return true when metric data should be interpreted directly as Shares, e.g. for Custom policy
     */
    boolean isSharesMetricMode() {
	String pfx = SHARES_METRIC_PFX_PROP.getValue();
	// An empty prefix turns shares mode off rather than matching every name.
	return 0 < pfx.length() && metricName.startsWith(pfx);
    }
} // CustomCTLR
