package com.hp.gwlm.repository;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

/**
 * Holds copies of the policy, workload and resource domain arrays
 * read from an XML configuration.
 */
public class XMLConfigData {
	private PolicyDescriptor[] pds;
	private Workload[] wls;
	private ResourceDomainDescriptor[] rdds; 

	/**
	 * Constructor.
	 *
	 * @param pds An array of PolicyDescriptor objects
	 * @param wls An array of Workload objects
	 * @param rdds An array of ResourceDomainDescriptor objects
	 */
	public XMLConfigData( PolicyDescriptor[] pds, Workload[] wls, ResourceDomainDescriptor[] rdds ){
		if( null != pds ){
			int len = pds.length;
			this.pds = new PolicyDescriptor[len];
			System.arraycopy( pds, 0, this.pds, 0, len );
		}

		if( null != wls ){
			int len = wls.length;
			this.wls = new Workload[len];
			System.arraycopy( wls, 0, this.wls, 0, len );
		}

		if( null != rdds ){
			int len = rdds.length;
			this.rdds = new ResourceDomainDescriptor[len];
			System.arraycopy( rdds, 0, this.rdds, 0, len );
		}
	}

	/* Accessing Functions */
	public PolicyDescriptor[] getPDs() { return pds; }
	public Workload[] getWLs() { return wls; }
	public ResourceDomainDescriptor[] getRDDs() { return rdds; }
}
