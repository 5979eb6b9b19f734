package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * A host that is a vPar: the &lt;host type="vpar"&gt; element adds &lt;vparid&gt;, &lt;vparname&gt;
 * and &lt;cpumin&gt;. The vpar size is the OS CPU count.
 */
class Vpar extends Host {
    private String id;
    private String vparName;
    private int minCpus = -1;

    Vpar(Npar npar) {
        super(npar);
    }

    /**
     * The common host fields are parsed first. vparid, vparname and cpumin are required here, and
     * a missing one is reported as malformed.
     */
    void parseXML(Element n) throws SimException {
        super.parseXML(n);
        try {
            id = n.getChild("vparid").getTextTrim();
            vparName = n.getChild("vparname").getTextTrim();
            minCpus = Integer.parseInt(n.getChild("cpumin").getTextTrim());
        } catch (NumberFormatException e) {
            throw new SimException("Invalid integer value in vpar <host> element");
        } catch (NullPointerException e) {
            throw new SimException("Malformed vpar <host> element");
        }
    }

    String getId() {
        assert id != null;
        return id;
    }

    String getVparName() {
        assert vparName != null;
        return vparName;
    }

    int getCpuMin() {
        assert minCpus != -1;
        return minCpus;
    }

    /**
     * With cpumin 2 and cpumax 8, the values 2 and 8 are accepted and 1 and 9 are refused.
     */
    void setCpuCount(int cpus) throws SimException {
        // Bounds are inclusive, as for an npar.
        if (cpus < getCpuMin() || cpus > getCpuMax()) {
            throw new SimException("Total CPUs (" + cpus + ") would be out of bounds");
        }
        // This sets the field Host.getCpuCount reads. Pset 0's CPUs are not touched.
        this.cpus = cpus;
    }
}
