package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.util.Iterator;
import java.util.Vector;

class UndeployCmd  implements Cmd {

    // The boolean flags
    private boolean forceFlag = false; // force-optional
    private boolean srdFlag = false; // srd-required
    private Vector srdVec = new Vector(); // vector of SRD names
    private boolean helpFlag = false;

    private static final String CMDNAME = "undeploy";
    private static final String SYNTAX = 
	CMDNAME + " " + "--srd=<name> [...] [--force]";
    static final String USAGEMSG = 
	Utils.getMessageText(MessageKey.CLI_USAGE, new Object[] { SYNTAX });
    private static final String HELPMSG = USAGEMSG + NL //intentional
	+ NL
	+ "  --srd=<name>                  " //intentional
	+ Utils.getMessageText(MessageKey.CLI_HELP_UNDEPLOY_SRD, null)
	+ NL
	+ "  --force                       "
	+ Utils.getMessageText(MessageKey.CLI_HELP_UNDEPLOY_FORCE, null);


    public UndeployCmd(String[] args) throws GwlmException {

	LongOpt[] longopts = new LongOpt[] {
	    new LongOpt("force",        LongOpt.NO_ARGUMENT,       null,  2),
	    new LongOpt("help",         LongOpt.NO_ARGUMENT,       null,'h'),
	    new LongOpt("srd",          LongOpt.REQUIRED_ARGUMENT, null,  1)
	};

	Getopt g = new Getopt(CMDNAME, args, "h", longopts);

	int c;
	String arg;
	boolean error = false;
	while ((c = g.getopt()) != -1) {

	    switch(c) {

	    case(1):
		// SRD name argument is required
		srdFlag = true;

		arg = g.getOptarg();
		// add the entry if there is one
		if (arg != null) {
		  srdVec.add(arg);
		}
		break;

	    case(2):
		forceFlag = true;
		break;

	    case('h'):
		helpFlag = true;
	        break;

	    default:
		error = true;
	        break;
	    }
	}

	// it's required
	if (!srdFlag) {
	    error = true;
	}

	// Default specifies our state is unchanged (which may be "help")
	assert(args[g.getOptind()].equals(CMDNAME));
	if ( (args.length - (g.getOptind() + 1)) != 0) {
	    error = true;
	}

	// Stop processing after command line parsing
	if (error && !helpFlag) {
	    System.err.println(USAGEMSG);
	    throw new GwlmException(MessageKey.CLI_USAGE, 
				    new Object[] { SYNTAX });
	}

    }

    public String setup() {
	return null;
    }

    public void execute() {
	// print help and exit
	if (helpFlag) {
	    System.out.println(HELPMSG);
	    return;
	}

	boolean errFlag = false;
	String srdName;

	// lock the config
	long token = CliUtils.lockConfig("CLI undeploy"); 

	// For each undeploy
	Iterator iter = srdVec.iterator();
        while(iter.hasNext()) {
	    srdName = (String) iter.next();

	    // Check to see if we have an srd with the requested name
	    ResourceDomainDescriptor rdd = CliUtils.getRDD(srdName);
	    // Each SRD is checked and undeployed independently, so one missing or failing name does
	    // not stop the rest.
	    if (null == rdd) {
	    	errFlag = true;
	        System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] { srdName }));
	    } else if (!rdd.isDeployed()) {
	    	errFlag = true;
	        System.err.println(Utils.getMessageText(MessageKey.CLI_SRD_NOT_DEPLOYED, new Object[] { srdName }));
	    }

	    else if (!undeploySRD(rdd, token)) {
	        errFlag = true;
	    }
        }

        // Unlock the config
	CliUtils.unlockConfig(token);

        // at least one SRD failed
	if(errFlag) {
	    CliUtils.errExit(null, null);
	}
    }

    /* ========== FOR IMPLEMENTATION OF THE UNDEPLOY CMD  ======== */

    /**
     * An attempt to undeploy one SRD.
     * @return true if successful.
     */
    private boolean undeploySRD(ResourceDomainDescriptor rdd, long token) {
	try {
	    // --force chooses forceUndeploy for every SRD in this run.
	    if (forceFlag) {
		ConfigMediator.forceUndeploy(rdd, token);
	    } else {
		ConfigMediator.undeploy(rdd, token);
	    }
	    return true;
	} catch (Exception e) {
	    System.err.println(Utils.getMessageText(MessageKey.CLI_UNDEPLOY_ERR, 
		    	      new Object[] {rdd.getName(), UiUtils.getMessage(e)} ));
	    return false;
	}
    }
}
