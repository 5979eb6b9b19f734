package com.hp.gwlm.platform.simulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Utilisation of one simulated container as cumulative tick counters. Each read of the useful
 * ticks takes the next sample (the last one repeats for ever) and adds it to the counters, so the
 * difference between two reads is the load of the samples in between. Callers read useful first,
 * then total.
 */
class DataSampleCollection {
    /** Samples still to come, a List of DataSample; never empty. */
    protected List samples;
    protected long ticksUseful;
    protected long ticksTotal;
    /** Further reads the current sample stays in focus. */
    protected long delay;
    /** Sample in focus; set by the base nextSample only. */
    private DataSample current;

    DataSampleCollection() {
        samples = new ArrayList();
        // Default sample, so containers created at run time have a load too.
        samples.add(new DataSample(50, 100));
    }

    /** Reads the &lt;datasample&gt; children of the owning element; with none the samples stay. */
    void parseXML(Element owner) throws SimException {
        List list = owner.getChildren("datasample");

        // An owner without <datasample> children keeps the default 50/100 sample.
        if (list.isEmpty()) return;

        // Any given sample replaces the default.
        samples.clear();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            DataSample sample = new DataSample();
            sample.parseXML((Element)iter.next());
            samples.add(sample);
        }
    }

    protected void nextSample() {
        // The last sample is read but never removed, so samples never empties and that sample
        // repeats.
        if (samples.size() > 1) {
            current = (DataSample)samples.remove(0);
        } else {
            current = (DataSample)samples.get(0);
        }

        ticksUseful += current.getUsefulTicks();
        ticksTotal += current.getTotalTicks();
        // delay 2 keeps this sample for three reads in all.
        delay = current.getDelay();
    }

    synchronized long getUsefulTicks() {
        // With the default 50/100 sample, reads give useful 50, 100, 150 and total 100, 200, 300.
        // Each difference, 50/100, is 50%.
        if (delay > 0) {
            delay--;
            // Re-apply the sample in focus; a subclass holding absolute values keeps them as they are.
            if (current != null) {
                ticksUseful += current.getUsefulTicks();
                ticksTotal += current.getTotalTicks();
            }
        } else {
            nextSample();
        }
        return ticksUseful;
    }

    /**
     * Does not advance; call after getUsefulTicks to get the same sample's total.
     */
    synchronized long getTotalTicks() {
        return ticksTotal;
    }
}
