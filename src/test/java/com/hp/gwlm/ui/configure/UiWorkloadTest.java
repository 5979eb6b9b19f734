/*
 * Checks UiWorkload rows used to configure workloads on compartments: a primary row built from a
 * workload and its container, more potential workloads and containers added to it, secondary rows
 * generated from those, a row-only compartment size, and a switch of compartment type. The cd
 * helper builds a container on host h1 whose third BasicResource is the CPU size the tests read
 * back, named by type and native id and linked to workload wkldID.
 */
package com.hp.gwlm.ui.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.Workload;

import java.util.ArrayList;

import org.junit.Test;

public class UiWorkloadTest {

    private static ContainerDescriptor cd(String type, String nativeId, long id, double cpus,
                                          long wkldID) {
        return new ContainerDescriptor(new BasicResource(0.0, 0.0), new BasicResource(8.0, 0.0),
            new BasicResource(cpus, 0.0), id, type + nativeId, "h1", type, nativeId, "p", false,
            wkldID);
    }

    /** A primary row on the default pset with pset 1 and 2 as further potential containers. */
    private static UiWorkload psetPrimary() {
        // Workload 10 matches the wkldID of pset 0, the container this primary row is built on.
        UiWorkload primary = new UiWorkload(new Workload("h1.OTHER", 10), cd("pset", "0", 1, 4, 10));
        primary.setDefault();
        primary.addPotentialWorkload(new Workload("h1.pset1", 11));
        primary.addPotentialWorkload(new Workload("h1.pset2", 12));
        // Pset 1 and 2 link to workloads 11 and 12, added just above, so their secondary rows can
        // carry those workloads.
        primary.enableType(cd("pset", "1", 2, 2, 11));
        primary.enableType(cd("pset", "2", 3, 2, 12));
        return primary;
    }

    @Test
    public void primaryRowGeneratesOneSecondaryPerOtherCompartmentInOrder() {
        UiWorkload primary = psetPrimary();
        // Two rows are expected, in native-id order 1 then 2, each holding the existing workload
        // 11 or 12; they are neither default nor new and yield no rows of their own, while the
        // primary stays default.
        ArrayList rows = primary.generateSecondaryUiWorkloads();
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            UiWorkload row = (UiWorkload) rows.get(i);
            assertTrue(row.isSecondary());
            assertFalse(row.isDefault());
            assertEquals(String.valueOf(i + 1), row.getCd().getNativeId());
            assertEquals(11 + i, row.getWorkload().getID());
            assertFalse(row.isNewWorkload());
            assertTrue(row.generateSecondaryUiWorkloads().isEmpty());
        }
        assertTrue(primary.isDefault());
    }

    @Test
    public void computedCompartmentSizeReplacesDiscoveredSizeOnlyInTheRow() {
        UiWorkload primary = psetPrimary();
        assertEquals(4.0, primary.getCompartmentSize().get("CPU"), 0.0);
        // A container sized 3 CPUs sets the row's compartment size to 3, while getCd still reports
        // the discovered 4.
        primary.setCompartmentSize(cd("pset", "0", 1, 3, 10));
        assertEquals(3.0, primary.getCompartmentSize().get("CPU"), 0.0);
        assertEquals(4.0, primary.getCd().getSize().get("CPU"), 0.0);
    }

    @Test
    public void typeChangeKeepsStoredContainersForReplacementAndSwitchesThePrimary() {
        UiWorkload primary = psetPrimary();
        // The fss 2 container links to this new workload 13, while fss 1 has a negative id and
        // workload -1.
        primary.addPotentialWorkload(new Workload("h1.fss2", 13));
        ContainerDescriptor fss1 = cd("fss", "1", -5, 0, -1);
        primary.enableType(cd("fss", "2", -6, 0, 13));
        primary.enableType(fss1);
        assertEquals("fss", primary.getCompartmentType());
        assertTrue(primary.isMarkedforTypeChange());
        // The expected count of 5 equals every container given to this row so far, the three pset
        // ones included, so the switch to fss keeps them listed.
        assertSame(fss1, primary.getCd());
        assertEquals(5, primary.getPotentialCds().size());
        // Only fss 2 gives a secondary row: the pset containers yield none once the type is fss,
        // and fss 1 is now the primary's own container.
        ArrayList rows = primary.generateSecondaryUiWorkloads();
        assertEquals(1, rows.size());
        assertEquals("2", ((UiWorkload) rows.get(0)).getCd().getNativeId());
    }
}
