package com.hp.gwlm.repository;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidateBase;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared base for deploy-time checks: sums policy limits across workloads and indexes each
 * workload and its policies by workload ID.
 */
class ValidateDeployBase
extends ValidateBase {

	protected interface ValidateExpression {
		boolean	test( ContainerDescriptor cd, PolicyDescriptor pd );
		Object[]	getCPUArgs( ContainerDescriptor cd, PolicyDescriptor pd );
	}

	protected BasicResource policyMinSum;
	protected BasicResource policyMaxSum;
	protected Map wkldPolicyMap; // Long to PolicyDescriptor[]
	protected Map wkldMap; // Long to Workload

	/**
	 * constructor - called by derived classes
	 * @param rdd a ResourceDomainDescriptor object
	 * @param wlds an array of Workload objects
	 * @throws ValidationException on validation problems
	 */
	ValidateDeployBase( ResourceDomainDescriptor rdd, Workload[] wlds )
	throws ValidationException {
		super( rdd, wlds );

		// The null check runs only after super(rdd, wlds) has already received the array; the
		// loops below read the inherited wklds field, not this parameter.
		if (wlds == null)
			throw new NullPointerException("wklds is null");

		policyMinSum = new BasicResource();
		policyMaxSum = new BasicResource();

		// Each workload contributes its effective min and max to the domain-wide totals; a
		// workload with no policies adds zero to the min sum and Double.MAX_VALUE to the max sum.
		for( int i = 0; i < wklds.length; i++ ) {
			policyMinSum = policyMinSum.sum(computeWorkloadMin(wklds[i]));
			policyMaxSum = policyMaxSum.sum(computeWorkloadMax(wklds[i]));
		}

		wkldPolicyMap = new HashMap();
		wkldMap = new HashMap();
		// Keyed by workload ID, so two workloads sharing an ID leave only the later one in both
		// maps.
		for( int i = 0; i < wklds.length; i++) {
			wkldPolicyMap.put(new Long(wklds[i].getID()), wklds[i].getPolicyDescriptors());
			wkldMap.put(new Long(wklds[i].getID()), wklds[i]);
		}
	}

	/**
	 * The maximum total amount of each resource the given workload is allowed to allocate.
	 */
	protected BasicResource computeWorkloadMax(Workload wkld) {
		PolicyDescriptor pds[] = wkld.getPolicyDescriptors();
		// The tightest limit wins: for maxima of 4 and 2 CPUs the result is 2.
		if (pds != null && pds.length > 0) {
			BasicResource resource = new BasicResource(pds[0].getMax());
			for (int i = 1; i < pds.length; i++)
				resource = resource.min(pds[i].getMax());
			return resource;
		}
		// No policy means no upper bound on either resource.
		return new BasicResource(Double.MAX_VALUE, Double.MAX_VALUE);
	}

	/**
	 * The minimum total amount of each resource the given workload is allowed to allocate.
	 */
	protected BasicResource computeWorkloadMin(Workload wkld) {
		PolicyDescriptor pds[] = wkld.getPolicyDescriptors();
		// Also the tightest: for minima of 1 and 3 CPUs the result is 3.
		if (pds != null && pds.length > 0) {
			BasicResource resource = new BasicResource(pds[0].getMin());
			for (int i = 1; i < pds.length; i++)
				resource = resource.max(pds[i].getMin());
			return resource;
		} else
			return new BasicResource();
	}

	/**
	 * Adds a message to 'errors' for every container/policy pair for which
	 * the expression's test holds.
	 */
	protected void validateEachContainer(ValidateExpression expr, Collection errors, MessageKey msg) {
		ContainerDescriptor cds[] = rdd.getContainerDescriptors();
		if (cds == null)
			return;
		for (int i = 0; i < cds.length; i++) {
			PolicyDescriptor pds[] = (PolicyDescriptor[])wkldPolicyMap.get(new Long(cds[i].getWkldID()));
			Workload wkld = (Workload)wkldMap.get(new Long(cds[i].getWkldID()));
			// Containers whose workload ID has no entry in the map are skipped, so they produce no
			// message.
			if (pds != null) {
				for (int j = 0; j < pds.length; j++) 
					if (expr.test(cds[i], pds[j])) {
						StringBuffer sb = new StringBuffer();
						sb.append(Utils.getMessageText(msg, expr.getCPUArgs(cds[i], pds[j])))
							.append(" SRD: ").append(rdd.getName())
							.append("; Policy: ").append(pds[j].getName())
							.append("; Workload: ").append(wkld.getName());
						errors.add(sb.toString());
					}
			}
		}
	}


	/**
	 * Builds a map, with the policy type as key, and the list of workload names that use this
	 * policy.
	 */
	protected MultiMap buildPolicyTypeMap()
	{
		MultiMap map = new MultiMap();

		// Every workload must have a non-null policy array here; unlike computeWorkloadMin, there
		// is no null check.
		for (int I = 0; I < wklds.length; I++)
		{
			PolicyDescriptor[] pds = wklds[I].getPolicyDescriptors();
			for (int J = 0; J < pds.length; J++)
				map.put(pds[J].getType(), wklds[I].getName());
		}
		return map;
	}

}
