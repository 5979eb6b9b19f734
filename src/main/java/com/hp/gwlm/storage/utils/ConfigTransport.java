/*
 * Holds one snapshot of policies, workloads and resource domains (SRDs) taken at a single
 * timestamp, and builds readable reports from it. The snapshot is filled only through the three
 * add methods, and every lookup is a linear scan by ID that returns the first match or null.
 * isWkldDeployed, findCDForWkld and findRDForWkld search only domains that report isDeployed.
 * getDifference compares this snapshot with an earlier one by running the policy, workload and SRD
 * diffs in that order and joining their text. Each diff lists items present only here (new), items
 * present only in the argument (deleted), and items in both whose report diff is non-empty
 * (edited).
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.advrep.AdvRepFormats;
import com.hp.gwlm.ui.advrep.Cmd;
import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a convenience database for GWLM objects, and
 * allows building of reports that compare more than one instance of a
 * GWLM configuration.
 */

public class ConfigTransport implements Serializable {

    /**
     * Milliseconds since the epoch. The no-argument constructor leaves it at 0, so such a snapshot
     * counts as older than any snapshot with a positive timestamp in getDifference.
     */
    private long             date; // actually the date is a timestamp
    /**
     * Raw list that the lookups cast to PolicyDescriptor. Only addPolicy fills it, and it skips
     * null, so a scan never meets a null entry.
     */
    private List             pds;
    /**
     * Raw list of ResourceDomainDescriptor, filled only by addResourceDomain, which skips null.
     */
    private List             rdds;
    /**
     * Raw list of Workload, filled only by addWorkload, which skips null.
     */
    private List             wklds;
    
    public ConfigTransport() {
	pds = new ArrayList();
	rdds = new ArrayList();
	wklds = new ArrayList();
	
    }

    /**
     * @param date a GMT timestamp milliseconds since epoch
     */
    public ConfigTransport(long date) {
	this.date=date;
	pds = new ArrayList();
	rdds = new ArrayList();
	wklds = new ArrayList();
    }

    /**
     * A null argument is ignored, so strip can pass a lookup result straight in. Duplicate IDs are
     * kept, and getWorkload then returns the one added first.
     */
    public void addWorkload(Workload wkld) {
	if (wkld!=null)
	wklds.add(wkld);
    }

    public void addPolicy(PolicyDescriptor pd) {
	if (pd!=null)
	pds.add(pd);
    }

    public void addResourceDomain(ResourceDomainDescriptor rdd) {
	if (rdd!=null)
	rdds.add(rdd);
    }

    public long getDate() { return date; }

    /**
     * Returns null when no workload has the ID; the diff methods read null as "not in this
     * snapshot".
     */
    public Workload getWorkload(long wkID) {
	for (Iterator i = wklds.iterator(); i.hasNext(); ) {
	    Workload wkld = (Workload)i.next();
	    if (wkld.getID()==wkID) return wkld;
	}
	return null;
    }

    /**
     * Only deployed domains are searched, so a workload whose container sits in an undeployed
     * domain reports false.
     */
    public boolean isWkldDeployed(long wkID) {
	for (Iterator i = rdds.iterator(); i.hasNext(); ) {
	    ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)i.next();
	    if (rdd.isDeployed()) {
		ContainerDescriptor cds[] = rdd.getContainerDescriptors();
		for (int j=0; j<cds.length; j++)
		    if (cds[j].getWkldID()==wkID)
			return true;
	    }
	}
	return false;
    }
    
    public PolicyDescriptor getPolicy(long pdID) {
	for (Iterator i = pds.iterator(); i.hasNext(); ) {
	    PolicyDescriptor pd = (PolicyDescriptor)i.next();
	    if (pd.getID()==pdID) return pd;
	}
	return null;
    }

    /**
     * Unlike findCDForWkld, this scans every domain's containers whether or not the domain is
     * deployed.
     */
    public ContainerDescriptor getContainer(long cdID) {
	for (Iterator i = rdds.iterator(); i.hasNext(); ) {
	    ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)i.next();
	    ContainerDescriptor cds[] = rdd.getContainerDescriptors();
	    for (int j=0; j<cds.length; j++)
		if (cds[j].getID() == cdID)
		    return cds[j];
	}
	return null;
    }

    public ResourceDomainDescriptor getResourceDomain(long rdID) {
	for (Iterator i = rdds.iterator(); i.hasNext(); ) {
	    ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)i.next();
	    if (rdd.getID()==rdID) return rdd;
	}
	return null;
    }

    /**
     * Uses the same walk as isWkldDeployed but returns the first matching container in a deployed
     * domain instead of true.
     */
    public ContainerDescriptor findCDForWkld(long wkID) {
	for (Iterator i = rdds.iterator(); i.hasNext(); ) {
	    ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)i.next();
	    if (rdd.isDeployed()) {
		ContainerDescriptor cds[]=rdd.getContainerDescriptors();
		for (int j=0; j<cds.length; j++)
		    if (cds[j].getWkldID()==wkID)
			return cds[j];
	    }
	}
	return null;
    }

    /**
     * Uses the same walk but returns the deployed domain that holds the container; strip uses this
     * to pick the domain to copy.
     */
    public ResourceDomainDescriptor findRDForWkld(long wkID) {
	for (Iterator i = rdds.iterator(); i.hasNext(); ) {
	    ResourceDomainDescriptor rdd = (ResourceDomainDescriptor)i.next();
	    if (rdd.isDeployed()) {
		ContainerDescriptor cds[]=rdd.getContainerDescriptors();
		for (int j=0; j<cds.length; j++)
		    if (cds[j].getWkldID()==wkID)
			return rdd;
	    }
	}
	return null;
    }
    
    /**
     * Collects the IDs of the workloads placed in the specified SRD of the
     * given config transport, keeping only workloads that transport knows.
     * @param SrdID .. ID of the SRD to check
     * @param t ..  ConfigTransport to look the SRD and workloads up in
     * @return List .. IDs (as Long) of the workloads in the specified SRD
     * */
    public List getAllWkldIDsForSRD(long SrdID, ConfigTransport t){
		// Every lookup goes to t, not to this; getDiffForWkldInSRD calls this once with itself and
		// once with the older snapshot.
		List wkList = new ArrayList();
		ResourceDomainDescriptor rdd = t.getResourceDomain(SrdID);
		// An SRD that t does not hold gives an empty list rather than null.
		if(rdd == null) return wkList;
		ContainerDescriptor[] cds = rdd.getContainerDescriptors();
		for(int i=0; i<cds.length; i++){
			long wkID = cds[i].getWkldID();
			// Containers whose workload t does not hold are dropped, so every returned ID can be
			// resolved in t. The domain's deployment flag is not checked here.
			Workload wk=t.getWorkload(wkID);
                        if(wk!=null){
                            // IDs are boxed as Long so that List.contains in getDiffForWkldInSRD
                            // compares them by value.
                            wkList.add(new Long(wkID));
                        }
		}
		return wkList;
	}

    public Workload[] getAllWorkloads()
    {
	return Workload.toArray(wklds);
    }

    public PolicyDescriptor[] getAllPolicies()
    {
	return PolicyDescriptor.toArray(pds);
    }

    public ResourceDomainDescriptor[] getAllResourceDomains()
    {
	return ResourceDomainDescriptor.toArray(rdds);
    }

    /**
     * Return a new ConfigTransport with this and all other: workloads, rdds,
     * cds, pds that don't have this wkID or were not deployed, removed.
     * @param wkID for which to search for every configuration component, and
     *             match everything else accordingly.
     */
    public ConfigTransport strip(long wkID) {
	// The copy keeps this snapshot's timestamp.
	ConfigTransport ct = new ConfigTransport(getDate());
	Workload wkld = getWorkload(wkID);
	ct.addWorkload(wkld);
	// Only a deployed domain can be found here, so an undeployed workload adds no domain (null is
	// skipped). When a domain is found, the same domain object is added with all of its
	// containers, not just this workload's.
	ct.addResourceDomain(findRDForWkld(wkID));
	// Adds every policy attached to the workload, not just the first one.
	PolicyDescriptor[] pds = wkld.getPolicyDescriptors();
	for (int i=0; i<pds.length; i++)
	    ct.addPolicy(pds[i]);
	return ct;
    }

    /**
     * Only works with *this config transport being later than the argument one.
     * @param configTransport
     */
    public String getDifference(ConfigTransport configTransport)  throws GwlmException{
	// if the date is less than or equal to the ct in question.
	
	StringBuffer buf = new StringBuffer("");
	// The argument must be strictly older. For example, this at 2000 against 1000 passes, but
	// equal timestamps of 1000 and 1000 throw.
	if (date <= configTransport.getDate()){
	    throw new GwlmException(MessageKey.CFG_TRANSPORT_DIFF_DATE_ERROR , null);
	}
	// The sections always appear in the order policies, workloads, SRDs. A section with no changes
	// adds an empty string, so two identical snapshots produce "".
	buf.append(getPolicyDiff(configTransport));
	buf.append(getWorkloadDiff(configTransport));
	buf.append(getSRDDiff(configTransport));
	return buf.toString();
    }

    /**
     * Finds policy changes.
     * @param configTransport
     * @return String message
     */
    public String getPolicyDiff(ConfigTransport configTransport){
	StringBuffer report = new StringBuffer("");
	StringBuffer newReports = new StringBuffer("");
        StringBuffer deletedReports = new StringBuffer("");
        StringBuffer editedReports = new StringBuffer("");

	
	// The argument supplies the older side and this snapshot the newer side.
	PolicyDescriptor[] oldPolicies = configTransport.getAllPolicies();
	PolicyDescriptor[] currentPolicies = getAllPolicies();
        
        List changeReportsNew = new ArrayList();
        List editedPolicies = new ArrayList(); 

	// finding new policies
        
        for(int i = 0; i< currentPolicies.length;i++){
	    long p = currentPolicies[i].getID();
            PolicyDescriptor oldPolicyD = configTransport.getPolicy(p);
            if(null == oldPolicyD){
		changeReportsNew.add(new Long(p));
            }
        }
	for(int i = 0; i < changeReportsNew.size(); i++){
            // The category heading is written only before the first item, so an empty category
            // adds nothing.
            if ((i==0)){
                newReports.append(Utils.getMessageText(MessageKey.ADVREP_NEW));
            }
	    // Looks the ID up again in this snapshot; if IDs are duplicated, the first entry with that
	    // ID is reported.
	    PolicyDescriptor pd1 = getPolicy((((Long)changeReportsNew.get(i)).longValue()));
	    newReports.append(ConfigReportUtils.toReportStr(pd1));
	}
	
    
	// The list is cleared so it can be reused for the deleted pass.
	changeReportsNew.clear();
	
	
	// finding deleted policies
        PolicyDescriptor currentPolicyD;
	// Second pass: IDs held only in the older snapshot count as deleted.
	for(int i = 0; i< oldPolicies.length;i++){
	    long p = oldPolicies[i].getID();
            currentPolicyD = getPolicy(p);
	    if(null == currentPolicyD){
		changeReportsNew.add(new Long(p));
            }
        }
        for(int i = 0; i < changeReportsNew.size(); i++){
            if ((i==0)){
                deletedReports.append(Utils.getMessageText(MessageKey.ADVREP_DELETED));
            }
	    // The policy is described from the older snapshot, because it no longer exists here.
	    PolicyDescriptor oldPd = configTransport.getPolicy(((Long)changeReportsNew.get(i)).longValue());
            deletedReports.append(ConfigReportUtils.toReportStr(oldPd));
	}

	changeReportsNew.clear();
	
	// finding edited policies
	
        String editedReport="";
	// Third pass: IDs held in both snapshots. A policy counts as edited only when toReportStrDiff
	// returns non-empty text.
	for(int i = 0; i< currentPolicies.length;i++){
	    long p = currentPolicies[i].getID();
            PolicyDescriptor oldPolicyD = configTransport.getPolicy(p);
            if(oldPolicyD!=null){
		editedReport = ConfigReportUtils.toReportStrDiff(getPolicy(p) ,oldPolicyD);
		if(!editedReport.equals("")){
		    editedPolicies.add(editedReport);
		}
            }
        }
	for(int i = 0; i < editedPolicies.size(); i++){
            if ((i==0)){
                editedReports.append(Utils.getMessageText(MessageKey.ADVREP_EDITED));
            }
	    editedReports.append((String)editedPolicies.get(i));
	}
	
	// The section title is written only when at least one of the three categories has content.
	if(newReports.length() > 0 || deletedReports.length() > 0 || editedReports.length() > 0){
		
	report.append(Utils.getMessageText(MessageKey.ADVREP_POL_CHANGES));
	}
	report.append(newReports);
	report.append(deletedReports);
	report.append(editedReports);
	return report.toString();
    }

    /**
     * Finds the difference in workloads. Finds newly invented, destroyed and edited workloads.
     * @param configTransport
     * @return String message
     */
    public String getWorkloadDiff(ConfigTransport configTransport){
	StringBuffer report = new StringBuffer("");
	StringBuffer newReports = new StringBuffer("");
        StringBuffer deletedReports = new StringBuffer("");
        StringBuffer editedReports = new StringBuffer("");

	
	// Same three-pass scheme as getPolicyDiff, applied to workloads.
	Workload[] oldWorkloads = configTransport.getAllWorkloads();
	Workload[] currentWorkloads = getAllWorkloads();
        
        List changeReportsNew = new ArrayList();
        List editedWorkloads = new ArrayList();

	// finding newly invented workloads
        
        for(int i = 0; i< currentWorkloads.length;i++){
	    long p = currentWorkloads[i].getID();
            Workload oldWorkloadD = configTransport.getWorkload(p);
            if(null == oldWorkloadD){
		changeReportsNew.add(new Long(p));
            }
        }
	for(int i = 0; i < changeReportsNew.size(); i++){
            if ((i==0)){
                newReports.append(Utils.getMessageText(MessageKey.ADVREP_NEW));
            }
	    Workload wJ = getWorkload(((Long)changeReportsNew.get(i)).longValue());
	    newReports.append(ConfigReportUtils.toReportStr(wJ));
	}
	
    
	changeReportsNew.clear();
	
	
	// finding destroyed workloads -  deleted
        Workload currentWorkloadD;
	for(int i = 0; i< oldWorkloads.length;i++){
	    long p = oldWorkloads[i].getID();
            currentWorkloadD = getWorkload(p);
	    if(null == currentWorkloadD){
		changeReportsNew.add(new Long(p));
            }
        }
        for(int i = 0; i < changeReportsNew.size(); i++){
            if ((i==0)){
                deletedReports.append(Utils.getMessageText(MessageKey.ADVREP_DELETED));
            }
	    // A deleted workload is described from the older snapshot, where it still exists.
	    Workload wK = configTransport.getWorkload(((Long)changeReportsNew.get(i)).longValue());
            deletedReports.append(ConfigReportUtils.toReportStr(wK));
	}

	changeReportsNew.clear();
	
	// finding edited workloads -  changed
	
        String editedReport="";
	for(int i = 0; i< currentWorkloads.length;i++){
	    long p = currentWorkloads[i].getID();
            Workload oldWorkloadD = configTransport.getWorkload(p);
            if(oldWorkloadD!=null){
		editedReport = ConfigReportUtils.toReportStrDiff(getWorkload(p) ,oldWorkloadD);
		if(!editedReport.equals("")){
		    editedWorkloads.add(editedReport);
		}
            }
        }
	for(int i = 0; i < editedWorkloads.size(); i++){
            if ((i==0)){
                editedReports.append(Utils.getMessageText(MessageKey.ADVREP_EDITED));
            }
	    editedReports.append((String)editedWorkloads.get(i));
	}
	
	if(newReports.length() > 0 || deletedReports.length() > 0 || editedReports.length() > 0){
		
	// The leading newline separates this section from the policy section written before it.
	report.append(Cmd.NL);
	report.append(Utils.getMessageText(MessageKey.ADVREP_WKLD_CHANGES));
	}
	report.append(newReports);
	report.append(deletedReports);
	report.append(editedReports);
	return report.toString();
    }
    
    /**
     * Finds SRD differences in two different configtransports. Finds newly invented, destroyed and 
     * edited srds.
     * @param configTransport
     * @return String message
     */
    public String getSRDDiff(ConfigTransport configTransport){
	StringBuffer report = new StringBuffer("");
	StringBuffer newReports = new StringBuffer("");
        StringBuffer deletedReports = new StringBuffer("");
        StringBuffer editedReports = new StringBuffer("");

	
	// Same three-pass scheme, but an SRD can also count as edited when the set of workloads placed
	// in it changed.
	ResourceDomainDescriptor[] oldSRDs = configTransport.getAllResourceDomains();
	ResourceDomainDescriptor[] currentSRDs = getAllResourceDomains();
        
        List changeReportsNew = new ArrayList();
        List editedSRDs = new ArrayList();

	// finding newly invented SRDs
        
        for(int i = 0; i< currentSRDs.length;i++){
	    long p = currentSRDs[i].getID();
            ResourceDomainDescriptor oldSRDd = configTransport.getResourceDomain(p);
            if(null == oldSRDd){
		changeReportsNew.add(new Long(p));
            }
        }
	for(int i = 0; i < changeReportsNew.size(); i++){
            if ((i==0)){
                newReports.append(Utils.getMessageText(MessageKey.ADVREP_NEW));
            }
	    ResourceDomainDescriptor wJ = getResourceDomain(((Long)changeReportsNew.get(i)).longValue());
	    // A new SRD is rendered by this snapshot's getSRDString, so its workloads are resolved
	    // here.
	    newReports.append(getSRDString(wJ));
	}
	
    
	changeReportsNew.clear();
	
	
	// finding destroyed SRDs -  deleted
        ResourceDomainDescriptor currentSRDD;
	for(int i = 0; i< oldSRDs.length;i++){
	    long p = oldSRDs[i].getID();
            currentSRDD = getResourceDomain(p);
	    if(null == currentSRDD){
		changeReportsNew.add(new Long(p));
            }
        }
        for(int i = 0; i < changeReportsNew.size(); i++){
            if ((i==0)){
                deletedReports.append(Utils.getMessageText(MessageKey.ADVREP_DELETED));
            }
	    ResourceDomainDescriptor wK = configTransport.getResourceDomain(((Long)changeReportsNew.get(i)).longValue());
            // A deleted SRD is rendered by the older snapshot's getSRDString, so its workloads
            // resolve against the data that held them.
            deletedReports.append(configTransport.getSRDString(wK));
	}

	changeReportsNew.clear();
	
	// finding edited srds -  changed. deployment of a workload can also signify a change in SRD.
	
        String editedReport="";
	for(int i = 0; i< currentSRDs.length;i++){
	    long p = currentSRDs[i].getID();
	    String sum="";
	    ResourceDomainDescriptor currentSRDObj = getResourceDomain(p);// current
            ResourceDomainDescriptor oldSRDdObj = configTransport.getResourceDomain(p);// old
            if(oldSRDdObj!=null){
		// Compares the SRD's own fields; the placement changes are computed separately on the next
		// step.
		editedReport = ConfigReportUtils.toReportStrDiff(getResourceDomain(p) ,oldSRDdObj);//compare with current here
                
                String deployedWkChanges = getDiffForWkldInSRD(p, configTransport);
                
                // When only placement changed, a line with the SRD's name is added first, so the
                // workload lines that follow are tied to an SRD.
                if(editedReport.equals("") && !deployedWkChanges.equals("")){
		    sum = Cmd.NL + "  SRD - "+ currentSRDObj.getName();
                }

		// The parts are joined in the order heading, field diff, placement diff. Empty parts
		// contribute nothing, and the whole is dropped when all three are empty.
		editedReport = sum + editedReport + deployedWkChanges;
		if(!editedReport.equals("")){
		    editedSRDs.add(editedReport);
		}
            }
        }
	for(int i = 0; i < editedSRDs.size(); i++){
            if ((i==0)){
                editedReports.append(Utils.getMessageText(MessageKey.ADVREP_EDITED));
            }
	    editedReports.append((String)editedSRDs.get(i));
	}
	
	if(newReports.length() > 0 || deletedReports.length() > 0 || editedReports.length() > 0){
		
	report.append(Cmd.NL);
	report.append(Utils.getMessageText(MessageKey.ADVREP_SRD_CHANGES));
	}
	report.append(newReports);
	report.append(deletedReports);
	report.append(editedReports);
	return report.toString();
    }
    
    
    /**
     * If the SRD under consideration is edited then the deployment of 
     * corresponding workloads should be considered. This method constructs 
     * a report string for deployment changes here, when compared to other
     * config transport..(specified as argument for context of difference).
     * @param SrdId the SRD id under consideration
     * @param configTransport the reference config tranport for the report
     * @return String report made for the deployment change
     */
     public String getDiffForWkldInSRD(long SrdId, ConfigTransport configTransport){
        // l1 comes from this snapshot and l2 from the argument, each holding only IDs its own
        // snapshot can resolve. Only the first policy of a workload is named or compared.
        StringBuffer sbuf = new StringBuffer();
         
        // consider the workloads deployed in this SRD
        List l1 = getAllWkldIDsForSRD(SrdId, this);

        // consider the workloads deployed in oher SRD
        List l2 = getAllWkldIDsForSRD(SrdId, configTransport);
        
        //find out workloads in the current that are not in the older config transport
        List wkAddList = new ArrayList();
        for(int i=0; i<l1.size(); i++ ){
            Long wkID = (Long) l1.get(i);
            // Workloads present in the current placement but absent from the old one are reported
            // as added.
            if(!l2.contains(wkID)){
                wkAddList.add(wkID);
            }
        }
        for(int i=0; i<wkAddList.size(); i++){
            // This lookup cannot return null, because getAllWkldIDsForSRD kept only IDs this
            // snapshot holds.
            Workload wk = this.getWorkload(((Long)wkAddList.get(i)).longValue());
            PolicyDescriptor pd[] = wk.getPolicyDescriptors();
            // A workload with no policies is not reported.
            if(pd.length != 0){
                sbuf.append(Cmd.NL).append("    Workload - "+wk.getName()+" (Added)");
                sbuf.append(Cmd.NL).append("      Policy          : "+pd[0].getName());
            }
        }
        
        
        //find out workloads in the old that are not in the current config transport
        List wkDelList = new ArrayList();
        for(int i=0; i<l2.size(); i++ ){
            Long wkID = (Long) l2.get(i);
            if(!l1.contains(wkID)){
                wkDelList.add(wkID);
            }
        }
        for(int i=0; i<wkDelList.size(); i++){
            // The ID came from l2, so it resolves in the older snapshot.
            Workload wk = configTransport.getWorkload(((Long) wkDelList.get(i)).longValue());
            PolicyDescriptor pd[] = wk.getPolicyDescriptors();
            if(pd.length != 0){
                sbuf.append(Cmd.NL).append("    Workload - "+wk.getName()+" (Deleted)");
                sbuf.append(Cmd.NL).append("      Policy          : "+pd[0].getName());
            }
        }
        
        
        //find out workloads in the current that are in the old also
        List wkCommList = new ArrayList();
        for(int i=0; i<l1.size(); i++ ){
            Long wkID = (Long) l1.get(i);
            if(l2.contains(wkID)){
                wkCommList.add(wkID);
            }
        }
        for(int i=0; i<wkCommList.size(); i++){
            // The ID is in both lists, so both lookups find a workload.
            PolicyDescriptor pdt[] = configTransport.getWorkload(((Long)wkCommList.get(i)).longValue()).getPolicyDescriptors();
            Workload wkc = this.getWorkload(((Long) wkCommList.get(i)).longValue());
            PolicyDescriptor pdc[] = wkc.getPolicyDescriptors();
            // -1 stands for "no policy". For example, a policy with ID 7 now and none before gives
            // 7 against -1, which is reported as " -> name". When both sides have no policy, both
            // stay -1 and nothing is reported.
            long policyDescID = -1;
            long oldPolicyID = -1;
            String policyNameC = "";
            String oldPolicyNameC = "";
            if(pdc.length>0){
                policyDescID = pdc[0].getID();
                policyNameC = pdc[0].getName();
            }
            if(pdt.length>0){
                oldPolicyID = pdt[0].getID();
                oldPolicyNameC = pdt[0].getName();
            }
            // Only the first policy's ID is compared, so changes limited to later policies or to
            // policy names produce no line.
            if(policyDescID != oldPolicyID){
                sbuf.append(Cmd.NL).append("    Workload - "+wkc.getName()+" (Modified)");
                sbuf.append(Cmd.NL).append("      Policy          : "+oldPolicyNameC+" -> "+policyNameC);
            }
        }
         
         return sbuf.toString();
     }
     

    public String getSRDString(ResourceDomainDescriptor srd){
		StringBuffer report = new StringBuffer();
        
        // The SRD's own report comes first; the placed workloads are appended after it.
        report.append(ConfigReportUtils.toReportStr(srd));
        
		ContainerDescriptor[] cds = srd.getContainerDescriptors();
		if(cds.length == 0){
		    return report.toString();
		}
		for(int i=0; i<cds.length; i++){
			// Workloads are resolved in this snapshot. A container whose workload is not held
			// here, or whose workload has no policy, adds no lines.
			Workload wk = getWorkload(cds[i].getWkldID());
                        if(wk != null){
                            PolicyDescriptor pd[] = wk.getPolicyDescriptors();
                            if(pd.length == 0){
                                continue;
                            }
                            report.append(Cmd.NL).append("    Workload - "+wk.getName());
                            report.append(Cmd.NL).append("      Policy          : "+pd[0].getName());
                            report.append(Cmd.NL).append("      Compartment Type: "+cds[i].getType());
                        }
		}
		return report.toString();
    }
    

    public String toString() {
	StringBuffer sbuf = new StringBuffer("");
	// The heading shows the snapshot timestamp, formatted by AdvRepFormats.
	sbuf.append(Utils.getMessageText(MessageKey.ADVREP_CFG_DATE, new Object[]{ AdvRepFormats.date2ymdhmszWWS(new Date(getDate()))}));

	PolicyDescriptor pds[] = getAllPolicies();
	// Each group heading is written only when the group has items, so an empty snapshot prints
	// only the date line.
	if(pds.length > 0){
	sbuf.append(Utils.getMessageText(MessageKey.ADVREP_POLICIES));
	}
	for(int i=0; i<pds.length; i++){
		sbuf.append(Cmd.NL).append(ConfigReportUtils.toReportStr(pds[i]));
	}
	
	Workload wklds[] = getAllWorkloads();
	if(wklds.length > 0){
		sbuf.append(Cmd.NL);
		sbuf.append(Utils.getMessageText(MessageKey.ADVREP_WKLDS));
	}
	for(int i=0; i<wklds.length; i++){
		sbuf.append(Cmd.NL).append(ConfigReportUtils.toReportStr(wklds[i]));
	}
	
	ResourceDomainDescriptor srds[] = getAllResourceDomains();
	if(srds.length > 0){
		sbuf.append(Cmd.NL);
		sbuf.append(Utils.getMessageText(MessageKey.ADVREP_SRDS));
	}
	for(int i=0; i<srds.length; i++){
		// SRDs are rendered with getSRDString, so their placed workloads are listed too.
		sbuf.append(Cmd.NL).append(getSRDString(srds[i]));
	}	
	return sbuf.toString();
    }
    
    public static ConfigTransport[] toArray(List configTransportL)
    {
	// Passing a correctly sized typed array makes toArray fill and return an array of the required
	// runtime type, so the cast succeeds.
	return (ConfigTransport[])configTransportL.toArray(new ConfigTransport[configTransportL.size()]);
    }

}
