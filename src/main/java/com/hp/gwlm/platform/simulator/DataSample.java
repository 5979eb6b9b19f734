package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * One utilisation sample: &lt;datasample useful="N" total="N" [delay="N"]/&gt;. For CPU containers
 * useful/total are the ticks of one interval; for an MRG they are absolute used/total memory. delay
 * is the number of further reads the sample stays in focus.
 */
class DataSample {
    private long useful;
    private long total;
    private long delay;

    /**
     * The fields stay 0 until parseXML fills them.
     */
    DataSample() {
    }

    /**
     * delay stays 0, so the sample lasts one read.
     */
    DataSample(long useful, long total) {
        this.useful = useful;
        this.total = total;
    }

    void parseXML(Element n) throws SimException {
        try {
            // A missing attribute fails on trim() and is reported as a malformed element.
            useful = Long.parseLong(n.getAttributeValue("useful").trim());
            total = Long.parseLong(n.getAttributeValue("total").trim());
            // delay defaults to 0, so a sample without it is used for a single read.
            delay = Long.parseLong(n.getAttributeValue("delay", "0").trim());
        } catch (NumberFormatException e) {
            throw new SimException("Invalid integer value in <datasample> element");
        } catch (NullPointerException e) {
            throw new SimException("Malformed <datasample> element");
        }
    }

    long getUsefulTicks() {
        return useful;
    }

    long getTotalTicks() {
        return total;
    }

    long getDelay() {
        return delay;
    }
}
