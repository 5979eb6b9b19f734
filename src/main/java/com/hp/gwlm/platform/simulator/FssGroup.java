/*
 * Holds one fair-share scheduler group, either read from an fssgroup element by parseXML or built
 * directly from an id and a share count. Its size is its share count, and its tick counts come
 * from the datasample children that parseXML hands to a DataSampleCollection. With the no-argument
 * constructor, parseXML must run before getID, because id starts at -1 and getID asserts it is not
 * negative.
 */
package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * Fair-share scheduler group: &lt;fssgroup id=".." shares=".."&gt; with optional &lt;datasample&gt;
 * children. Group 0 is the system group.
 */
class FssGroup {
    private long id = -1;
    private long shares;
    private DataSampleCollection utilSamples = new DataSampleCollection();

    FssGroup() {
    }

    FssGroup(long id, long shares) {
        this.id = id;
        this.shares = shares;
    }

    void parseXML(Element n) throws SimException {
        try {
            id = Long.parseLong(n.getAttributeValue("id").trim());
            shares = Long.parseLong(n.getAttributeValue("shares").trim());
        } catch (NumberFormatException e) {
            throw new SimException("Invalid integer value in <fssgroup> element");
        } catch (NullPointerException e) {
            throw new SimException("Malformed <fssgroup> element");
        }

        utilSamples.parseXML(n);
    }

    long getID() {
        assert id >= 0;
        return id;
    }

    /** The size of a group is its number of shares. */
    long computeSize() {
        return shares;
    }

    void setSize(long shares) {
        this.shares = shares;
    }

    long getUsefulTicks() {
        return utilSamples.getUsefulTicks();
    }

    long getTotalTicks() {
        return utilSamples.getTotalTicks();
    }

    public String toString() {
        return "FssGroup [id: " + id + ", shares: " + shares + "]\n";
    }
}
