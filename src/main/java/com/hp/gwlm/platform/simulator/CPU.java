package com.hp.gwlm.platform.simulator;

/**
 * One simulated processor; it belongs to exactly one Pset at a time.
 */
class CPU {
    /**
     * The id never changes; no setter exists.
     */
    private int id;

    CPU(int id) {
        this.id = id;
    }

    int getID() {
        return id;
    }

    public String toString() {
        // Ends with a newline because Pset.toString lists one CPU per line.
        return "CPU [id: " + id + "]\n";
    }
}
