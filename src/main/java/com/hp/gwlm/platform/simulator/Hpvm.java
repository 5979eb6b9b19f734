package com.hp.gwlm.platform.simulator;

/**
 * Contains information gathered from HPVM dump.
 */
class Hpvm {

    /**
     * state defaults to true in the constructor; startable is set only for the NONVM entry while
     * parsing, or through setStartable for other guests.
     */
    protected boolean state, startable;
    private int vcpus = -1;          /** vCPUs from xml dump, rounded up */
    private Hpvmhost host;           /** Host object related to HPVM guest, if it is an HPVM host. */
    protected String nativeId,       /** nativeid from xml dump */
                     name;           /** Name from xml dump. */
    private boolean triggerOnSize,  /** Testing framework. */
            triggerOnSizeReboot,    /** Testing framework. */
            triggerOnUtil,          /** Testing framework. */
            triggerOnSetCpu,        /** Testing framework. */
            triggerOnSetCpuAb;      /** Testing framework. */
    private String[] triggerOnSizeVMs; /** Testing framework. */
    private String triggerOnSetCpuNonvm; /** Testing framework. */
    private int setCpuCountFailures; /** Testing framework. */

    /**
     * Native id of the NONVM entry; comparing nativeId against it decides whether this object is
     * the NONVM guest rather than a real VM.
     */
    private static final String HPVM_NONVM;
    static {
        String fullHpvmNv = com.hp.gwlm.common.ContainerTypes.getDefaultNativeID("hpvm");
        HPVM_NONVM = new String(fullHpvmNv);
    }

    /** Creates a new instance of HPVM guest. */
    Hpvm(com.hp.gwlm.platform.simulator.Host host) {
        if (host != null && host instanceof Hpvmhost) {
            this.host = (Hpvmhost) host;
        }
        state = true;
        // -1 marks entitlement and its bounds as unset until parseXML fills them; the getters
        // assert they are non-negative.
        ent = minEnt = maxEnt = -1;
        utilSamples = new DataSampleCollection();
    }


    /**
     * Entitlement as a percentage of the current number of vCPUs.
     */
    protected double ent;

    /** So we cannot break the %-range set-up for destructive HPVM guests */
    protected double minEnt, maxEnt;

    /** @return entitlement in terms of CPUs for this guest. */
    double getCpus() {
        // Entitlement is kept as a percent of vCPUs, so 4 vCPUs at 50% gives 2.0 CPUs.
        assert (ent >= 0): ent;
        return this.getVcpus() * ent / 100;
    }

    /** @return min entitlement percent in terms of CPUs for this guest. */
    double getCpuMin() {
        assert (minEnt >= 0 && minEnt <= 100): minEnt;
        return this.getVcpus() * minEnt / 100;
    }

    /** @return max entitlement percent in terms of CPUs for this guest. */
    double getCpuMax() {
        assert (maxEnt >= 0 && maxEnt <= 100): maxEnt;
        return this.getVcpus() * maxEnt / 100;
    }

    /** Sets the guest's CPU entitlement, stored as a percentage of its vCPUs.
     * @param total: New cpu entitlement to be set for HPVM guest */
    void setCpuCount(double total) throws com.hp.gwlm.common.SetCpuPlatformException, com.hp.gwlm.common.ContainerStoppedPlatformException {

        if (this.getState() == false) {
            throw new com.hp.gwlm.common.ContainerStoppedPlatformException(nativeId);
        }
        // Bounds are checked in CPUs, not percent: with 4 vCPUs and minEnt 5, maxEnt 99 the
        // allowed range is 0.2 to 3.96.
        if (total < this.getCpuMin() || total > this.getCpuMax()) {
            throw new com.hp.gwlm.common.SetCpuPlatformException("Total CPUs (" + total + ") " + "would be out of bounds" + " [" + this.getCpuMin() + " - " + this.getCpuMax() + "]");
        }

        // Injected failures are counted down only after the bounds check passes, so an
        // out-of-range request never uses up one of them.
        if (setCpuCountFailures > 0) {
            setCpuCountFailures--;
            throw new com.hp.gwlm.common.SetCpuPlatformException("setCpuCount() made to fail");
        }
        else {
            // Converts back to percent of vCPUs: 3.0 CPUs on 4 vCPUs stores 75.
            ent = (total / this.getVcpus()) * 100;
            return;
        }
    }


    /** Retrieves HPVM guest nativeId. */
    String getNativeId() {
        assert (this.nativeId != null);
        return this.nativeId;
    }

    /** Returns "name" from xml file, or "nativeid" if the name is null. */
    String getName() {
        assert (this.nativeId != null);
        if (this.name != null) {
            return this.name;
        }
        else {
            return this.nativeId;
        }
    }

    /** For the Reader to handle XML fields, create a new HPVM Guest container. */
    void parseXML(org.jdom.Element hpvmGuestNode) throws com.hp.gwlm.platform.simulator.SimException {

        try {
            this.nativeId = hpvmGuestNode.getChild("nativeid").getText();
            // Only the NONVM entry is marked startable here; other guests keep the default until
            // setStartable is called.
            if (this.nativeId.equals(HPVM_NONVM)) {
                this.startable = true;
            }
            // name is optional; a missing element leaves it null, and getName then falls back to
            // nativeId.
            try {
                this.name = hpvmGuestNode.getChild("name").getText();
            }
            catch (NullPointerException npe) {
                this.name = null;
            }
            // A fractional vcpus value is rounded up, so 1.5 becomes 2; cpus is then turned into a
            // percent of that count, e.g. cpus 1 on 2 vCPUs gives 50.
            this.vcpus = (int) Math.ceil(Double.parseDouble(hpvmGuestNode.getChild("vcpus").getText()));
            /* Convert cpus into entitlement */
            this.ent = (Double.parseDouble(hpvmGuestNode.getChild("cpus").getText()) / this.getVcpus()) * 100;

            // Make up some guesses for entitlement min/max
            com.hp.gwlm.platform.simulator.Host hostT = com.hp.gwlm.platform.simulator.Simulator.getInstance().getHost();
            if (hostT instanceof com.hp.gwlm.platform.simulator.Hpvmhost) {
                com.hp.gwlm.platform.simulator.Hpvmhost hvmhost = (com.hp.gwlm.platform.simulator.Hpvmhost) hostT;
                // On an HPVM host, NONVM may range from the host's minimum NONVM percent up to
                // 100, and each guest is capped at 100 minus that minimum, so 1% stays reserved by
                // default.
                if (this.nativeId.equals(HPVM_NONVM)) {
                    assert this.vcpus == hvmhost.getCpuCount(): "NONVM vcpus don't match host CPU count";
                    this.minEnt = hvmhost.getMinNonvmPct();
                    this.maxEnt = 100;
                }
                else {
                    this.minEnt = hvmhost.getMinGuestPct();
                    this.maxEnt = 100 - hvmhost.getMinNonvmPct();
                }
            }
            else {		// Cannot guess at defaults. This will do.
                if (this.nativeId.equals(HPVM_NONVM)) {
                    this.minEnt = 1;
                    this.maxEnt = 100;
                }
                else {
                    this.minEnt = 5;
                    this.maxEnt = 99;
                }
            }

            // The NONVM entry keeps state true; only real guests read <state>, and any text other
            // than "on", ignoring case, means off.
            if (!this.nativeId.equals(HPVM_NONVM)) {
                org.jdom.Element stateE = hpvmGuestNode.getChild("state");
                if (null != stateE) {
                    this.state = stateE.getText().equalsIgnoreCase("on");
                }
            }
            assert (!this.state || this.ent >= this.minEnt): "Entitlement " + this.ent + " out of range " + this.minEnt + " <= " + this.ent;

        }
        catch (NumberFormatException nfe) {
            throw new com.hp.gwlm.platform.simulator.SimException("Invalid numeric value" + " in <hpvmguest> element");
        }
        catch (NullPointerException npe) {
            throw new com.hp.gwlm.platform.simulator.SimException("Malformed <hpvmguest> element" + this.toString());
        }

        // Utilization samples are read only after the fields parse without error.
        this.utilSamples.parseXML(hpvmGuestNode);
    }

    /** Number of CPU ticks used so far for this guest. */
    long getUsefulTicks() {
        assert (this.nativeId != null);
        return this.utilSamples.getUsefulTicks();
    }

    /** Number of CPU ticks in use / available for this guest. */
    long getTotalTicks() {
        assert (this.nativeId != null);
        return this.utilSamples.getTotalTicks();
    }

    /** Utilization datasamples, i.e. list of DataSample. */
    protected com.hp.gwlm.platform.simulator.DataSampleCollection utilSamples;

    /** Returns nr of "vcpus" if the hpvm guest is not NONVM, nr of Host CPUs otherwise. */
    int getVcpus() {
        assert (this.nativeId != null);

        int vcpus;
        // NONVM with a known HPVM host reports the host's CPU count; if no host was given to the
        // constructor it falls back to the parsed vcpus.
        if (this.nativeId.equals(HPVM_NONVM) && null != this.host) {
            vcpus = this.host.getCpuCount();
        }
        else {
            vcpus = this.vcpus;
        }

        assert vcpus > 0: vcpus;
        return vcpus;
    }

    /** Returns true if guest is online. */
    boolean getState() {
        assert (this.nativeId != null);

        return this.state;
    }

    void setState(boolean turn_state_on_off) {
        assert (this.nativeId != null);

        if (this.isNonvm()) {
            return;		// NONVM guest is left unchanged
        }

        // A guest switched from off to on restarts at 5% entitlement; a guest that was already on
        // keeps its value.
        if (turn_state_on_off == true && this.state == false) {
            this.ent = 5;
        }
        this.state = turn_state_on_off;
    }

    void setStartable(boolean startable) {
        assert (this.nativeId != null);

        if (this.isNonvm()) {
            return;		// NONVM guest is left unchanged
        }
        this.startable = startable;
    }

    public String toString() {
        StringBuffer output = new StringBuffer();
        output.append(" NativeId : " + this.nativeId + "\n");
        output.append(" vCPUs: " + this.vcpus + "\n");
        output.append(" Entitlement: " + this.ent + "\n");
        output.append(" min Entitlement: " + this.minEnt + "\n");
        output.append(" max Entitlement: " + this.maxEnt + "\n");
        output.append(" start-able: " + this.startable + "\n");
        output.append(" state: " + this.state + "\n");
        return output.toString();
    }

    /** Return the start-able state of an HPVM guest || nonvm. For simulator use only. */
    boolean getStartable() {
        assert (this.nativeId != null);
        return this.startable;
    }

    /** HPVM testing framework */
    void setTriggerOnSetCpu() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        // setTriggerOnSetCpu and setTriggerOnSetCpuAb exclude each other; only one may be armed at
        // a time.
        assert (this.triggerOnSetCpuAb == false);
        this.triggerOnSetCpu = true;
    }
    void setTriggerOnSetCpuAb() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        assert (this.triggerOnSetCpu == false);
        this.triggerOnSetCpuAb = true;
    }
    void setTriggerOnSize() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        this.triggerOnSize = true;
    }
    void setTriggerOnSize(String vms[]) {
        setTriggerOnSize();
        this.triggerOnSizeVMs = vms;
    }
    void setTriggerOnSizeReboot() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        this.triggerOnSizeReboot = true;
    }
    /** Testing framework */
    void setTriggerOnUtil() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        this.triggerOnUtil = true;
    }
    void setTriggerOnSetCpuNonvm(String vm) {
        assert (this.nativeId != null);
        assert (this.isNonvm());
        assert (!vm.equals(HPVM_NONVM));
        this.triggerOnSetCpuNonvm = vm;
    }

    /**
     * Each isTrigger/getTrigger query is one-shot: it returns the armed value and clears it.
     */
    boolean isTriggerOnSetCpu() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        boolean retVal = this.triggerOnSetCpu;
        this.triggerOnSetCpu = false;
        return retVal;
    }
    boolean isTriggerOnSetCpuAb() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        boolean retVal = this.triggerOnSetCpuAb;
        this.triggerOnSetCpuAb = false;
        return retVal;
    }
    /** Testing framework */
    boolean isTriggerOnSize(String[][] newSize) {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        assert (1 == newSize.length);
        boolean retVal = this.triggerOnSize;

        if (retVal) {
            newSize[0] = this.triggerOnSizeVMs;
        }
        this.triggerOnSize = false;
        this.triggerOnSizeVMs = null;
        return retVal;
    }
    boolean isTriggerOnSizeReboot() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        boolean retVal = this.triggerOnSizeReboot;
        this.triggerOnSizeReboot = false;
        return retVal;
    }
    boolean isTriggerOnUtil() {
        assert (this.nativeId != null);
        assert (!this.isNonvm());
        boolean retVal = this.triggerOnUtil;
        this.triggerOnUtil = false;
        return retVal;
    }
    String getTriggerOnSetCpuNonvm() {
        assert (this.nativeId != null);
        assert (this.isNonvm());
        String retVal = this.triggerOnSetCpuNonvm;
        this.triggerOnSetCpuNonvm = null;
        return retVal;
    }

    /** @return true if this is the NONVM guest. */
    boolean isNonvm() {
        return (this.nativeId.equals(HPVM_NONVM)) ? true : false;
    }

    /** Test framework: failures in setting HPVM guest CPU count.
     * @param failNrCycles: How many setCpuCount calls are made to fail.
     */
    void failSetCpuCount(int failNrCycles) {
        assert (this.nativeId != null);
        setCpuCountFailures = failNrCycles;
    }
}
