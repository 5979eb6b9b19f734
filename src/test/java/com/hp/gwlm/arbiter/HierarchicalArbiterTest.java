/*
 * Feeds HierarchicalArbiter hand-built container descriptors and reads back the CPU entitlement it
 * writes into each one. The helpers build CPU-only resources, policies that already hold a current
 * request, and containers that may name a parent ancestor. Each test then checks one allocation
 * rule with small totals that are easy to work out by hand.
 */
package com.hp.gwlm.arbiter;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;

import org.junit.Test;

/**
 * The arbiter's rules: priority bands, weights within a band, owned and borrowed resources,
 * container bounds, and granularity through an ancestor.
 */
public class HierarchicalArbiterTest {
    private static final double EPS = 1e-9;

    /**
     * A resource with the given CPU and a second component of 0.
     */
    private static BasicResource cpu(double v) {
        return new BasicResource(v, 0.0);
    }

    /** A policy as a controller leaves it: its current request set. */
    private static PolicyDescriptor policy(long id, String type, int prio, double owned,
                                           double weight, double max, double request) {
        // The arguments after the priority are min 0, max, owned, weight and 0. replicate then
        // stamps timestamp 0 and sets the CPU request.
        return new PolicyDescriptor(id, "p" + id, type, null, null, new Integer(prio), cpu(0),
                                    cpu(max), cpu(owned), cpu(weight), cpu(0), null, 0L)
            .replicate(0L, cpu(0), cpu(request));
    }

    private static ContainerDescriptor cd(long id, String type, String parent, double min,
                                          double max, PolicyDescriptor pd) {
        // The native id is "n" plus the id, which is what a child's parent argument must match.
        ContainerDescriptor cd = new ContainerDescriptor(cpu(min), cpu(max), cpu(1), id,
                                                         "c" + id, "h", type, "n" + id, parent,
                                                         true, -1);
        // The descriptor is rebuilt with its single policy; ancestors are built with none.
        return (pd == null) ? cd : new ContainerDescriptor(cd, new PolicyDescriptor[] {pd});
    }

    private static double[] arbitrate(ContainerDescriptor[] samples,
                                      ContainerDescriptor[] ancestors, double total) {
        // allocateResources writes each container's next entitlement in place, so the same
        // descriptor arrays are read back below.
        new HierarchicalArbiter(samples, ancestors).allocateResources(samples, ancestors,
                                                                       cpu(total));
        double[] r = new double[samples.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = samples[i].getNextEntitlement().get("CPU");
        }
        return r;
    }

    @Test
    public void higherPriorityIsServedFirst() {
        ContainerDescriptor[] s = {
            cd(1, "pset", null, 0, 8, policy(1, "Utilization", 2, 0, 1, 8, 3)),
            cd(2, "pset", null, 0, 8, policy(2, "Utilization", 1, 0, 1, 8, 3)) };
        // Priority 1 is served before priority 2: the second container gets its full request of 3,
        // and the first gets the 1 left over from 4.
        double[] r = arbitrate(s, null, 4);
        assertEquals(1.0, r[0], EPS);
        assertEquals(3.0, r[1], EPS);
    }

    @Test
    public void sharesWithinABandFollowTheWeights() {
        ContainerDescriptor[] s = {
            cd(1, "fss", null, 0, 4, policy(1, "Utilization", 1, 0, 3, 4, 4)),
            cd(2, "fss", null, 0, 4, policy(2, "Utilization", 1, 0, 1, 4, 4)) };
        // With equal priority and weights 3:1, the 2 CPUs split about 1.5 to 0.5. The 0.05
        // tolerance allows for granular steps, but the sum must be exact.
        double[] r = arbitrate(s, null, 2);
        assertEquals(1.5, r[0], 0.05 + EPS);
        assertEquals(0.5, r[1], 0.05 + EPS);
        assertEquals(2.0, r[0] + r[1], EPS);
    }

    @Test
    public void unusedOwnedIsLentAndTakenBackWhenNeeded() {
        ContainerDescriptor[] s = {
            cd(1, "pset", null, 0, 6, policy(1, "OwnBorrow", 1, 3, 1, 6, 1)),
            cd(2, "pset", null, 0, 6, policy(2, "OwnBorrow", 1, 3, 1, 6, 5)) };
        // Each container owns 3. The first needs only 1, so it lends 2, and the second ends with
        // its request of 5.
        double[] r = arbitrate(s, null, 6);
        assertEquals(1.0, r[0], EPS);
        assertEquals(5.0, r[1], EPS);

        s = new ContainerDescriptor[] {
            cd(1, "pset", null, 0, 6, policy(1, "OwnBorrow", 1, 3, 1, 6, 4)),
            cd(2, "pset", null, 0, 6, policy(2, "OwnBorrow", 1, 3, 1, 6, 5)) };
        // Now the first needs 4, more than it owns, so it takes all its 3 back and the second
        // keeps only its own 3.
        r = arbitrate(s, null, 6);
        assertEquals(3.0, r[0], EPS);
        assertEquals(3.0, r[1], EPS);
    }

    @Test
    public void containerMinimumAndMaximumBoundTheEntitlement() {
        ContainerDescriptor[] s = {
            cd(1, "pset", null, 2, 6, policy(1, "Utilization", 1, 0, 1, 6, 0)),
            cd(2, "pset", null, 0, 3, policy(2, "Utilization", 1, 0, 1, 10, 10)) };
        // The second container is capped by its container max of 3, despite a policy max of 10.
        // The 3 left of 6 go to the first, above its minimum of 2, although it requests nothing.
        double[] r = arbitrate(s, null, 6);
        assertEquals(3.0, r[0], EPS);
        assertEquals(3.0, r[1], EPS);
    }

    @Test
    public void fineGrainedGuestsUnderAWholeCpuHost() {
        // The host has no policy; its id and native id "n-1" are what the guests name as their
        // parent.
        ContainerDescriptor host = cd(-1, "hpvmhost", null, 0, 2, null);
        ContainerDescriptor[] anc = { host };
        ContainerDescriptor[] s = {
            cd(1, "hpvm", host.getNativeId(), 0, 2, policy(1, "Utilization", 1, 0, 1, 2, 0.33)),
            cd(2, "hpvm", host.getNativeId(), 0, 2, policy(2, "Utilization", 1, 0, 1, 2, 5)) };
        double[] r = arbitrate(s, anc, 2);
        assertEquals(0.33, r[0], EPS);
        assertEquals(1.67, r[1], EPS);
        // The guests get fine amounts, 0.33 and 1.67, while the host above them is given whole
        // CPUs that add up to 2.
        assertEquals(2.0, host.getNextEntitlement().get("CPU"), EPS);
    }
}
