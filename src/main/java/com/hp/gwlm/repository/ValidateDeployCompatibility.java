package com.hp.gwlm.repository;

import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.node.Version;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

/*
 * ValidateDeployCompatibility class retrieves the valid versions of NodeMgr
 * and compares them to the minimum to see if functions are supported.
 */
public class ValidateDeployCompatibility
extends ValidateDeployBase
{
	private NodeMgrs nms;

	/**
	 * Constructor.
	 *
	 * @param  rdd The ResourceDomain to validate
	 * @param  wklds An array of the worklaods to evaluate.
	 *
	 * @exception ValidationException occurs if there is a problem during validation.
	 */
	public ValidateDeployCompatibility(ResourceDomainDescriptor rdd, Workload[] wklds)
	throws ValidationException
	{
		// The base constructor builds the policy maps used by the checks that doValidation runs.
		super(rdd, wklds);

		try
		{
			// If this fails, nms stays null and an error is recorded, so checkMinimumVersion skips
			// every version check instead of throwing.
			nms = new NodeMgrs(rdd.getAllHosts());
		}
		catch (Exception ex)
		{
			if (ex instanceof GwlmCatMsg)
				errors.add(ex.getLocalizedMessage());
			else
				errors.add(Utils.getMessageText(MessageKey.VALIDATE_VERSION_FAILURE,
					new Object[] {ex}));
			Log.log(Level.FINE, ex);
		}
		// Validation runs at the end of the constructor, after nms is set or the failure has been
		// recorded.
		doValidation(getClass());
	}

	/**
	 * Constructor.
	 *
	 * @param nms NodeMgrs object
	 * @param  rdd The ResourceDomain to validate
	 * @param  wklds An array of the worklaods to evaluate.
	 *
	 * @exception ValidationException occurs if there is a problem during validation.
	 */
	ValidateDeployCompatibility(NodeMgrs nms, ResourceDomainDescriptor rdd, Workload[] wklds)
	throws ValidationException
	{
		super(rdd, wklds);
		// nms is assigned after super() returns and before doValidation, so the checks always see
		// it.
		this.nms = nms;
		doValidation(getClass());
	}

	/**
	 * checkMinimumVersion checks the versions of Node Managers in the list
	 * against the provided minimum and adds appropriate messages to the
	 * errors collection.
	 * @param version NodeManager Version object to check against
	 * @param msg MessageKey that describes the error message to add if the versions do not match
	 */
	private void checkMinimumVersion(Version version, MessageKey msg)
	{
		// nms is null only when the lookup failed in the constructor, and that path has already
		// added an error.
		if (nms == null)
		{
			assert errors.size() > 0;
			return;
		}

		try
		{
			NodeMgr[] nmgrs = nms.getNodeMgrs();
			// Adds one message for each node manager below the minimum version, so several hosts
			// can give several errors for the same feature.
			for (int I = 0; I < nmgrs.length; I++)
				if (nms.getVersion(nmgrs[I]).compareTo(version) < 0)
					errors.add(
						Utils.getMessageText(
							msg,
							new Object[] {nms.getHostname(nmgrs[I]), version}));
		}
		catch (GwlmException ex)
		{
			errors.add(ex.getLocalizedMessage());
		}
	}

	/**
	 * Adds an error if 'tiCapEnable' is true and the version(s) is(are) less
	 * than 2.0.0
	 */
	public void errorTiCapNotSupport() {
		if (rdd.isTicapEnabled())
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_TICAP_MIN_VER);
	}

	/**
	 * Determines if the containers of the srd contain a container descriptor
	 * of the type given by 'type'.
	 */
	private boolean hasContainerType(String type, ResourceDomainDescriptor srd)
	{
		return CdUtils.findCdIndexOfType(type, 0, srd.getContainerDescriptors()) >= 0;
	}

	/**
	 * Adds an error if Hpvm containers are present and the version(s) is(are)
	 * less than 2.0.0
	 */
	public void errorHpvmNotSupport() {
		if (hasContainerType("hpvm", rdd))
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_HPVM_MIN_VER);
	 }

	/**
	 * Adds an error if 'needsAncestors' is true and the version(s) is(are) less
	 * than 2.0.1
	 */
	public void errorHierarchyNotSupport() {
		if (rdd.needsAncestors())
			checkMinimumVersion(NodeMgr.VERSION_02_00_01, MessageKey.VALIDATE_HIER_MIN_VER);
	}


	/**
	 * Adds an error if 'needsAncestors' is true, Hpvm containers are present
	 * and the version(s) is(are) less than 2.5.0
	 */
	public void errorHpvmHierarchyNotSupport() {
		// Nesting together with hpvm needs 2.5.0, which is stricter than the separate 2.0.0 and
		// 2.0.1 checks, so all three can report for the same host.
		if (rdd.needsAncestors() && hasContainerType("hpvm", rdd))
			checkMinimumVersion(NodeMgr.VERSION_02_05_00, MessageKey.VALIDATE_HIER_HPVM_MIN_VER);
	}

	/**
	 * Adds an error if 'needsAncestors' is true, Psets are present
	 * and the version(s) is(are) less than 2.5.0
	 */
	public void errorPsetHierarchyNotSupport() {
		if (rdd.needsAncestors() && hasContainerType("pset", rdd))
			checkMinimumVersion(NodeMgr.VERSION_02_05_00, MessageKey.VALIDATE_HIER_PSET_MIN_VER);
	}

	/**
	 * @param type the policy type
	 * @param pds An array of PolicyDescriptor arrays
	 * @return true if every policy of this type in wklds has owned = weight, false otherwise
	 */
	boolean polOwnWeightEqual(String type, PolicyDescriptor pds[][]) {
		for (int i = 0; i < pds.length; i++) {
			for (int j = 0; j < pds[i].length; j++) {
				PolicyDescriptor pd = pds[i][j];
				// Policies of other types are ignored; with no policy of the given type the method
				// returns true.
				if (pd.getType().equals(type))
					if (!pd.getOwned().equals(pd.getWeight()))
						return false;
			}
		}
		return true;
	}

	/**
	 * @param type the policy type
	 * @param p the priority level
	 * @param pds An array of PolicyDescriptor arrays
	 * @return true if every policy of this type in wklds has priority p, false otherwise
	 */
	boolean polPriorityIs(String type, int p, PolicyDescriptor pds[][]) {
		for (int i = 0; i < pds.length; i++) {
			for (int j = 0; j < pds[i].length; j++) {
				PolicyDescriptor pd = pds[i][j];
				if (pd.getType().equals(type))
					if (p != pd.getPriority().intValue())
						return false;
			}
		}
		return true;
	}

	/**
	 * Adds an error if (1) the 'Owned' and 'Weight' attributes are not
	 * equal on any OwnBorrow or Custom policy, or (2) if the priority level
	 * of any OwnBorrow policy is not the default value, and the version(s)
	 * is(are) less than 2.0.0
	 */
	public void errorUnifiedPolicyFeaturesNotSupport() {
		Collection arr_pds = wkldPolicyMap.values();
		// Flattens the per-workload policy arrays into a jagged array; a workload stored with a
		// null array would fail in the loops.
		PolicyDescriptor[][] pds = (PolicyDescriptor[][])arr_pds.toArray(new PolicyDescriptor[arr_pds.size()][]);

		if (!polOwnWeightEqual("OwnBorrow", pds) || !polOwnWeightEqual("Custom", pds))
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_UP_OWNED_WT_DIFFER_MIN_VER);

		if (!polPriorityIs("OwnBorrow", PolicyDescriptor.DEFAULT_PRIORITY, pds))
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_UP_PRIORITY_MIN_VER);
	}

	/**
	 * Adds an error if OwnBorrow is used together with Utilization or Custom
	 * policies in this Resource Domain and the version(s) is(are) less than 2.0.0
	 */
	public void errorOwnBorrowCoexistence() {
		MultiMap map = buildPolicyTypeMap();
		// remove returns null when no workload uses that type, so a non-null list means the type
		// is present.
		List l = map.remove("OwnBorrow");
		List l2 = map.remove("Utilization");
		// The OwnBorrow list is kept in l and reused for the Custom check below, so removing it
		// from the map does not lose it.
		if (l != null && l2 != null)
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_UTIL_OB_MIN_VER);
		List l3 = map.remove("Custom");
		if (l != null && l3 != null)
			checkMinimumVersion(NodeMgr.VERSION_02_00_00, MessageKey.VALIDATE_CUSTOM_OB_MIN_VER);
	}
}
