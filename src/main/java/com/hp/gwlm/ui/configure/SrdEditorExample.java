/*
 * Drives an SrdEditor the way the console does. It names the SRD, adds the local host, sets
 * managed mode, attaches the first default policy of type Utilization to each workload row, and
 * saves. After a save failure it prints the editor's errors and warnings, exiting 1 only if there
 * are errors. It then lists the saved SRD and its containers.
 */
package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.policy.PDFactory;
import com.hp.gwlm.ui.UiUtils;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;

/**
 * Purpose: Does the console's part of creating an SRD with the SrdEditor: this host's
 * compartments, the default "Utilization" policy on every workload, save (validate and deploy),
 * then prints the editor's errors and warnings and the saved SRD.
 * Usage: SrdEditorExample srd-name [--no-policy]; --no-policy leaves the last row without a
 * policy (the console's "-1" choice), so the save fails with WKLD_MUST_HAVE_POLICY.
 */
public class SrdEditorExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SrdEditorExample <srd name> [--no-policy]");
            System.exit(2);
        }
        boolean noPolicy = args.length > 1 && args[1].equals("--no-policy");
        String policy = null;
        // The policy is chosen by type, and its name is passed on; the first match stops the loop.
        PolicyDescriptor[] pds = PDFactory.getDefaults();
        for (int i = 0; policy == null && i < pds.length; i++)
            if ("Utilization".equals(pds[i].getType()))
                policy = pds[i].getName();
        if (policy == null) {
            System.err.println("ERROR: the repository has no Utilization policy");
            System.exit(1);
        }
        SrdEditor ed = new SrdEditor(null);
        try {
            ed.setName(args[0]);
            ed.checkSRDName();
            ed.augmentSrd(Collections.singletonList(InetAddress.getLocalHost().getHostName()), false);
            ed.setMode("Managed"); // compartments inside an OS cannot be advisory
            // i tracks the row's position, because attachPolicy addresses rows by index. It
            // advances on every iteration, including the row skipped under --no-policy.
            int i = 0;
            for (Iterator it = ed.getUiWorkloads().iterator(); it.hasNext(); i++) {
                UiWorkload row = (UiWorkload) it.next();
                // The row is last when the iterator has nothing after it.
                if (noPolicy && !it.hasNext())
                    row.setNewPolicy("-1");
                else
                    ed.attachPolicy(i, policy);
            }
            ed.checkWkldNames();
            ed.save("SrdEditorExample");
        } catch (SrdEditor.SaveFailedException e) {
            for (Iterator it = ed.getErrors().iterator(); it.hasNext();)
                System.err.println("ERROR: " + it.next());
            for (Iterator it = ed.getWarnings().iterator(); it.hasNext();)
                System.err.println("WARNING: " + it.next());
            // A failure that carries only warnings does not exit; the SRD is printed anyway.
            if (!ed.getErrors().isEmpty())
                System.exit(1);
        } catch (GwlmException e) {
            System.err.println("ERROR: " + UiUtils.getMessage(e));
            System.exit(1);
        }
        ResourceDomainDescriptor rdd = ed.getRdd();
        System.out.println("SRD: " + rdd.getName() + "  mode: " + rdd.getMode() + "  state: "
            + rdd.getStatus() + "  interval: " + ed.getInterval() + " s");
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i = 0; i < cds.length; i++) {
            String wkld = "ID " + cds[i].getWkldID();
            // The row whose container has the same unique id supplies the workload name, and the
            // last matching row wins. Without a match, the label stays "ID" followed by the
            // workload ID.
            for (Iterator it = ed.getUiWorkloads().iterator(); it.hasNext();) {
                UiWorkload row = (UiWorkload) it.next();
                if (row.getCd().uniqueIdStringMatch(cds[i].getUniqueIdString()))
                    wkld = row.getName();
            }
            System.out.println("  " + cds[i].getType() + " " + cds[i].getNativeId() + "  host: "
                + cds[i].getHostName() + "  CPUs: " + cds[i].getSize().get("CPU")
                + "  workload: " + wkld);
        }
        // System.exit ends the JVM with 0 even if other non-daemon threads are still running.
        System.exit(0);
    }
}
