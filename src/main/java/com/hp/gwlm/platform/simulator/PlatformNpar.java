/*
 * Adapts the simulator's npar configuration to the platform npar interface, as one lazily created
 * singleton. Every query fetches the current Npar from Simulator.getInstance() and turns a
 * SimException into a neutral answer (false or -1) instead of propagating it. CPU discovery starts
 * from the host values supplied by PlatformOs and replaces them with the npar's own bounds when
 * iCAP is on. Utilization is taken from PlatformOs, so it reports host ticks rather than npar
 * ticks.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformNparInf;

public class PlatformNpar implements PlatformNparInf {

    /**
     * Created on first getInstance() call; the synchronized accessor keeps two threads from
     * building separate copies.
     */
    private static PlatformNpar instance;

    /* package */synchronized static PlatformNpar getInstance() {
        if( instance == null ) {
            instance = new PlatformNpar();
        }

        return instance;
    }

    private PlatformNpar() {
        // empty
    }

    /* package */synchronized public boolean isSupported() {
        /*
         * Are npars supported for the configuration defined in the config file?
         */
        try {
            // Supported means only that the configuration defines an npar; a failing simulator
            // lookup counts as unsupported.
            return Simulator.getInstance().getNpar() != null;
        } catch( SimException e ) { 
        	return false;
        }
    }

    /* package */synchronized public boolean isIcapSupported() {
        /*
         * Is iCAP supported for the configuration defined in the config file?
         */
        try {
            Npar npar = Simulator.getInstance().getNpar();

            // Without an npar neither iCAP nor TiCAP can be on, so this returns false before
            // reading any flag.
            if( npar == null ) return false;

            return npar.getIcap();
        } catch( SimException e ) {
            return false;
        }

    }

    /* package */synchronized public boolean skipNparHierStep() {
    	// Constant: the npar hierarchy step is never skipped in the simulator.
    	return false;
    }

    /* package */synchronized public boolean isTicapSupported() {
        /*
         * Is TiCAP supported for the configuration defined in the config file?
         */
        try {
            Npar npar = Simulator.getInstance().getNpar();

            if( npar == null ) return false;

            return npar.getTicap();
        } catch( SimException e ) {
            return false;
        }

    }

    /* package */synchronized public void setCpu( int cpus ) throws SimException {
        // The resize delay runs while this singleton's monitor is held, so other synchronized
        // calls on PlatformNpar wait until the new CPU count has been written.
        Simulator sim = Simulator.getInstance();
        Npar npar = sim.getNpar();

        // Precondition: an npar is configured, that is, isSupported() returned true.
        assert npar != null;

        /*
         * Simulate the platform's resize delay.
         */
        sim.getHost().doResizeDelay();

        npar.setCpuCount(cpus);
    }

    /* package */synchronized public void discoverCpu( long[] min, long[] max, long[] count )
        throws SimException {

        // Only slot 0 of each array is written, so one element per array is enough.
        if( min.length < 1 || max.length < 1 || count.length < 1 ) {
            throw new SimException("input array too small");
        }

        Npar npar = Simulator.getInstance().getNpar();

        assert npar != null;

        // Host CPU values are filled in first as the defaults; for example, on a 4-CPU host with
        // iCAP off the caller gets min=max=count=4, and with iCAP on it gets the npar's min, max
        // and count.
        PlatformOs.getInstance().discoverCpu(min,max,count);

        if( npar.getIcap() ) {
            min[0] = npar.getCpuMin();
            max[0] = npar.getCpuMax();
            count[0] = npar.getCpuCount();
        }

        return;
    }

    /* package */public boolean updateIcapStatus() {
        return true;
    }

    /* package */public int discoverInactiveCpus() {
        // -1 stands for "could not be determined" when the simulator lookup throws.
        int inactiveCpus = -1;
        try {
            Npar npar = Simulator.getInstance().getNpar();
            assert npar != null;
            inactiveCpus = npar.getInactive();
        } catch( SimException e ) { }
        return inactiveCpus;
    }

    /* package */public int discoverTotalCpus() {
        int totalCpus = -1;
        try {
            Npar npar = Simulator.getInstance().getNpar();
            assert npar != null;
            totalCpus = npar.getTotal();
        } catch( SimException e ) { }
        return totalCpus;
    }

    /* package */public long discoverTicapSeconds() {
        // Same sentinel as the CPU counts: -1 when the TiCAP seconds cannot be read.
        long seconds = -1L;
        try {
            Npar npar = Simulator.getInstance().getNpar();
            assert npar != null;
            seconds = npar.getTicapSeconds();
        } catch( SimException e ) { }
        return seconds;
    }

    /* package */synchronized public String discoverNativeId() throws SimException {
        if( !isSupported() ) {
            throw new SimException("npars are not supported");
        }

        Simulator sim = Simulator.getInstance();
        Complex complex = sim.getComplex();
        Npar npar = sim.getNpar();

        assert complex != null; 
        assert npar != null;

        // Joins the complex id and the npar id around "_P"; complex "C1" with npar 2 gives
        // "C1_P2".
        return( complex.getId()+"_P"+npar.getId() );
    }

    /* package */synchronized public String discoverName() throws SimException {
        if( !isSupported() ) {
            throw new SimException("npars are not supported");
        }

        Npar npar = Simulator.getInstance().getNpar();

        assert npar != null;

        return npar.getName();
    }

    /* package */public int getUtilizationSize() throws SimException {
        // Delegated so npar utilization uses the same single-slot layout as the host.
        return PlatformOs.getInstance().getUtilizationSize();
    }

    /* package */public void computeUtilization( long[] useful, long[] total ) 
        throws SimException {

        PlatformOs.getInstance().computeUtilization( useful, total );
    }

    /* package */synchronized public long computeSize() throws SimException {
        Npar npar = Simulator.getInstance().getNpar();

        assert npar != null;

        // Size is the npar's configured CPU count, which setCpu changes, and not the host's CPU
        // count.
        return npar.getCpuCount();
    }

    /**
     * Constant answer; it does not consult the configuration.
     */
    public boolean isNestedPsetsSupported() {
        return true;
    }

}
