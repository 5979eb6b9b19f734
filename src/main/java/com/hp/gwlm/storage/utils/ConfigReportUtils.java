package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.advrep.Cmd;

/**
 * User friendly workload printer.
 */

abstract class ConfigReportUtils {

	
	static String getTypeStr(Workload wkld) {

		String returnStr= "";
		// Checks run in this order, so a workload that is both whole OS and a VM guest is reported
		// as "Whole OS". Anything matching none of the three is treated as gWLM-created.
		if (wkld.isWholeOS())
			returnStr="Whole OS";
		else if (wkld.isVMGuest())
			returnStr="VM Guest";
		else if (wkld.isOther())
			returnStr="Other";
		else
			returnStr="gWLM-created workload";

		return returnStr;
	}

	static String getUserStr(Workload wkld) {
		
		String[] users = wkld.getUsers();
		StringBuffer us = new StringBuffer ("");

		// first user
		if (users.length>0) {
			// The first user is written with no leading separator; every later one gets a comma,
			// so there is no trailing comma.
			us.append(users[0]);
		}

		// offset of start position of last line (for word wrap of ids)
		int lastlineoffset = 0;

		// loop through all users
		for (int i=1; i<users.length; i++) {

			// if length of current line still doesn't get up to word wrap breakpoint, 
			// add in comma and space
			if (us.length()-lastlineoffset<=70) {
				us.append(", ");
			}
			// end current line after 70 chars
			else {
				us.append("," + Cmd.NL + "         ");
				// The offset is taken after the indent, so the indent counts toward the next
				// line's length.
				lastlineoffset=us.length();
			}

			// append current id to StringBuffer
			us.append(users[i]);
		}
		return us.toString();
	}

	static String getApplicationStr( Workload wkld) {

		Application[] apps = wkld.getApplications();
		
		StringBuffer as = new StringBuffer ("");

		if (apps.length>0) {
			as.append(ConfigReportUtils.toReportStr(apps[0]));
		}
		for (int i=1; i<apps.length; i++) {
			// Each application after the first starts a new line with a 6-space indent. That
			// matches the indent toReportStr(Workload) writes before the first one.
			as.append(Cmd.NL + "      " + ConfigReportUtils.toReportStr(apps[i]));
		}

		return as.toString();
	}


	// string representation
	static String toReportStr (Application a) {
		// application name and all aliase(s) formatted with word wrapping
		StringBuffer appstr = new StringBuffer(a.getPath());
		
		String[] altnames = a.getAltNames();

		// offset of start position of last line (for word wrap of aliases)
		int lastlineoffset = 0;

		for (int k=0; k<altnames.length; k++) {

			// if length of current line still doesn't get up to word wrap breakpoint, add in space   
			if (appstr.length()-lastlineoffset<=70) {
				appstr.append(" ");
			}
			// end current line after 70 chars
			else {			
				appstr.append(Cmd.NL + "        ");
				lastlineoffset=appstr.length();
			}

			// append current alias to StringBuffer
			appstr.append(altnames[k]);
		}

		return appstr.toString();
	}

	// string representation of a Workload
	static String toReportStr(Workload w) {
		
		StringBuffer printstring = new StringBuffer("");
		StringBuffer wkldstring = new StringBuffer("");

		// break apart workload object

		String[] users = w.getUsers();
		Application[] apps = w.getApplications();
		String appstr="";
		String hoststr = w.getHostname();
		String typestr = "    Type : "+getTypeStr(w);
		
		
		// The Users line appears only when there are users. Host is dropped when the hostname is
		// empty, and the Type line always appears because typestr already carries its label.
		if (users.length>0) {
			wkldstring.append("    Users: " + ConfigReportUtils.getUserStr(w));
		}

		// construct formated string

		printstring.append(Cmd
				.NL + "  Workload - " + w.getName());
		
		if (!hoststr.equals("")) {
			printstring
			.append(Cmd.NL + "    Host : " + hoststr);
		}
		
		if (!typestr.equals("")) {
			printstring
			.append(Cmd.NL + typestr);
		}

		if (wkldstring.length() > 0) {
			printstring
					.append(Cmd.NL + wkldstring.toString());
		}
		if (apps.length>0) {
			printstring.append(Cmd
					.NL
					+ "    Applications:" + Cmd.NL + "      ");
			appstr=ConfigReportUtils.getApplicationStr(w);
			printstring.append(appstr);
		}
		return printstring.toString();
	}

	// string representation of a PolicyDescriptor
	static String toReportStr(PolicyDescriptor p) {

		// build string
		StringBuffer printstring = new StringBuffer("");
		printstring.append(Cmd.NL + "  Policy - " + p.getName());
		printstring.append(Cmd.NL + "    Type: " + p.getType()
				+ ", Priority: " + p.getPriority().intValue());
		// Only the "CPU" entry of each policy resource is shown; any other resource entries are
		// left out of the report.
		printstring.append(Cmd.NL + "    CPU [ Min: " + p.getMin().get("CPU")
				+ ", Own: " + p.getOwned().get("CPU") + ", Max: "
				+ p.getMax().get("CPU") + "," + Cmd.NL + "          Weight: "
				+ p.getWeight().get("CPU") + ", Target: "
				+ p.getTarget().get("CPU") + ", Convergence Rate: "
				+ p.getConvRate().get("CPU") + " ]");
		return printstring.toString();
	}

	static String toReportStr (ResourceDomainDescriptor rd) {

		StringBuffer printstring = new StringBuffer("");

		// resource domain descriptor
		printstring.append(Cmd.NL + "  SRD - " + rd.getName());
		printstring.append(Cmd.NL + "    Mode    : " + rd.getMode());
		printstring.append(Cmd.NL + "    Status  : " + rd.getStatus());
		printstring.append(Cmd.NL + "    Interval: "
				+ rd.getInterval() / 1000L + " seconds");
		// TiCAP is listed only when its mode is not "none".
		if (!rd.getTicapMode().equals("none")) {
			printstring
					.append(Cmd.NL + "    TiCAP   : " + rd.getTicapMode());
		}
		return printstring.toString();
	}

	//***********************************************************************************
	//*                              DIFF FUNCTIONS
	//***********************************************************************************

	static String toReportStrDiff(Workload w1, Workload w2) {

		StringBuffer printstring = new StringBuffer("");
		StringBuffer wkldstring = new StringBuffer("");
		String returnstr="";

		// construct formated string
				
		// workload name diff
		if (w1.getName().equals(w2.getName())==false) {
			wkldstring
			.append(Cmd.NL + "    Name : " + w2.getName() + " -> " + w1.getName());
		}
				
		// workload hostname diff
		if (w1.getHostname().equals(w2.getHostname())==false) {
			wkldstring
			.append(Cmd.NL + "    Host : " + w2.getHostname() + " -> " + w1.getHostname());
		}

		// workload type diff
		if ((getTypeStr(w1).equals(getTypeStr(w2)))==false) {
			wkldstring
			.append(Cmd.NL + "    Type : " + getTypeStr(w2) + " -> " + ConfigReportUtils.getTypeStr(w1));
		}
		
		// workload users diff
		if ((getUserStr(w1).equals(getUserStr(w2)))==false) {
			wkldstring
					.append(Cmd.NL + "    Users: [" + getUserStr(w2)
							+ "] -> [" + getUserStr(w1) + "]");
		}

		// Applications are compared by their formatted text, including wrap points, so the same
		// list formatted differently would still be reported as changed.
		if ((getApplicationStr(w1).equals(getApplicationStr(w2)))==false) {
			wkldstring
					.append(Cmd.NL + "    Applications:" + Cmd.NL + "      ["
							+ getApplicationStr(w2) + "]" + Cmd.NL + "      ->" + Cmd.NL + "      ["
							+ getApplicationStr(w1) +"]");
		}		
		
		if (wkldstring.length()>0) {
			printstring.append(Cmd.NL + "  Workload - " + w1.getName()
					+ wkldstring.toString());
			returnstr=printstring.toString();
		}
		
		return returnstr;
	}
	
	static String toReportStrDiff(PolicyDescriptor p1, PolicyDescriptor p2) {
		StringBuffer printstring = new StringBuffer("");
		String returnstr="";

		// construct formated string

		// policy name diff
		if (p1.getName().equals(p2.getName())==false) {
			printstring
					.append(Cmd.NL + "    Name: " + p2.getName() + " -> " + p1.getName());
		}

		// policy type diff
		if (p1.getType().equals(p2.getType())==false) {
			printstring
					.append(Cmd.NL + "    Type: " + p2.getType() + " -> " + p1.getType());
		}

		// policy prioity diff
		if (p1.getPriority().intValue()!=p2.getPriority().intValue()) {
			printstring.append(Cmd.NL + "    Priority: " + p2.getPriority().intValue() + " -> "
							+ p1.getPriority().intValue());
		}

		// policy min diff
		if (p1.getMin().get("CPU")!=p2.getMin().get("CPU")) {
			printstring.append(Cmd.NL + "    CPU Min: " + p2.getMin().get("CPU") + " -> "
							+ p1.getMin().get("CPU") );
		}

		// policy owned diff
		if (p1.getOwned().get("CPU")!=p2.getOwned().get("CPU")) {
			printstring.append(Cmd.NL + "    CPU Owned: " + p2.getOwned().get("CPU") + " -> "
							+ p1.getOwned().get("CPU") );
		}

		// policy max diff
		if (p1.getMax().get("CPU")!=p2.getMax().get("CPU")) {
			printstring
					.append(Cmd.NL + "    CPU Max: " + p2.getMax().get("CPU") + " -> "
							+ p1.getMax().get("CPU") );
		}

		// policy weight diff
		if (p1.getWeight().get("CPU")!=p2.getWeight().get("CPU")) {
			printstring.append(Cmd.NL + "    CPU Weight: " + p2.getWeight().get("CPU") + " -> "
							+ p1.getWeight().get("CPU") );
		}

		// policy target diff
		if (p1.getTarget().get("CPU")!=p2.getTarget().get("CPU")) {
			printstring.append(Cmd.NL + "    CPU Target: " + p2.getTarget().get("CPU") + " -> "
							+ p1.getTarget().get("CPU") );
		}

		// policy convergence rate diff
		if (p1.getConvRate().get("CPU")!=p2.getConvRate().get("CPU")) {
			printstring.append(Cmd.NL + "    CPU Convergence Rate: " + p2.getConvRate().get("CPU") + " -> "
							+ p1.getConvRate().get("CPU") );
		}
		
		if (printstring.length()>0) {
			// The header uses the new name, p1; a rename also appears in the Name line above it.
			returnstr = Cmd.NL + "  Policy - " + p1.getName() + printstring.toString();
		}
		
		return returnstr;
	}

	static String toReportStrDiff (ResourceDomainDescriptor rd1, ResourceDomainDescriptor rd2) {
		
		StringBuffer printstring = new StringBuffer("");
		String returnstr="";
		
		// resource domain descriptor

		// resource domain name diff
		if (rd1.getName().equals(rd2.getName())==false) {
			printstring
					.append(Cmd.NL + "    Name    : " + rd2.getName() + " -> "
							+ rd1.getName());
		}
		
		// resource domain mode diff
		if (rd1.getMode().equals(rd2.getMode())==false) {
			printstring
					.append(Cmd.NL + "    Mode    : " + rd2.getMode() + " -> "
							+ rd1.getMode());
		}

		// resource domain status diff
		if (rd1.getStatus().equals(rd2.getStatus())==false) {
			printstring
					.append(Cmd.NL + "    Status  : " + rd2.getStatus() + " -> "
							+ rd1.getStatus());
		}
		
		// resource domain interval diff
		if (rd1.getInterval()!=rd2.getInterval()) {
			printstring.append(Cmd.NL + "    Interval: "
							+ rd2.getInterval() / 1000L + " seconds" + " -> "
							+ rd1.getInterval() / 1000L + " seconds");
		}
		
		// resource domain ticap diff
		if (rd1.getTicapMode().equals(rd2.getTicapMode())==false) {
			printstring
				.append(Cmd.NL + "    TiCAP   : " + rd2.getTicapMode() + " -> "
							+ rd1.getTicapMode());
		}

		if (printstring.length()>0) {
			returnstr = Cmd.NL + "  SRD - " + rd1.getName() + printstring.toString();
		}
		
		return returnstr;
	}
}
