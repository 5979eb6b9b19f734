/*
 * Tests two refusals by ConfigMediator: validate of a resource domain whose workloads are badly
 * configured, and a save made outside the edit session that holds the repository lock. For
 * validation, the domains that ValidateDeploy compares against are replaced with an empty array
 * through setTestRDDs. They are set back to null in a finally block, so the replacement does not
 * outlive the test.
 */
package com.hp.gwlm.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConfigMediatorTest {

    /**
     * A CPU amount of n, with 0.0 in the second field.
     */
    private static BasicResource cpu(double n) {
        return new BasicResource(n, 0.0);
    }

    /** A pset SRD of 2 CPUs: workload wlA has no policy, wlB a policy with min 4 above max 2. */
    @Test
    public void validateReportsTheDeployErrorsOfABadSrd() {
        // wlA never gets a policy, which should produce the no-policy error naming it.
        Workload a = new Workload("wlA", 10);
        Workload b = new Workload("wlB", 11);
        // The policy minimum of 4 exceeds the containers' maximum of 2, which is the "4", "2" pair
        // expected in the error text.
        b.attachPolicy(new PolicyDescriptor(20, "big", "Utilization", "", "", new Integer(1000),
                                            cpu(4), cpu(8), cpu(0), cpu(1), cpu(80), cpu(1), 0));
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(1, "srd1",
            ResourceDomainDescriptor.MANAGED_MODE, false, 0);
        rdd.attachContainer(new ContainerDescriptor(cpu(1), cpu(2), cpu(1), 100, "p0", "localhost",
                                                    "pset", "0", null, true, 10));
        rdd.attachContainer(new ContainerDescriptor(cpu(1), cpu(2), cpu(1), 101, "p1", "localhost",
                                                    "pset", "1", null, true, 11));
        ValidateDeploy.setTestRDDs(new ResourceDomainDescriptor[0]);
        try {
            ConfigMediator.validate(rdd, new Workload[] { a, b });
            fail("no ValidationException");
        } catch (ValidationException ve) {
            List errors = Arrays.asList(ve.getErrors());
            // Expected texts are formatted through Utils.getMessageText, so the assertions follow
            // the message catalogue.
            assertTrue(errors.contains(Utils.getMessageText(MessageKey.VALIDATE_NO_PD_FOR_WD,
                                                            new Object[] { "wlA" })));
            String minAboveMax = Utils.getMessageText(MessageKey.VALIDATE_PD_CD_MIN_ERR,
                                                      new Object[] { "4", "2" });
            // startsWith is used, so text after the formatted message does not break the match.
            boolean found = false;
            for (int i = 0; i < errors.size(); i++)
                found |= ((String) errors.get(i)).startsWith(minAboveMax);
            // If no error matches, the failure message lists every reported error.
            assertTrue(errors.toString(), found);
        } finally {
            ValidateDeploy.setTestRDDs(null);
        }
    }

    /** Writes go only into the edit session that holds the lock. */
    @Test
    public void aWriteWithoutTheOpenSessionIsRefused() {
        try {
            // No edit session is open, so session 12345 holds no lock and the write must be
            // refused with REPOSITORY_LOCK_SESSION.
            ConfigMediator.saveOnly(new Workload("w", 7), 12345L);
            fail("no ConfigException");
        } catch (ConfigException ce) {
            assertEquals(MessageKey.REPOSITORY_LOCK_SESSION.toString(), ce.getKey().toString());
        }
    }
}
