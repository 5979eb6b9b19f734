package com.hp.gwlm.platform.simulator;

/**
 * <P> Simulator representation of an MRG. </P>
 */
class Mrg {

    /**
     * Smallest slice size for an MRG.
     */
    static final long MINIMUM_SIZE =
        (long) com.hp.gwlm.common.ContainerTypes.getGranularity("mrg").get("CPU");

    /**
     * Order in compareTo and equality come from id alone; size takes no part in them.
     */
    private static final int SIM_PAGESIZE = 4096;

    /** Unique identifier that Simulator uses to track MRGs' */
    private long id;

    /** Size of MRG in bytes (TOTAL) */
    private long size;

    /** Utilization information */
    private com.hp.gwlm.platform.simulator.MrgDataSampleCollection utilSamples;

    /** Default constructor. */
    Mrg() {
        this(-1, -1);
    }

    /** Creates a new instance of MRG. */
    Mrg(long i, long s) {

        this.id = i;
        this.size = s;
        utilSamples = new com.hp.gwlm.platform.simulator.MrgDataSampleCollection();
    }



    /** Retrieves the id of an MRG
     * precondition: id is set with an Integer > -1
     */
    long getID() {

        assert id != -1;
        return id;
    }

    /** Retrieves the size of an MRG.
     * precondition: id is set with an Integer > -1
     */
    long getSize() {

        assert id != -1;
        return size;
    }

    /** Set the size of the MRG.
     * precondition: id is set with an Integer > -1
     */
    void setSize(long s) {

        assert id != -1;
        size = s;
    }

    /** For the Reader to handle XML fields, create a new MRG.
     */
    void parseXML(org.jdom.Element mwm) throws SimException {

        try {
            // Both id and size attributes are required; a missing one surfaces as a
            // NullPointerException and is reported as a malformed element.
            id = Long.parseLong(mwm.getAttributeValue("id"));
            size = strToSize(mwm.getAttributeValue("size"));
        }
        catch(NumberFormatException nfe) {
            throw new SimException("Invalid integer value in "
                + "<mrg> element");
        }
        catch(NullPointerException npe) {
            throw new SimException("Malformed <mrg> element");
        }

        this.utilSamples.parseXML(mwm);
    }

    /** Retrieves the utilisation of an MRG.
     * precondition: id is set with an Integer > -1
     */
    long getUsed() {

        assert id != -1;
        return utilSamples.getUsefulTicks();
    }

    /** Retrieves the total number of ticks for an MRG.
     * precondition: id is set with an Integer > -1
     */
    long getTotal() {

        assert id != -1;
        return utilSamples.getTotalTicks();
    }

    long computeSize() {

        assert id != -1;
        return size;
    }

    void destruct() {

        // After destruct, id is -1 and every asserting getter fails, so the object must not be
        // used any further.
        id = -1;
    }

    //Allowed for sorting
    public int compareTo(Object mg) throws ClassCastException {

	if (mg instanceof com.hp.gwlm.platform.simulator.Mrg) {
	    com.hp.gwlm.platform.simulator.Mrg tmp = (com.hp.gwlm.platform.simulator.Mrg) mg;
	    if (this.id < tmp.id) {
		return -1;
	    }
            else if (this.id > tmp.id) {
		return 1;
	    }
            return 0;

	}
	throw new ClassCastException("Cannot compare objects.");
    }

    static long strToSize(String str) throws SimException {

	// Accepts digits with an optional m or g suffix in either case, so "2g" gives 2147483648 bytes
	// and "512" stays 512 bytes.
	java.util.regex.Pattern p = java.util.regex.Pattern.compile("(\\d+)([mMgG])?");
	java.util.regex.Matcher m = p.matcher(str);

	if (!m.matches())
	    throw new SimException("Syntax error in <size> of mrg element.");
	String sizeStr = m.group(1);
	if (sizeStr == null) {
	    throw new SimException("Syntax error in <size> of mrg element.");
	}
	long size = Long.parseLong(sizeStr);
	long order = 1;
	String unit = m.group(2);
	if (unit != null) {
	    if (unit.equalsIgnoreCase("m")) {
		// The multipliers are int constants; the size times order product is computed in long, but
		// a very large count can still overflow it.
		order = 1024 * 1024;
	    } else if (unit.equalsIgnoreCase("g")) {
		order = 1024 * 1024 * 1024;
	    }
	}
	size = size * order;
	return size;
    }
}
