package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataAggregator {

	/*
	 * A few notes on DataAggregator's purpose: Its purpose is to
	 * combine a collection of samples into a single sample, where
	 * the way this combination works is specified by the DataAggregator's
	 * aggregation method.
	 * 
	 * The DataAggregator consumes a collection of samples.  Each 
	 * sample comes from 1 particular PolicyDescriptor, which comes
	 * from 1 particular ContainerDescriptor, which comes from a
	 * single ResourceDomainDescriptor (1 sample per 
	 * PolicyDescriptor, per 1 data collection interval).  Each sample
	 * has its own timestamp.
	 */


	//-----------------------------------------------------------------------------

	private Aggregator method       = null;
	private MultiMap   rdcdMap      = null; // resource domains to containers mappings
	private MultiMap   cdpdMap      = null; // containers to policies mappings
	private MultiMap   rdMap        = null; // ids to resource domains mappings
	private MultiMap   cdMap        = null; // ids to containers mappings
	private MultiMap   pdMap        = null; // ids to policies mappings

	//-----------------------------------------------------------------------------

	public DataAggregator(Aggregator aggregationMethod) {
		this.method  = aggregationMethod;
		this.rdcdMap = new MultiMap();
		this.cdpdMap = new MultiMap();
		this.rdMap   = new MultiMap();
		this.cdMap   = new MultiMap();
		this.pdMap   = new MultiMap();
	}
	


	//-----------------------------------------------------------------------------

	public void add (ResourceDomainDescriptor[] rds) {
		for (int i=0; i < rds.length; i++) {
			add(rds[i]);
		}
	}

	public void add (ResourceDomainDescriptor rd) {

		// Ids are turned into strings so they can key the MultiMaps; adding the same domain twice
		// appends a second descriptor under the same id, and aggregate then averages over both.
		String rdid = String.valueOf(rd.getID());
		rdMap.put(rdid, rd);
		ContainerDescriptor cds[] = rd.getContainerDescriptors();
		for (int i=0; i < cds.length; i++) {
			
			String cdid = String.valueOf(cds[i].getID());
			cdMap.put(cdid, cds[i]);
			// The containsValue check keeps each container id listed once per domain, so repeated
			// adds do not produce duplicate output samples.
			if ( !rdcdMap.containsValue(rdid, cdid) )
				rdcdMap.put( rdid, cdid );
			
			PolicyDescriptor pds[] = cds[i].getPolicyDescriptors(); 
			for (int j=0; j < pds.length; j++) {

				// Policy keys are the container id followed by the policy id, so equal policy ids
				// under different containers stay apart. The separator keeps container "1" with
				// policy "23" ("1:23") apart from container "12" with policy "3" ("12:3").
				String pdid = cdid + ":" + String.valueOf(pds[j].getID());
				pdMap.put(pdid, pds[j]);
				if ( !cdpdMap.containsValue(cdid, pdid) )
					cdpdMap.put( cdid, pdid );
			}
		}
	}


	//-----------------------------------------------------------------------------
    //
    // This variant of aggregate calculates the time range for which this
    // batch is valid, rather than allowing it to be passed in.
    //

	public SampleTransport[] aggregate ()
	{
	    Date startDate = null;
	    Date endDate   = null;
	    SampleTransport batch[] = null;

	    // Only resource domain timestamps set the range; containers and policies carry no time of
	    // their own here.
	    for (Iterator i = rdMap.values().iterator(); i.hasNext();) {
		Date date = new Date(((ResourceDomainDescriptor) i.next()).getTimeStamp());
		//
		// Determine the earliest time stamp
		//
		if ( (startDate == null)
		    || (date.before(startDate))
		    || (date.equals(startDate))
		   )
		    startDate = date;
		//
		// Determine the latest time stamp
		//
		if ( (endDate == null)
		    || (date.after(endDate))
		    || (date.equals(endDate))
		   )
		    endDate = date;
	    }

	    // The range must cover more than a single instant. With no domains, or one domain, both
	    // dates are the same object and an empty batch is returned without aggregating. Two
	    // domains with equal timestamps give distinct Date objects, so they still pass this
	    // identity check.
	    if ( (endDate == null) || (startDate == null) || (startDate == endDate) )

		batch = new SampleTransport[ 0 ];

	    else

		batch = aggregate(new DateRange( startDate, endDate ) );

	    return ( batch );
	}

	//-----------------------------------------------------------------------------


	public SampleTransport[] aggregate (DateRange range) {
		
		List proxies = new ArrayList();
		SampleTransport batch[] = null;
		
		// One sample is produced per domain, container and policy triple. Each sample averages
		// every descriptor stored under that container id or policy key, so repeated adds of the
		// same id fold into one value.
		for (Iterator i = rdcdMap.keySet().iterator(); i.hasNext();) {

			String rdid = (String)i.next();
			List   cdl  = rdcdMap.get(rdid);

			for (Iterator j = cdl.iterator(); j.hasNext();) {

				String cdid = (String)j.next();
				List   pdl  = cdpdMap.get(cdid);

				for (Iterator k = pdl.iterator(); k.hasNext();) {

					String             pdid = (String)k.next();
					List               rdl  = rdMap.get(rdid);
					List               cdl2  = cdMap.get(cdid);
					List               pdl2  = pdMap.get(pdid);
					// Ids come from the descriptors themselves, so the first stored entry is used;
					// any later duplicates only feed the aggregated values.
					PolicyDescriptor   pd   = (PolicyDescriptor)pdl2.get(0);
					ContainerDescriptor cd   = (ContainerDescriptor)cdl2.get(0);
					ResourceDomainDescriptor rd   = (ResourceDomainDescriptor)rdl.get(0);

					// add proxy
					SampleTransport proxy = new SampleTransport(cd.getWkldID(),
														  rd.getID(),
														  cd.getID(),
														  pd.getID(),
														  range,
														  method.aggregate(getEntitlements(cdl2)),
														  method.aggregate(getUtilizations(cdl2)),
														  method.aggregate(getSizes(cdl2)),
														  method.aggregate(getTargets(pdl2)),
														  method.aggregate(getReadings(pdl2)),
														  method.aggregate(getRequests(pdl2)));
					proxies.add(proxy);

				}
			}
		}

		// copy proxies into array
		batch = SampleTransport.toArray(proxies);
		
		return batch;
	}

	/**
	 * All five maps must be cleared together, because aggregate looks up every id it finds in the
	 * relationship maps in the id maps, and get(0) fails on a missing entry.
	 */
	public void clear() {
		rdcdMap.clear();
		cdpdMap.clear();
		rdMap.clear();
		cdMap.clear();
		pdMap.clear();
	}

	/**
	 * These helpers build arrays in list order; the aggregator receives one value per stored
	 * descriptor.
	 */
	private BasicResource[] getEntitlements (List v) {
		List wl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();) {
			wl.add( ((ContainerDescriptor) i.next()).getEntitlement() );
		}
		return ( BasicResource.toArray(wl) );
	}	

	private BasicResource[] getUtilizations (List v) {
		List wl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();)
			wl.add(((ContainerDescriptor)i.next()).getUtilization());

		return BasicResource.toArray(wl);
	}	

	private BasicResource[] getSizes (List v) {
		List wl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();)
			wl.add(((ContainerDescriptor)i.next()).getSize());

		return BasicResource.toArray(wl);
	}	

	private BasicResource[] getTargets (List v) {
		List tl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();)
			tl.add(((PolicyDescriptor)i.next()).getTarget());

		return BasicResource.toArray(tl);
	}

	private BasicResource[] getReadings (List v) {
		List tl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();)
			tl.add(((PolicyDescriptor)i.next()).getReading());

		return BasicResource.toArray(tl);
	}

	private BasicResource[] getRequests (List v) {
		List tl = new ArrayList();
		for (Iterator i = v.iterator(); i.hasNext();) {
			tl.add(((PolicyDescriptor)i.next()).getRequest());
		}
		return BasicResource.toArray(tl);
	}


}
