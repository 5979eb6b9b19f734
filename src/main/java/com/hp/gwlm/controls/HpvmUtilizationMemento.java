package com.hp.gwlm.controls;

/**
 * A utilization reading whose useful ticks cover all of the container's CPUs while its
 * total ticks count for one CPU (an HPVM guest, an FSS group). The total difference is scaled by
 * the container's size in CPUs.
 */
class HpvmUtilizationMemento extends UtilizationMemento {
    private final double size;

    HpvmUtilizationMemento(long[] useful, long[] total, double size) {
        super(useful, total);
        this.size = size;
    }

    double diffTotal(UtilizationMemento o) {
        // For example, 1000 total ticks for a 2.5-CPU container count as 2500, which matches
        // useful ticks summed over its CPUs.
        return super.diffTotal(o) * size;
    }
}
