package com.hp.gwlm.platform.simulator;

/** Derived from Host, it implements HPVM specific details. */
class Hpvmhost extends com.hp.gwlm.platform.simulator.Host {
    /**
     * The HPVM lock is modelled as an owner string; null means the lock is free.
     */
    private String hpvmLockOwner = null;    /* current holder of the HPVM lock, or null */
    /** Minimum number of CPUs, from the xml dump. */
    protected int minCpus;
    
    static final double DEFAULT_MIN_GUEST_PCT = 5.0;
    private double minGuestPct = DEFAULT_MIN_GUEST_PCT;
    static final double DEFAULT_MIN_NONVM_PCT = 1.0;
    private double minNonvmPct = DEFAULT_MIN_NONVM_PCT;
    private long hpvmMode = 0L;

    /** Creates a new HPVM host. */
    Hpvmhost(com.hp.gwlm.platform.simulator.Npar npar) {
        
        super(npar);
        minCpus = -1;
        // The host takes the PRM lock as soon as it is built.
        super.prmLock("vm_fssagt:1234");
    }

    /** @return minimum number of CPUs. */
    int getCpuMin() {
        assert (minCpus != -1);
        
        return minCpus;
    }
    
    double getMinNonvmPct() {
	return minNonvmPct;
    }
    
    double getMinGuestPct() {
	return minGuestPct;
    }
    
    void setHpvmMode(long mode) {
	hpvmMode = mode;
    }
    long getHpvmMode() {
	return hpvmMode;
    }

    /** Set Hpvm global lock, unless it is already held by another caller.
     * @param newOwner new lock owner, or null to release the lock.
     *
     * @return Hpvm global lock owner if it is held, and NULL if acquire lock successful.
     */
    synchronized String hpvmLock(String newOwner) {

        // Any caller may release the lock by passing null; ownership is not checked on release.
        if (newOwner == null) {	// release global lock
            hpvmLockOwner = null; 
            return null;
        }

	// Re-acquiring by the current owner succeeds, so the lock is re-entrant per owner string; any
	// other owner gets the holder's name back.
	if ( hpvmLockOwner == null || hpvmLockOwner.equals(newOwner)) {
	    hpvmLockOwner = newOwner;
	    return null;
	}
        return hpvmLockOwner;
    }

    /** @return current HPVM lock owner, or null */
    synchronized String getHpvmLockOwner() { return hpvmLockOwner; }

    /** For the Reader to handle XML fields, create a new host container. 
     * Called with content of a <host/> element. */
    void parseXML(org.jdom.Element hostNode) 
	    throws com.hp.gwlm.platform.simulator.SimException {
        
        try {
            super.parseXML(hostNode);
            
            // cpumin is required; minguestpct and minnonvmpct are optional and otherwise keep the
            // 5% and 1% defaults.
            this.minCpus = Integer.parseInt(hostNode.getChild("cpumin").getText());
            org.jdom.Element mgpE = hostNode.getChild("minguestpct");
            if (mgpE != null) {
		this.minGuestPct= Double.parseDouble(mgpE.getText());
	    }
            org.jdom.Element mnmnpE = hostNode.getChild("minnonvmpct");
            if (mnmnpE != null) {
		this.minNonvmPct= Double.parseDouble(mnmnpE.getText());
	    }
        }
	catch (NumberFormatException nfe) {
            throw new com.hp.gwlm.platform.simulator.SimException("Invalid "
 			+ "integer value in HP VM <host> element");
        }
	catch (NullPointerException npe) {
            throw new com.hp.gwlm.platform.simulator.SimException("Malformed HP VM <host> element");
        }
    }

    /** Method for debugging uses. */
    public String toString() {
        StringBuffer output = new StringBuffer();
        output.append(" Name: " + this.getHostName() + "\n");
        output.append(" CPUs: " + this.getCpuCount() + "\n");
        output.append(" min CPUs: " + this.getCpuMin() + "\n");
        output.append(" max CPUs: " + this.getCpuMax() + "\n");
        return output.toString();
    }
}
