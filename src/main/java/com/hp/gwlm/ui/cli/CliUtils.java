package com.hp.gwlm.ui.cli;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.repository.ConfigLockException;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import java.net.UnknownHostException;

/**
 * Purpose: Helpers shared by the commands. Apart from lookupHost, none throws: a failure prints
 * its message and exits.
 */
final class CliUtils {

    private CliUtils() {
    }

    /**
     * Expands a container type argument: an exact match wins, otherwise a unique prefix
     * (case ignored).
     * @return the container type, or null if none or several match.
     */
    static String argToContainerType(String arg) {
        String[] types = ContainerTypes.listTypes();
        String found = null;
        for (int i = 0; i < types.length; i++) {
            // An exact match returns at once, so a type name that is also the prefix of another
            // type name still resolves to itself.
            if (types[i].equalsIgnoreCase(arg))
                return types[i];
            if (types[i].toLowerCase().startsWith(arg.toLowerCase())) {
                // A second prefix match makes the argument ambiguous.
                if (found != null)
                    return null;
                found = types[i];
            }
        }
        return found;
    }

    /** The host name in the form the agents report. */
    static String lookupHost(String host) throws GwlmException {
        try {
            return Utils.getCanonicalHostName(host);
        } catch (UnknownHostException e) {
            throw new GwlmException(MessageKey.CLI_UNKNOWN_HOST, new Object[] { host });
        }
    }

    /** Prints the message (when key is not null) to stderr and exits with 1. Never returns. */
    static void errExit(MessageKey key, Object[] args) {
        if (key != null)
            System.err.println(Utils.getMessageText(key, args));
        // System.exit does not return, but the compiler cannot know that, so callers still need a
        // return after errExit.
        System.exit(1);
    }

    /** The workload of a managed container, or null if it cannot be read. */
    static Workload getWL(ContainerDescriptor cd) {
        try {
            // Any failure, an unknown workload ID included, gives null, so callers must handle a
            // missing workload.
            return ConfigMediator.getWkld(cd.getWkldID());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The SRD of that name, or null if there is none. A repository error is printed and also
     * gives null, so that a command holding the configuration lock still releases it.
     */
    static ResourceDomainDescriptor getRDD(String name) {
        try {
            return ConfigMediator.getRDD(name);
        } catch (Exception e) {
            System.err.println(Utils.getMessageText(MessageKey.CLI_CFG_READ_ERR,
                                                    new Object[] { UiUtils.getMessage(e) }));
            return null;
        }
    }

    /** Opens a configuration edit session (the configuration lock); exits if it is held. */
    static long lockConfig(String sessionName) {
        try {
            // ConfigLockException is caught first, so a held lock gets the busy message rather
            // than the general lock error.
            return ConfigMediator.createEditSession(sessionName);
        } catch (ConfigLockException e) {
            errExit(MessageKey.CLI_REPO_BUSY, new Object[] { UiUtils.getMessage(e) });
        } catch (Exception e) {
            errExit(MessageKey.CLI_LOCK_ERR, new Object[] { UiUtils.getMessage(e) });
        }
        // Never reached at run time, because errExit exits. The return only satisfies the
        // compiler.
        return -1;
    }

    /** Commits and closes the edit session, printing its warnings. */
    static void unlockConfig(long token) {
        try {
            String[] warnings = ConfigMediator.removeEditSession(token);
            // The null check lets a session without warnings return null instead of an empty
            // array.
            for (int i = 0; warnings != null && i < warnings.length; i++)
                System.err.println(warnings[i]);
        } catch (Exception e) {
            errExit(MessageKey.CLI_UNLOCK_ERR, new Object[] { UiUtils.getMessage(e) });
        }
    }
}
