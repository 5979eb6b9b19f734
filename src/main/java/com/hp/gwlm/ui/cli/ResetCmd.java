/*
 * Implements the reset command. The constructor parses repeated --host options into a list of host
 * names. execute() either prints help or asks each host's node manager to undeploy whatever
 * resource domain it reports. Agents older than NodeMgr.VERSION_02_05_00 are skipped with a
 * message, and a failure on one host is reported without stopping the others.
 */
package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NodeInfo;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;
import com.hp.gwlm.node.Version;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.LinkedList;

/**
 * Implementation of the command: "reset"
 */
class ResetCmd implements Cmd {
    private boolean flagHelp = false;
    /**
     * Host names from each --host option, kept in command-line order; duplicates are not removed.
     */
    private LinkedList targetHosts = new LinkedList();

    private static final String CMDNAME = "reset";
    private static final String SYNTAX = CMDNAME + " --host=<name> [...]";
    static final String USAGEMSG = Utils.getMessageText(
	    MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    private static final String HELPMSG = USAGEMSG + NL //intentional
	    + NL
	    + "  --host=<name>               " //intentional
	    + Utils.getMessageText(MessageKey.CLI_HELP_RESET_HOST, null);


    public ResetCmd(String[] args) throws GwlmException {
	boolean flagError = false;

	LongOpt[] longopts = new LongOpt[] {
	    new LongOpt("help",         LongOpt.NO_ARGUMENT,       null, 'h'),
	    new LongOpt("host",         LongOpt.REQUIRED_ARGUMENT, null,  1)
	};

	Getopt g = new Getopt(CMDNAME, args, "h", longopts);
	int c;

	while ( (c = g.getopt())!= -1 ) {
	    switch(c) {
	    case(1):
		String targetHost = g.getOptarg();

		// An empty host argument marks a usage error, but parsing continues, so a later -h still
		// prevents the exception.
		if (targetHost == null || targetHost.length() == 0) {
		    flagError = true;
		    break;
		}

		targetHosts.add(targetHost);
		break;

	    case('h'):
		flagHelp = true;
		break;

	    default:
		// getopt has printed an error message about invalid args
		flagError = true;
	    }

	}

	// Default specifies our state is unchanged (which may be "help")
	if ( (args.length - (g.getOptind() + 1)) != 0) {
	    // Exactly one argument must remain after the options; zero or several leftovers make this
	    // a usage error.
	    flagError = true;
	}

	// Help wins over errors: with -h the constructor returns normally even on bad input, and
	// execute() prints help instead.
	if (flagError && !flagHelp) {
	    System.err.println(USAGEMSG);
	    throw new GwlmException(MessageKey.CLI_USAGE,
				    new Object[] { SYNTAX });
	}
    }

    public String setup() {
	return null;
    }

    public void execute() {
	if (flagHelp) {
	    System.out.println(HELPMSG);
	    return;
	}

	String[] targets = (String[]) targetHosts.toArray(
	                       new String[targetHosts.size()]);
	resetAgents(targets);
    }

    /* ================== */

    private void resetAgents(String[] targetHosts) {
	int errCount = 0;

	NodeInfo[] nodeInfos = new NodeInfo[targetHosts.length];
	try {
	    NodeMgrs nm = new NodeMgrs(targetHosts);
	    NodeMgr[] nodeMgrs = nm.getNodeMgrs();

	    final Version versionOk = NodeMgr.VERSION_02_05_00;

	    for (int ii = 0; ii < nodeMgrs.length; ii++) {
	        // A compareTo result above zero means this agent's version sorts below versionOk, so
	        // the host is reported and skipped.
	        if (versionOk.compareTo(nm.getVersion(nodeMgrs[ii])) > 0) {
	            // ignore pre 2.5 agents
		    System.err.println(Utils.getMessageText(
		      MessageKey.CLI_RESET_VER, 
		      new Object[] { nm.getHostname(nodeMgrs[ii]),
		                     nm.getVersion(nodeMgrs[ii]).toString(),
		                     versionOk.toString() } ));
		    continue;
		}

		//catch exceptions here so we can get the remaining hosts done
		try {
		    nodeInfos[ii] = nodeMgrs[ii].getNodeInfo();
		    ResourceDomainDescriptor rdd = nodeInfos[ii].getRdd();
		    // A null descriptor means nothing is deployed on that host, so it is skipped silently;
		    // otherwise a non-forced undeploy is requested.
		    if (rdd == null) {
			// no container is deployed, nothing to do
			continue;
		    } else {
			nodeMgrs[ii].unDeploy(rdd, false /* not forced */);
		    }

		} catch (Exception e2) {
		    // Any per-host failure is printed with that host's name, and the loop moves on to the
		    // next agent.
		    System.err.println(Utils.getMessageText(
		      MessageKey.CLI_RESET_ERR2, 
		      new Object[] { nm.getHostname(nodeMgrs[ii]),
					   UiUtils.getMessage(e2) } ));
		}
	    }

	} catch (Exception e) {
	    // Failures outside the per-host try, such as building NodeMgrs, are reported through
	    // CliUtils.errExit with CLI_RESET_ERR1.
	    CliUtils.errExit(MessageKey.CLI_RESET_ERR1,
			     new Object[] {UiUtils.getMessage(e)} );
	}
    }

}
