package com.hp.gwlm.ui.cli;

/**
 * Purpose: A command of the command line. The dispatcher constructs it from the whole argument
 * list (the command name included), then calls setup() and, when that reports no error,
 * execute().
 */
interface Cmd {

    /**
     * Interface fields are public static final, so every class implementing Cmd can use NL
     * unqualified.
     */
    String NL = System.getProperty("line.separator");

    /**
     * Prepares the command.
     * @return the error text, or null if the command can run.
     */
    String setup();

    /** Runs the command; a failure exits the process through CliUtils.errExit. */
    void execute();
}
