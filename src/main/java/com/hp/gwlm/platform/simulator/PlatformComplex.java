package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformComplexInf;

/**
 *  <P>Class providing discovery techniques for the Complex that the Simulator is
 *  representing.</P>
 */
public class PlatformComplex implements PlatformComplexInf {

    private static PlatformComplex instance;

    /**
     *  <P>Returns the singleton instance.</P>
     */
    static synchronized PlatformComplex getInstance() {

	// Lazy creation inside a synchronized method keeps the instance single when several threads
	// call this.
	if(instance == null)
	    instance = new PlatformComplex();
	return(instance);
    }

    /**
     *  <P>Private constructor for the singleton.</P>
     */
    private PlatformComplex() {
    }

    /**
     * <P> Method to discover the platform Complex nativeId, as held by the
     * Simulator's Complex.</P>
     */
    public synchronized String discoverNativeId() throws SimException {

        // Reads from the Simulator's current Complex on every call, so nothing is cached here.
        return Simulator.getInstance().getComplex().getId();
    }

    /**
     * <P> Method to discover the platform Complex name, as held by the
     * Simulator's Complex.</P>
     */
    public synchronized String discoverName() throws SimException {

        return Simulator.getInstance().getComplex().getName();
    }
}
