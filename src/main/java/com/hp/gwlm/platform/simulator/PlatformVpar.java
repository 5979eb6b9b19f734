/*
 * Maps the platform vpar interface onto the simulator's Vpar, as one lazily created singleton.
 * Support is decided by whether the simulated host itself is a Vpar. Ids, names and CPU bounds
 * come from the Vpar, while utilization and size are taken from PlatformOs, that is, from the
 * host.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformVparInf;

public class PlatformVpar implements PlatformVparInf {
    private static PlatformVpar instance;

    /* package */synchronized static PlatformVpar getInstance() {
        if( instance == null ) {
            instance = new PlatformVpar();
        }

        return instance;
    }

    private PlatformVpar() {
        // empty
    }

    /* package */public boolean isSupported() {
        /*
         * Are VPARs supported for this configuration?
         */
        try {
            // The host object itself is checked; a failing lookup counts as unsupported.
            return Simulator.getInstance().getHost() instanceof Vpar;
        } catch( SimException e ) {
            return false;
        }
    }

    /* package */synchronized public String discoverNativeId() throws SimException {
        Vpar vpar = Simulator.getInstance().getVpar();

        assert vpar != null;

        // The native id is the vpar's own id, with no complex prefix as PlatformNpar adds.
        return vpar.getId();
    }

    /* package */synchronized public String discoverName() throws SimException {
        Vpar vpar = Simulator.getInstance().getVpar();

        assert vpar != null;

        return vpar.getVparName();
    }

    /* package */synchronized public void computeUtilization( long[] useful, long[] total ) 
        throws SimException {

        // Vpar utilization is the host's single-slot tick pair.
        PlatformOs.getInstance().computeUtilization( useful, total );
    }

    /* package */synchronized public long computeSize() throws SimException {
        // Size is the host CPU count from PlatformOs, not the vpar's CPU count field.
        return PlatformOs.getInstance().computeSize();
    }

    /* package */public int getUtilizationSize() throws SimException {
        return PlatformOs.getInstance().getUtilizationSize();
    }

    /* package */synchronized public void setCpu( int cpus ) throws SimException {
        // As in PlatformNpar, the resize delay runs under this singleton's monitor before the new
        // count is stored.
        Simulator sim = Simulator.getInstance();
        Vpar vpar = sim.getVpar();

        assert vpar != null;

        /*
         * Simulate the platform's resize delay.
         */
        sim.getHost().doResizeDelay();

        vpar.setCpuCount(cpus);
    }

    /* package */synchronized public void discoverCpu( long[] min, long[] max, long[] count )
        throws SimException {

        if( min.length < 1 || max.length < 1 || count.length < 1 ) {
            throw new SimException("input array too small");
        }

        Vpar vpar = Simulator.getInstance().getVpar();

        assert vpar != null;

        // Unlike the npar version, the vpar's own min, max and count are always used, with no iCAP
        // check and no host defaults.
        min[0] = vpar.getCpuMin();
        max[0] = vpar.getCpuMax();
        count[0] = vpar.getCpuCount();
    }

    /**
     * Constant answer; it does not consult the configuration.
     */
    public boolean isNestedPsetsSupported() {
        return true;
    }

    /** Clears state information. */
    /* package */public void clearState() {
        // do nothing
    }
}
