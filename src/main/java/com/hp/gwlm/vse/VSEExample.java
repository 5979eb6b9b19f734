/*
 * Runs the VSE API end to end once against a live server and agent. It builds a workload for this
 * host from the command-line name and application path, stores it, reads it back by ID and by
 * host, lists its policies, deletes it, and prints this host's licence. A refused application or
 * any other exception prints a message and ends the process with exit code 1.
 */
package com.hp.gwlm.vse;

import java.net.InetAddress;

/**
 * Purpose: The console's part of the VSE API, once: build a workload on this host, store it,
 * find it again by ID and by host, list its policies, delete it, and print this host's licence.
 * Needs the management server and this host's agent running.
 * Usage: VSEExample [workload-name [application-path]]; an empty or relative path is refused.
 */
public class VSEExample {

    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "vse-example";
        String appl = args.length > 1 ? args[1] : "/opt/vse-example/bin/server";
        try {
            // The lowercased host name serves as the workload's host, the key of the host lookup
            // and the licence query, so all three use one string.
            String host = InetAddress.getLocalHost().getHostName().toLowerCase();

            VSEWorkload wkld;
            try {
                // The builder is set up through static calls, and create() returns the workload
                // built from them; a VSERepositoryException from any of these three lines is
                // reported as a refused application.
                VSEWorkloadBuilder.setName(name).setHostname(host).addUser("root");
                VSEWorkloadBuilder.addApplication(appl);
                wkld = VSEWorkloadBuilder.create();
            } catch (VSERepositoryException ex) {
                System.out.println("Application refused: " + ex.getMessage());
                System.exit(1);
                // The return after System.exit lets the compiler treat wkld as assigned on every
                // path that reaches the code below.
                return;
            }

            VSERepositoryManager repo = VSEFactory.getFactory().create();
            long id = repo.storeWorkload(wkld);
            System.out.println("Stored workload " + name + " on " + host + " with ID " + id);
            String[] warnings = repo.getValidationWarnings();
            for (int i = 0; i < warnings.length; i++)
                System.out.println("  warning: " + warnings[i]);

            VSEWorkload found = repo.findWorkloadByID(id);
            System.out.println("By ID:   " + found.getName() + ", users " + join(found.listUsers())
                               + ", applications " + join(found.listApplications()));
            VSEWorkload[] onHost = repo.findWorkloadByHost(host);
            System.out.print("By host: " + onHost.length + " workload(s):");
            for (int i = 0; i < onHost.length; i++)
                System.out.print(" " + onHost[i].getName() + "(" + onHost[i].getID() + ")");
            System.out.println();

            VSEPolicy[] policies = repo.findPoliciesForWkld(id);
            System.out.println("Policies: " + policies.length);
            for (int i = 0; i < policies.length; i++)
                System.out.println("  " + policies[i].getID() + " " + policies[i].getName());

            repo.deleteWorkload(found);
            // Prints true if the deleted workload can still be found by its ID.
            System.out.println("Deleted; found by ID afterwards: " + (repo.findWorkloadByID(id) != null));

            VSELicense lic = VSEFactory.getFactory().createLicenseMgr().getLicense(host);
            System.out.println("Licence of " + host + ": product " + lic.getProductID()
                               + ", valid " + lic.isValid() + ", trial " + lic.isTrial()
                               + (lic.isTrial() ? ", expires " + lic.getTrialExpiration() : ""));
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * Joins the strings as a bracketed list, e.g. {"a", "b"} gives "[a, b]" and an empty array
     * gives "[]".
     */
    private static String join(String[] s) {
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < s.length; i++)
            b.append(i > 0 ? ", " : "").append(s[i]);
        return b.append("]").toString();
    }
}
