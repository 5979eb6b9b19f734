package com.hp.gwlm.controls;

/**
 * One utilization reading of a container, the cumulative useful and total tick counters
 * the platform fills in. The utilization over an interval is the quotient of the differences of
 * two readings.
 */
class UtilizationMemento {
    final long[] useful;
    final long[] total;

    /**
     * Keeps the arrays as given, so the caller must not refill them afterwards.
     */
    UtilizationMemento(long[] useful, long[] total) {
        this.useful = useful;
        this.total = total;
    }

    double diffUseful(UtilizationMemento o) {
        return sum(useful) - sum(o.useful);
    }

    double diffTotal(UtilizationMemento o) {
        return sum(total) - sum(o.total);
    }

    static double sum(long[] a) {
        // E.g. readings summing to 1500 useful ticks now and 1000 before give a diffUseful of 500.
        double s = 0;
        for (int i = 0; i < a.length; i++) {
            s += a[i];
        }
        return s;
    }
}
