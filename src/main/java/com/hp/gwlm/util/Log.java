package com.hp.gwlm.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Purpose: the product's log, a java.util.logging Logger named "com.hp.gwlm"
 * writing to the console. The level comes from the system property
 * com.hp.gwlm.log.level, else from the same key in the agent properties file,
 * else INFO; setLevel() changes it and stores it in a properties file.
 */
public final class Log {

    /** Property key of the log level. */
    public static final String LEVEL_PROPERTY = "com.hp.gwlm.log.level";

    private static final Logger LOGGER = Logger.getLogger("com.hp.gwlm");

    static {
        // Without this, the root logger's console handler would print each record a second time.
        LOGGER.setUseParentHandlers(false);
        Handler h = new ConsoleHandler();
        // The handler lets everything through, so the logger's level alone decides what is
        // printed.
        h.setLevel(Level.ALL);
        LOGGER.addHandler(h);
        String level = System.getProperty(LEVEL_PROPERTY);
        if (level == null) {
            // PropertiesFile logs through Log when the file cannot be read. That call runs during
            // this initialization and works only because LOGGER is assigned above this block.
            level = new PropertiesFile(Utils.getGwlmNodeProperties()).getProperty(LEVEL_PROPERTY);
        }
        Level l = Level.INFO;
        try {
            if (level != null) {
                // Whitespace around the name in the file is ignored. An unknown name keeps INFO.
                l = Level.parse(level.trim());
            }
        } catch (IllegalArgumentException e) {
            // keep INFO
        }
        LOGGER.setLevel(l);
    }

    private Log() {
    }

    public static void severe(String msg) {
        write(Level.SEVERE, msg, null);
    }

    public static void warning(String msg) {
        write(Level.WARNING, msg, null);
    }

    public static void info(String msg) {
        write(Level.INFO, msg, null);
    }

    public static void fine(String msg) {
        write(Level.FINE, msg, null);
    }

    public static void finer(String msg) {
        write(Level.FINER, msg, null);
    }

    public static void finest(String msg) {
        write(Level.FINEST, msg, null);
    }

    public static void log(Level level, String msg) {
        write(level, msg, null);
    }

    /** Logs the throwable with its stack trace. */
    public static void log(Level level, Throwable t) {
        write(level, String.valueOf(t), t);
    }

    /**
     * Applies the level (a java.util.logging level name) and stores it in the
     * given properties file, so that it also holds after a restart.
     *
     * @throws IllegalArgumentException for an unknown level name
     */
    public static void setLevel(String levelName, String propertiesFilePath) {
        // Parsing first means an unknown name changes neither the level nor the file.
        Level l = Level.parse(levelName);
        LOGGER.setLevel(l);
        // The file is read again and rewritten whole, so its other keys are kept. If it cannot be
        // read, the rewrite holds only the level.
        Properties props = new PropertiesFile(propertiesFilePath);
        props.setProperty(LEVEL_PROPERTY, l.getName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(propertiesFilePath);
            props.store(out, null);
        } catch (IOException e) {
            // A failed save still leaves the new level in effect until restart.
            warning("Log level not saved in " + propertiesFilePath + ": " + e);
        } finally {
            Utils.closeNoThrow(out);
        }
        info("Log level set to " + l.getName());
    }

    /** Logs with the source set to the caller of Log rather than Log itself. */
    private static void write(Level level, String msg, Throwable t) {
        // Checking the level first spares the stack walk for dropped messages.
        if (!LOGGER.isLoggable(level)) {
            return;
        }
        final LogRecord r = new LogRecord(level, msg);
        r.setLoggerName(LOGGER.getName());
        r.setThrown(t);
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            // The first frame outside Log is the caller, whichever public method was used.
            if (!stack[i].getClassName().equals(Log.class.getName())) {
                r.setSourceClassName(stack[i].getClassName());
                r.setSourceMethodName(stack[i].getMethodName());
                break;
            }
        }
        LOGGER.log(r);
    }
}
