/*
 * Simulator model of an nPartition. parseXML fills the name, id, CPU bounds and count, ticap
 * seconds and the icap and ticap flags from an <npar> element, and the getters return them
 * afterwards. Numeric fields start at -1 and strings at null to mark them as not yet set, and the
 * getters check this by assertion, so parseXML must run before any read. setCpuCount is the one
 * setter and keeps the count within the parsed minimum and maximum.
 */
package com.hp.gwlm.platform.simulator;

/**
 * <P> Simulator representation of an nPartition. </P>
 */
class Npar {

    protected String nparName;
    protected String id;
    protected boolean icap, ticap;

    /**
     * A value of -1 means the field has not been read yet; the matching getter asserts against it.
     */
    protected int minCpus = -1,
        maxCpus = -1,
        cpus = -1,
        total = -1,
        inactive = -1;
    protected long ticapSeconds = -1;

    /** Creates a new instance of Npar. */
    Npar() {

        id = null;
        nparName = null;
        icap = ticap = false;
    }

    int getCpuMin() {

        assert minCpus != -1;
        return minCpus;
    }

    int getCpuMax() {

        assert maxCpus != -1;
        return maxCpus;
    }

    int getTotal() {

        assert total != -1;
        return total;
    }

    int getInactive() {

        assert inactive != -1;
        return inactive;
    }

    long getTicapSeconds() {

        assert ticapSeconds != -1;
        return ticapSeconds;
    }

    int getCpuCount() {

        assert cpus != -1;
        return cpus;
    }

    String getName() {

        assert nparName != null;
        return nparName;
    }

    void setCpuCount(int cpus) throws SimException {

        // Both bounds are inclusive. With cpumin 2 and cpumax 8, the values 2 and 8 are accepted,
        // while 1 or 9 throws and leaves cpus unchanged.
        if(cpus < minCpus || cpus > maxCpus) {
            throw new SimException("Total CPUs (" + cpus + ") " + 
                "would be out of bounds");
        }

        this.cpus = cpus;
    }

    String getId() {

        assert this.id != null;
        return this.id;
    }

    boolean getIcap() {

        return this.icap;
    }

    boolean getTicap() {

        return this.ticap;
    }

    /** For the Reader to handle XML fields, create a new Npar Container. */
    void parseXML(org.jdom.Element nparNode) throws SimException {

        try{

            // A missing child element makes getChild return null, so getText throws
            // NullPointerException, which is reported below as a malformed element.
            this.nparName = nparNode.getChild("name").getText();
            this.minCpus = Integer.parseInt(
                nparNode.getChild("cpumin").getText()
            );
            this.maxCpus = Integer.parseInt(
                nparNode.getChild("cpumax").getText()
            );
            this.ticapSeconds = Long.parseLong(
                nparNode.getChild("ticap_seconds").getText()
            );
            this.cpus = Integer.parseInt(
                nparNode.getChild("cpus").getText()
            );
            this.id = nparNode.getChild("id").getText();

            String icapS = nparNode.getChild("icap").getText();
            // Boolean's string constructor yields true only for "true" in any letter case. Any
            // other text, such as "yes", gives false.
            this.icap = new Boolean(icapS).booleanValue();
            String ticapS = nparNode.getChild("ticap").getText();
            this.ticap = new Boolean(ticapS).booleanValue();
        }
        catch(NumberFormatException nfe) {
            throw new SimException("Invalid integer value in "
                + "<npar> element");
        }
        catch(NullPointerException npe) {
            throw new SimException("Malformed <npar> element");
        }
    }

    /** Method for debugging uses. */
    public String toString() {

        // Only the name and id are printed; a field that is not set shows as "null".
        StringBuffer output = new StringBuffer();
        output.append(" Npar name: " +  this.nparName + "\n");
        output.append(" Npar id: " +  this.id + "\n");

        return output.toString();
    }
}
