package com.hp.gwlm.vse;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.Workload;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Builder for Workload that takes care of all the messy details. There is no setID method,
 * this Builder should only be used get a VSEWorkload ready for storing.</p>
 *
 */
public class VSEWorkloadBuilder {
    /**
     * All builder state is static, so the builder is shared by the whole process and concurrent
     * builds interfere with each other.
     */
    private static VSEWorkloadBuilder builder = new VSEWorkloadBuilder();

    // Values collected for the Workload that the Builder constructs.
    private static String name = "";
    /**
     * Empty string means "not set"; create checks only the name.
     */
    private static String desc = "";
    private static String host = "";
    /**
     * Users and applications accumulate across calls until create resets them; duplicates are
     * kept.
     */
    private static Collection users = new ArrayList();
    private static Collection appls = new ArrayList();

    /**
     * Set the name of the workload.
     *
     * @param name  The name of the workload
     */
    public static VSEWorkloadBuilder setName(String name) {
        VSEWorkloadBuilder.name = name;
        // Returns the shared instance only for chaining; the setters are static.
        return builder;
    }

    /**
     * <p>Set the Description of the workload.</p>
     *
     * @param desc  The Description of the workload
     */
    public static VSEWorkloadBuilder setDescription(String desc) {
        VSEWorkloadBuilder.desc = desc;
        return builder;
    }

    /**
     * <p>Set the hostname for the workload.</p>
     *
     * @param host The hostname of the workload
     */
    public static VSEWorkloadBuilder setHostname(String host) {
        VSEWorkloadBuilder.host = host;
        return builder;
    }

    /**
     * <p>Add a user to the workload.</p>
     *
     * @param user a user name.
     */
    public static VSEWorkloadBuilder addUser(String user) {
        VSEWorkloadBuilder.users.add(user);
        return builder;
    }

    /**
     * <p>Add an application to the workload.</p>
     *
     * @param name an application name.
     */
    public static VSEWorkloadBuilder addApplication(String name) throws VSERepositoryException {
        try {
            // The application is constructed immediately, so an invalid name fails at this call,
            // not at create.
            VSEWorkloadBuilder.appls.add(new Application(name, null));
        } catch (GwlmException ex) {
            throw new VSERepositoryException(ex);
        }
        return builder;
    }

    /**
     * <p>Add an application to the workload with alternate names</p>
     *
     * @param name an application name.
     * @param altNames a list of application alternate names
     */
    public static VSEWorkloadBuilder addApplication(String name, String[] altNames) throws VSERepositoryException {
        try {
            VSEWorkloadBuilder.appls.add(new Application(name, altNames));
        } catch (GwlmException ex) {
            throw new VSERepositoryException(ex);
        }
        return builder;
    }


    /**
     * <p>Create the VSEWorkload object.</p>
     *
     * <p>NOTE: The name is a required attribute.</p>
     */
    public static VSEWorkload create() throws IllegalArgumentException {

        // Nothing is reset when this check fails, so collected users and applications carry into
        // the next attempt.
        if (name.equals(""))
            throw new IllegalArgumentException("Name must be specified.");

        // The workload gets no ID here; stores treat it as new.
        Workload workload = new Workload(name);
        workload.setHostname(host);
        workload.setDescription(desc);
        // Users and applications are copied into arrays before the collections are replaced below.
        workload.addUser((String[])VSEWorkloadBuilder.users.toArray(new String[users.size()]));
        workload.addApplication((Application[])VSEWorkloadBuilder.appls.toArray(new Application[appls.size()]));

        // Remember, we have a static object. Re-construct all the values to a known state.
        name = "";
        // Resetting after building keeps values from leaking into the next workload built through
        // the shared static state.
        desc = "";
        host = "";
        VSEWorkloadBuilder.users  = new ArrayList();
        VSEWorkloadBuilder.appls  = new ArrayList();

        return new VSEWorkloadImpl(workload);
    }
}
