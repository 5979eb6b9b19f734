package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Utils;

class ResourceTable  {

    // Use the subCPU version of formatting routines
    private boolean subCPU = false;
    // Flag indicating to include the container type column
    private boolean showType = false;
    
    private BasicResource sumEnt =      new BasicResource(0.0, 0.0);
    private BasicResource sumSize =     new BasicResource(0.0, 0.0);
    private BasicResource weightedUtilSum = new BasicResource(0.0, 0.0);
    private int itemCount = 0;

    // Column widths
    private static final int CONT_WIDTH  = 26;

    private static final int TYPE_WIDTH  = 8;

    // Note: As units change, it's possible these must enlarge too
    private static final int ENT_WIDTH   = 10;
    private static final int SIZE_WIDTH  = 12;
    private static final int UTIL_WIDTH  = 11;

    private final String rule = "________________________________________";
    private String[] rules;

    private void row(String[] s) {
	// Row arity must match showType: four cells without the type column, five with it; header()
	// sets rules to match.
	assert s.length == 4 || (s.length == 5 && showType);

	// Note: The column widths here match the header, rules & data
	//       column widths.  So, if the header mods them, make sure
	//       to do the same in the row() and data() routines

	StringBuffer sb = new StringBuffer();
	// Every cell is cut or padded to its fixed width with two spaces between columns, so header,
	// rule and data lines align.
	sb.append(TblUtil.pad(s[0], CONT_WIDTH));
	sb.append("  ");
	if (showType) {
	    sb.append(TblUtil.justify(s[1], TYPE_WIDTH));
	    sb.append("  ");
	    sb.append(TblUtil.justify(s[2], ENT_WIDTH));
	    sb.append("  ");
	    sb.append(TblUtil.justify(s[3], SIZE_WIDTH));
	    sb.append("  ");
	    sb.append(TblUtil.justify(s[4], UTIL_WIDTH));
	} else {
	    sb.append(TblUtil.justify(s[1], ENT_WIDTH));
	    sb.append("  ");
	    sb.append(TblUtil.justify(s[2], SIZE_WIDTH));
	    sb.append("  ");
	    sb.append(TblUtil.justify(s[3], UTIL_WIDTH));
	}

	System.out.println(sb);
    }


    private void header(String firstCol) {
	String[] topBar;

	if (showType) {
	    topBar = new String[]  { firstCol,
			      Utils.getMessageText(MessageKey.CLI_TBL_TYPE, null),
			      Utils.getMessageText(MessageKey.CLI_TBL_ALLOCATION, null),
			      Utils.getMessageText(MessageKey.CLI_TBL_SIZE, null),
			      Utils.getMessageText(MessageKey.CLI_TBL_UTILIZATION, null) };

	    // Full rule per column; row() truncates it to the column width
	    rules = new String[5];
	    for (int ii = 0; ii < rules.length; ii++) {
		// The rule is longer than any column, so justify() truncates it to each width.
		rules[ii] = rule;
	    }

	} else {
	    topBar = new String[]  { firstCol,
			      Utils.getMessageText(MessageKey.CLI_TBL_ALLOCATION, null),
			      Utils.getMessageText(MessageKey.CLI_TBL_SIZE, null),
			      Utils.getMessageText(MessageKey.CLI_TBL_UTILIZATION, null) };

	    // Full rule per column; row() truncates it to the column width
	    rules = new String[4];
	    for (int ii = 0; ii < rules.length; ii++) {
		rules[ii] = rule;
	    }
	}
	
	System.out.println();
	row(topBar);
	row(rules);
    }

    /* ==========   PRE OUTPUT  ========== */

    // pre --table output
    void header(ResourceDomainDescriptor[] rddList) {
	System.out.println(Utils.getMessageText(MessageKey.CLI_TBL_NUM_SRD, new Object[] { new Integer(rddList.length) }));
	showType = false;
	// showType is set before header(String) so the rule array and header get the right column
	// count for later rows.
	header("Shared Resource Domain");
    }

    // pre --table --srd output
    void header(ResourceDomainDescriptor rdd) {
	System.out.println("Shared Resource Domain: " + rdd.getName());
	showType = true;
	header("Workload");
    }

    // pre workload output
    void header(Workload w) {
	System.out.println("Workload: " + w.getName());
	showType = false;
	header("Shared Resource Domain");
    }

    /* =========== POST OUTPUT  ========== */

    // basic data accessor
    private void data(String firstCol, BasicResource ent, BasicResource size, 
		      BasicResource util) {
	
	String[] s = new String[4];

	// subCPU switches CPU amounts from whole numbers to two decimals, e.g. 1.25 prints as "1 CPU"
	// or "1.25 CPU".
	String cpuFormat = subCPU ? "0.00 CPU" : "0 CPU";

	s[0] = firstCol;
	s[1] = TblUtil.formatDecimal(cpuFormat, ent.get("CPU"));
	s[2] = TblUtil.formatDecimal(cpuFormat, size.get("CPU"));
	s[3] = TblUtil.formatDecimal("0.0 %", util.get("CPU"));

	row(s);
    }

    // data accessor --type param
    private void data(String firstCol, String type, 
		      BasicResource ent, BasicResource size,
		      BasicResource util, 
		      String prefix, boolean indented) {
	
	String[] s = new String[5];

	String cpuFormat = subCPU ? "0.00 CPU" : "0 CPU";

	// Indented rows are shown in parentheses with "--" for allocation and are left out of the
	// totals in tallypost.
	if (indented) {
	    s[0] = prefix + "(" + firstCol + ")";
	    s[1] = type;
	    s[2] = "--";
	    s[3] = "(" + TblUtil.formatDecimal(cpuFormat, size.get("CPU")) + ")";
	    s[4] = "(" + TblUtil.formatDecimal("0.0 %", util.get("CPU")) + ")";
	} else {
	    s[0] = prefix + firstCol;
	    s[1] = type;
	    s[2] = TblUtil.formatDecimal(cpuFormat, ent.get("CPU"));
	    s[3] = TblUtil.formatDecimal(cpuFormat, size.get("CPU"));
	    s[4] = TblUtil.formatDecimal("0.0 %", util.get("CPU"));
	}

	row(s);
    }

    // for item(RDD,STRING) and item(CD,STRING)
    private void tallypost(String firstCol, 
			   BasicResource ent, BasicResource size, 
			   BasicResource util) {
	sumEnt =      sumEnt.sum(ent);
	sumSize =     sumSize.sum(size);
	// Utilization is summed weighted by size so the footer can form a size-weighted mean, e.g. 50%
	// on 2 CPU and 100% on 2 CPU gives 300/4 = 75%.
	weightedUtilSum = weightedUtilSum.sum(util.multiply(size));
	data(firstCol, ent, size, util);
	// itemCount counts every posted row, including indented ones, and decides whether a totals
	// line is printed.
	itemCount++;
    }

    // for item(CD,STRING,STRING,BOOLEAN)
    private void tallypost(String firstCol, String type,
			   BasicResource ent, BasicResource size, 
			   BasicResource util, 
			   String prefix, boolean indented) {
	// Only top-level rows feed the sums; indented rows would count the same resources twice.
	if (!indented) {
	  sumEnt  = sumEnt.sum(ent);
	  sumSize = sumSize.sum(size);
	  weightedUtilSum = weightedUtilSum.sum(util.multiply(size));
	}
	data(firstCol, type, ent, size, util, prefix, indented);
	itemCount++;
    }

    void item(ResourceDomainDescriptor rdd, String combinedWlName) {
	tallypost(combinedWlName, rdd.getEntitlement(), rdd.getSize(), 
		  rdd.getUtilization());
    }

    void item(ContainerDescriptor cd, String wlName) {
	tallypost(wlName, cd.getEntitlement(), cd.getSize(), cd.getUtilization());
    }

    void item(ContainerDescriptor cd, String wlName, String prefix, boolean indented) {
	tallypost(wlName, cd.getType(), cd.getEntitlement(), cd.getSize(), 
		  cd.getUtilization(), prefix, indented);
    }

    // post --table
    void footer(ResourceDomainDescriptor[] rddList) {
	// A totals line is only useful with more than one row, so a single item prints none.
	if (itemCount > 1) {
	    // Reprint the rule line
	    row(rules);

	    // Totals utilization here comes from the domain list rather than the tallied weighted sum.
	    data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), sumEnt, sumSize,
		 // handled right in method, not tallied
		 ResourceDomainDescriptor.getUtilization(rddList)); 
	}
    }

    // post --table --srd
    void footer(ResourceDomainDescriptor rdd) {
	if (itemCount > 1) {

	    // Note: Pass the rdd utilization, not the sum calculated
	    //       from the containers

	    // Reprint the rule line
	    row(rules);

	    data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), 
				      "", sumEnt, sumSize, 
				      rdd.getUtilization(),
				      "", false);
	}
    }

    // post workload
    void footer(Workload w) {
	if (itemCount > 1) {
	  // Reprint the rule line
	  row(rules);

	  data(Utils.getMessageText(MessageKey.CLI_TBL_TOTALS, null), sumEnt, sumSize,
	  	   // Note: Calculated from containers, not the wl object
		   weightedUtilSum.divideBy(sumSize));
	}
    }

    /* ================== */

    void setSubCPU(boolean b) {
	subCPU = b;
    }
}
