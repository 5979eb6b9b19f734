/*
 * Prints live tables of resource data for every deployed SRD, one SRD, or one workload. The
 * constructor parses the options, setup resolves the named SRD or workload from the repository,
 * and execute registers a Collector with the management server. execute then blocks on this
 * object's monitor. The server calls Collector.update from another thread; that call goes to the
 * synchronized print, which counts the tables printed in updates and wakes execute. Once count
 * tables are out, execute deregisters the Collector.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.cms.DataCollection;
import com.hp.gwlm.cms.MonitoringMgr;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.security.GwlmUnicastRemoteObject;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implementation of the command: "monitor". Registers with the management server's
 * MonitoringMgr and prints a table of every update the agents send: all deployed SRDs, one SRD
 * or one workload, a number of times.
 */
class MonitorCmd implements Cmd {

    private String srdName;
    private String wkldName;
    private int count = 1;
    private boolean helpFlag = false;

    private ResourceDomainDescriptor srd;
    private Workload wkld;
    /**
     * Used only when no SRD was named. It maps each SRD name to the latest descriptor received, so
     * each table shows every SRD seen so far, sorted by name.
     */
    private final TreeMap latest = new TreeMap();
    /**
     * Maps Long workload IDs to names. It is filled only in --srd mode.
     */
    private final HashMap wkldNames = new HashMap();
    /**
     * The number of tables printed. It is read and written only while holding this object's lock.
     */
    private int updates = 0;

    private static final String CMDNAME = "monitor";
    private static final String SYNTAX =
	CMDNAME + " [--srd=<name> | --workload=<name>] [--count=<n>]";
    static final String USAGEMSG =
	Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    private static final String HELPMSG = USAGEMSG + NL //intentional
	+ NL
	+ "  --srd=<name>                  " //intentional
	+ Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_SRD_NAME, null)
	+ NL
	+ "  --workload=<name>             "
	+ Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_WKLD_NAME, null)
	+ NL
	+ "  --count=<n>                   "
	+ Utils.getMessageText(MessageKey.CLI_HELP_MONITOR_COUNT, null);

    public MonitorCmd(String[] args) throws GwlmException {

	// The flag is null, so getopt returns the last value for each option: 1 to 3 for the value
	// options, and 'h' for --help, the same as for -h.
	LongOpt[] longopts = new LongOpt[] {
	    new LongOpt("help",         LongOpt.NO_ARGUMENT,       null,'h'),
	    new LongOpt("srd",          LongOpt.REQUIRED_ARGUMENT, null,  1),
	    new LongOpt("workload",     LongOpt.REQUIRED_ARGUMENT, null,  2),
	    new LongOpt("count",        LongOpt.REQUIRED_ARGUMENT, null,  3)
	};

	Getopt g = new Getopt(CMDNAME, args, "h", longopts);
	int c;
	boolean error = false;
	while ((c = g.getopt()) != -1) {
	    switch(c) {
	    case(1):
		srdName = g.getOptarg();
		break;
	    case(2):
		wkldName = g.getOptarg();
		break;
	    case(3):
		try {
		    // A count that is not a number becomes 0, so the check below rejects it the same way
		    // as --count=0. For example, "abc" is rejected, while "3" gives three tables.
		    count = Integer.parseInt(g.getOptarg());
		} catch (NumberFormatException e) {
		    count = 0;
		}
		error |= count < 1;
		break;
	    case('h'):
		helpFlag = true;
		break;
	    default:
		error = true;
		break;
	    }
	}
	// --srd and --workload cannot be combined. args still holds the command name, which counts as
	// one operand, hence the +1. So "monitor --count=2" passes, and "monitor extra" fails.
	if ((srdName != null && wkldName != null)
	    || (args.length - (g.getOptind() + 1)) != 0) {
	    error = true;
	}
	// --help suppresses every usage error. execute then prints the help text instead of
	// monitoring.
	if (error && !helpFlag) {
	    System.err.println(USAGEMSG);
	    throw new GwlmException(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
	}
    }

    public String setup() {
	try {
	    if (wkldName != null) {
		wkld = ConfigMediator.getWkld(wkldName);
		if (wkld == null)
		    return Utils.getMessageText(MessageKey.MONITOR_NO_WKLD_NAME,
						new Object[] { wkldName });
		ResourceDomainDescriptor[] rdds = ConfigMediator.getRDDs(wkld);
		// Only the workload's first SRD is monitored, and that SRD must be deployed.
		srd = (rdds == null || rdds.length == 0) ? null : rdds[0];
		if (srd == null || !srd.isDeployed())
		    return Utils.getMessageText(MessageKey.MONITOR_NO_WKLD_CON,
						new Object[] { wkldName });
	    } else if (srdName != null) {
		srd = ConfigMediator.getRDD(srdName);
		if (srd == null)
		    return Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND,
						new Object[] { srdName });
		if (!srd.isDeployed())
		    return Utils.getMessageText(MessageKey.CLI_SRD_NOT_DEPLOYED,
						new Object[] { srdName });
		// the names of the SRD's workloads, read once for every update
		Workload[] wklds = ConfigMediator.listWklds();
		for (int i = 0; i < wklds.length; i++)
		    wkldNames.put(new Long(wklds[i].getID()), wklds[i].getName());
	    } else {
		// Monitoring everything requires at least one deployed SRD.
		ResourceDomainDescriptor[] rdds = ConfigMediator.listRDDs();
		boolean deployed = false;
		for (int i = 0; i < rdds.length; i++)
		    deployed |= rdds[i].isDeployed();
		if (!deployed)
		    return Utils.getMessageText(MessageKey.CLI_NONE_DEPLOYED, null);
	    }
	} catch (Exception e) {
	    // Any repository failure becomes the error text, and the dispatcher then exits through
	    // errExit.
	    return UiUtils.getMessage(e);
	}
	return null;
    }

    public void execute() {
	if (helpFlag) {
	    System.out.println(HELPMSG);
	    return;
	}
	try {
	    MonitoringMgr mgr = (MonitoringMgr) Security.lookup(
		"localhost", "GWLMMonitoringMgr", new CmsPort());
	    Collector collector = new Collector();
	    // Registration happens while holding the lock. An update that arrives before wait()
	    // therefore blocks in print until wait releases the lock, so none is lost. The loop
	    // re-checks updates after every wakeup.
	    synchronized (this) {
		if (srd == null)
		    mgr.startMonitoring(collector);
		else
		    mgr.startMonitoring(srd, collector);
		while (updates < count)
		    wait();
	    }
	    mgr.stopMonitoring(collector);
	} catch (Exception e) {
	    CliUtils.errExit(MessageKey.CLI_SETUP_MSG,
			     new Object[] { UiUtils.getMessage(e) });
	}
    }

    /** Prints the table of one update. */
    private synchronized void print(ResourceDomainDescriptor rdd) {
	// Updates that arrive after count is reached but before stopMonitoring are dropped.
	if (updates >= count)
	    return;
	ResourceTable table = new ResourceTable();
	table.setSubCPU(true);
	if (srd == null) {
	    latest.put(rdd.getName(), rdd);
	    ResourceDomainDescriptor[] rdds = (ResourceDomainDescriptor[])
		latest.values().toArray(new ResourceDomainDescriptor[latest.size()]);
	    table.header(rdds);
	    for (int i = 0; i < rdds.length; i++)
		table.item(rdds[i], rdds[i].getName());
	    table.footer(rdds);
	} else {
	    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
	    if (wkld == null)
		table.header(rdd);
	    else
		table.header(wkld);
	    for (int i = 0; i < cds.length; i++) {
		// In SRD mode, every container gets a row named after its workload. In workload mode, only
		// that workload's containers are listed, each labelled with the SRD name.
		if (wkld == null)
		    table.item(cds[i], wkldName(cds[i]), "", false);
		else if (cds[i].getWkldID() == wkld.getID())
		    table.item(cds[i], rdd.getName());
	    }
	    if (wkld == null)
		table.footer(rdd);
	    else
		table.footer(wkld);
	}
	System.out.println();
	// The increment must come before notifyAll, so that the waiting loop in execute sees the new
	// total.
	updates++;
	notifyAll();
    }

    private String wkldName(ContainerDescriptor cd) {
	// If an ID is not in the map, the container's own name is shown instead.
	String name = (String) wkldNames.get(new Long(cd.getWkldID()));
	return (name == null) ? cd.getName() : name;
    }

    /** The callback the management server calls with every update. */
    private class Collector extends GwlmUnicastRemoteObject implements DataCollection {

	Collector() throws RemoteException {
	    super(0);
	}

	/**
	 * Only the first descriptor of each update is printed.
	 */
	public void update(ResourceDomainDescriptor[] rdds) {
	    if (rdds != null && rdds.length > 0)
		print(rdds[0]);
	}

	/**
	 * Shutdown notices are ignored, so execute keeps waiting until count tables have been printed.
	 */
	public void shutdown(ResourceDomainDescriptor rdd) {
	}
    }
}
