package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Utils;

/**
 * Purpose: Start of the command line: "gwlm <command> [options] [operands]". The command gets
 * the whole argument list, its own name included. Exit codes: 0 done, 1 the command failed,
 * 2 a usage error or an unknown command.
 */
public class Gwlm {

    public static void main(String[] args) {
	// With no arguments, the help text goes to stdout and the exit code is 0.
	String name = (args.length == 0) ? "help" : args[0];
	Cmd cmd;
	// Set before each constructor runs, so the catch below can print the usage of the command that
	// failed.
	String usage = null;
	try {
	    if (name.equals("discover")) {
		usage = DiscoCmd.USAGEMSG;
		cmd = new DiscoCmd(args);
	    } else if (name.equals("reset")) {
		usage = ResetCmd.USAGEMSG;
		cmd = new ResetCmd(args);
	    } else if (name.equals("undeploy")) {
		usage = UndeployCmd.USAGEMSG;
		cmd = new UndeployCmd(args);
	    } else if (name.equals("monitor")) {
		usage = MonitorCmd.USAGEMSG;
		cmd = new MonitorCmd(args);
	    } else {
		boolean help = name.equals("help");
		if (!help)
		    System.err.println(Utils.getMessageText(MessageKey.CLI_BAD_CMD,
							    new Object[] { name }));
		usage(help);
		System.exit(help ? 0 : 2);
		return;
	    }
	} catch (GwlmException e) {
	    // a usage error has been printed with the usage; any other is printed here
	    if (e.getKey() != MessageKey.CLI_USAGE) {
		System.err.println(e.getLocalizedMessage());
		System.err.println(usage);
	    }
	    System.exit(2);
	    return;
	}
	// Runs only after the constructor has parsed the arguments. A non-null error exits with 1
	// before execute.
	String err = cmd.setup();
	if (err != null)
	    CliUtils.errExit(MessageKey.CLI_SETUP_MSG, new Object[] { err });
	cmd.execute();
	System.exit(0);
    }

    /**
     * Kept in alphabetical order of command name for the usage text. A new command needs its key
     * here and a branch in main.
     */
    private static final MessageKey[] COMMANDS = { MessageKey.CLI_USE_DISCOVER,
	MessageKey.CLI_USE_HELP, MessageKey.CLI_USE_MONITOR, MessageKey.CLI_USE_RESET,
	MessageKey.CLI_USE_UNDEPLOY };

    private static void usage(boolean help) {
	StringBuffer sb = new StringBuffer(Utils.getMessageText(MessageKey.CLI_AVAIL_CMDS, null));
	for (int i = 0; i < COMMANDS.length; i++)
	    sb.append(Cmd.NL).append("  ").append(Utils.getMessageText(COMMANDS[i], null));
	(help ? System.out : System.err).println(sb);
    }
}
