/*
 * Exercises shared data types directly: BasicResource's per-component arithmetic and granule
 * comparison, ValidateBase running check methods it finds by reflection, and a Java serialization
 * round trip of a Workload that carries a policy. Workload's rule for attaching policies by ID is
 * checked at the end. Resources are written with CPU first and MEM second, as the get("CPU") and
 * get("MEM") reads show.
 */
package com.hp.gwlm.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * BasicResource arithmetic, ValidateBase's reflective run, the serialization of the data classes
 * and Workload's policy rule.
 */
public class CommonTypesTest {

    private static PolicyDescriptor policy(long id, String type) {
        // The owned argument is null here; after serialization it is expected back as an empty
        // BasicResource.
        return new PolicyDescriptor(id, "p" + id, type, "", "", new Integer(5),
                                    new BasicResource(1.0), new BasicResource(4.0), null,
                                    PolicyDescriptor.DEFAULT_WEIGHT, new BasicResource(80.0),
                                    new BasicResource(1.0), 7L);
    }

    @Test
    public void basicResourceWorksComponentWise() {
        BasicResource a = new BasicResource(80.0, 2.0);
        BasicResource b = new BasicResource(100.0, 0.0);
        // CPU: (80 − 100) / 80 = −0.25. MEM: (2 − 0) / 2 = 1.
        BasicResource q = a.subtract(b).normalizeBy(a);
        assertEquals(-0.25, q.get("CPU"), 1e-12);
        assertEquals(1.0, q.get("MEM"), 1e-12);
        assertEquals(0.0, a.divideBy(b).get("MEM"), 0.0);          // x/0 gives 0
        assertEquals(180.0, a.sum(b).get("CPU"), 0.0);
        assertEquals(80.0, a.get("CPU"), 0.0);                     // operands stay unchanged
        // The max is taken per component: CPU from b, MEM from a.
        assertEquals(new BasicResource(100.0, 2.0), a.max(b));
        assertEquals(4.0, new BasicResource(3.5).ceil().get("CPU"), 0.0);
        // In double arithmetic 1.1 / 0.1 comes out just above 11, so this asserts that ceil gives
        // 11 rather than rounding that error up to 12.
        assertEquals(11.0, new BasicResource(1.1).divideBy(new BasicResource(0.1)).ceil().get("CPU"), 0.0);
    }

    @Test
    public void granuleComparisonIgnoresLessThanAGranule() {
        BasicResource gran = new BasicResource(0.05, 0.0);
        BasicResource size = new BasicResource(2.0, 0.0);
        // 2.04 exceeds 2.0 by less than the 0.05 granule, so it does not count as greater; 2.05
        // does. Without a granule, any excess counts.
        assertFalse(new BasicResource(2.04, 0.0).hasResourceGreaterThan(size, gran));
        assertTrue(new BasicResource(2.05, 0.0).hasResourceGreaterThan(size, gran));
        assertTrue(new BasicResource(2.04, 0.0).hasResourceGreaterThan(size));
    }

    /** Checks found by name: one error, one warning. */
    public static class Checks extends ValidateBase {
        /**
         * Decides whether errorSomething adds an error.
         */
        boolean failing;

        Checks(boolean failing) {
            super(null, null);
            this.failing = failing;
        }

        public void errorSomething() {
            if (failing)
                errors.add("bad");
        }

        public void warnSomething() {
            warnings.add("careful");
        }
    }

    @Test
    public void errorMethodFailsValidationAndWarningAloneDoesNot() throws Exception {
        Checks ok = new Checks(false);
        // The class is passed in so doValidation can find the check methods reflectively; a run
        // with only warnings returns without throwing.
        ok.doValidation(Checks.class);
        assertEquals(1, ok.warnings.size());
        try {
            new Checks(true).doValidation(Checks.class);
            fail("no ValidationException");
        } catch (ValidationException ve) {
            // The exception carries both lists, so the warning is reported alongside the error.
            assertArrayEquals(new String[] { "bad" }, ve.getErrors());
            assertArrayEquals(new String[] { "careful" }, ve.getWarnings());
        }
    }

    @Test
    public void policyAndWorkloadSurviveSerialization() throws Exception {
        Workload w = new Workload("web");
        w.assignID(3);
        w.setHostname("HostA");
        w.addUser(new String[] { "www" });
        w.addApplication(new Application[] { new Application("/usr/bin/httpd", null) });
        // replicate sets the timestamp to 9 and the CPU request to 2.0 on a copy of the policy.
        w.attachPolicy(policy(5, "Utilization").replicate(9L, new BasicResource(), new BasicResource(2.0)));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(w);
        out.close();
        Workload copy = (Workload) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(3, copy.getID());
        // The hostname was set as "HostA" and reads back in lower case.
        assertEquals("hosta", copy.getHostname());
        assertArrayEquals(new String[] { "www" }, copy.getUsers());
        // An application given null alternative names reads back with an empty array.
        assertEquals(0, copy.getApplications()[0].getAltNames().length);
        PolicyDescriptor pd = copy.getPolicyDescriptors()[0];
        assertEquals(5, pd.getID());
        // The timestamp is the one from replicate, not the 7 passed to the constructor.
        assertEquals(9L, pd.getTimeStamp());
        assertEquals(new Integer(5), pd.getPriority());
        assertEquals(2.0, pd.getRequest().get("CPU"), 0.0);
        assertEquals(new BasicResource(), pd.getOwned());
    }

    @Test
    public void attachPolicyIgnoresAnAttachedID() {
        Workload w = new Workload("db");
        w.attachPolicy(policy(5, "Utilization"));
        w.attachPolicy(policy(5, "Fixed"));
        w.attachPolicy(null);
        w.attachPolicy(policy(6, "Fixed"));
        // The second policy with ID 5 and the null are ignored, so only IDs 5 and 6 remain, and ID
        // 5 keeps its first type.
        assertEquals(2, w.getPolicyDescriptors().length);
        assertEquals("Utilization", w.getPolicyDescriptors()[0].getType());
    }
}
