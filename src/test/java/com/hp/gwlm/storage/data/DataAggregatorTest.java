/*
 * Checks that DataAggregator over a SimpleAggregator turns resource-domain snapshots into one
 * SampleTransport per container and policy pair, averaging utilization and target over the time
 * the snapshots span. The helpers pd, cd and rdd build a policy with a CPU target, a container
 * carrying a utilization and that policy, and a domain with id 3 stamped at a given time. Each
 * test feeds snapshots through add and reads the rows back with aggregate.
 */
package com.hp.gwlm.storage.data;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.utils.SampleTransport;

import org.junit.Test;

public class DataAggregatorTest {

    /**
     * The policy's id is also its name suffix, and target becomes the BasicResource that
     * aggregated rows report through getTarget().get("CPU").
     */
    private static PolicyDescriptor pd(long id, double target) {
        return new PolicyDescriptor(id, "p" + id, "Utilization", "", null,
                                    Integer.valueOf(PolicyDescriptor.DEFAULT_PRIORITY),
                                    null, null, null, null, new BasicResource(target), null, 0);
    }

    /**
     * The utilization set through updateUtilization is what gets averaged, and wkld is the
     * workload id later read back as getWkldID.
     */
    private static ContainerDescriptor cd(long id, long wkld, double util, PolicyDescriptor pd) {
        ContainerDescriptor cd = new ContainerDescriptor(new BasicResource(), new BasicResource(4.0),
            new BasicResource(2.0), id, "c" + id, "localhost", "pset", "n" + id, null, true, wkld);
        cd.updateUtilization(new BasicResource(util));
        cd.attachPolicy(pd);
        return cd;
    }

    /**
     * The 3 passed here is the domain id each aggregated row reports as getRDID, and ts becomes a
     * bound of the row's time range.
     */
    private static ResourceDomainDescriptor rdd(long ts, ContainerDescriptor[] cds) {
        ResourceDomainDescriptor rdd = new ResourceDomainDescriptor(3, "srd", ts);
        rdd.attachContainers(cds);
        return rdd;
    }

    @Test
    public void averagesSamplesOfOnePolicyOverTheirTimeRange() {
        DataAggregator agg = new DataAggregator(new SimpleAggregator());
        // Both snapshots carry container 1 with policy 5, so they fold into one row: utilization
        // (0.2 + 0.6) / 2 = 0.4, target (50 + 70) / 2 = 60, and the range runs from 1000 to 3000.
        agg.add(rdd(1000, new ContainerDescriptor[] { cd(1, 7, 0.2, pd(5, 50)) }));
        agg.add(rdd(3000, new ContainerDescriptor[] { cd(1, 7, 0.6, pd(5, 70)) }));

        SampleTransport[] st = agg.aggregate();
        assertEquals(1, st.length);
        assertEquals(7, st[0].getWkldID());
        assertEquals(3, st[0].getRDID());
        assertEquals(1, st[0].getCDID());
        assertEquals(5, st[0].getPDID());
        assertEquals(1000, st[0].getRange().getStartDate().getTime());
        assertEquals(3000, st[0].getRange().getStopDate().getTime());
        assertEquals(0.4, st[0].getUtilization().get("CPU"), 1e-9);
        assertEquals(60, st[0].getTarget().get("CPU"), 1e-9);

        // After clear, no earlier samples remain, so aggregate returns an empty array rather than
        // null.
        agg.clear();
        assertEquals(0, agg.aggregate().length);
    }

    @Test
    public void keepsContainerAndPolicyPairsWhoseDigitsRunTogetherApart() {
        // container 1 with policy 23 and container 12 with policy 3
        DataAggregator agg = new DataAggregator(new SimpleAggregator());
        // Two passes at times 1000 and 2000 each add both containers; the pairs 1 and 23 and 12
        // and 3 both read 123 when their digits are joined, and the expected two rows show they
        // stay apart.
        for (long ts = 1000; ts <= 2000; ts += 1000)
            agg.add(rdd(ts, new ContainerDescriptor[] { cd(1, 7, 0.1, pd(23, 10)),
                                                        cd(12, 8, 0.9, pd(3, 90)) }));

        SampleTransport[] st = agg.aggregate();
        assertEquals(2, st.length);
        // Rows come back in no assumed order, so each is recognized by its container id.
        for (int i = 0; i < st.length; i++) {
            if (st[i].getCDID() == 1) {
                assertEquals(23, st[i].getPDID());
                assertEquals(10, st[i].getTarget().get("CPU"), 1e-9);
            } else {
                assertEquals(12, st[i].getCDID());
                assertEquals(3, st[i].getPDID());
                assertEquals(90, st[i].getTarget().get("CPU"), 1e-9);
            }
        }
    }
}
