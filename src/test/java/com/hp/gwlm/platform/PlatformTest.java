/*
 * Tests how Platform chooses between the simulator and the real backend, and checks that every
 * accessor returns a simulator object when the tests run on a system other than HP-UX.
 */
package com.hp.gwlm.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Platform's choice of backend.
 */
public class PlatformTest {

    private static final String SIM = "com.hp.gwlm.platform.simulator";

    @Test
    public void simulatorWhenConfiguredOrNotHpux() {
        // A configured file path selects the simulator even on HP-UX; without a path, only a
        // non-HP-UX system name selects it.
        assertTrue(Platform.useSimulator("/tmp/sim.xml", "HP-UX"));
        assertFalse(Platform.useSimulator(null, "HP-UX"));
        assertTrue(Platform.useSimulator(null, "Linux"));
    }

    @Test
    public void accessorsHandOutSimulatorObjectsOffHpux() {
        // Assumes the tests run off HP-UX; each of the eleven accessors must then return a class
        // from the simulator package.
        Object[] all = {Platform.os(), Platform.ltu(), Platform.fss(), Platform.pset(),
                        Platform.dr(), Platform.mrg(), Platform.complex(), Platform.npar(),
                        Platform.vpar(), Platform.hpvmhost(), Platform.hpvm()};
        for (int i = 0; i < all.length; i++) {
            assertEquals(SIM, all[i].getClass().getPackage().getName());
        }
    }
}
