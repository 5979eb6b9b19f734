package com.hp.gwlm.util;

/**
 * Purpose: arithmetic on resource amounts done in whole granules of one
 * granularity, so that results are exact multiples of it.
 */
public class GranMath {

    private final double granularity;

    public GranMath(double granularity) {
        this.granularity = granularity;
    }

    /** amount to the nearest number of whole granules */
    public long toLong(double amount) {
        // Math.round rounds half up. With granularity 0.25, 0.3 gives 1 granule. Granularity must
        // not be zero.
        return Math.round(amount / granularity);
    }

    /** granules to amount */
    public double toDouble(long granules) {
        return granules * granularity;
    }

    public double add(double a, double b) {
        // Each operand is rounded first. With granularity 0.25, add(0.4, 0.4) gives 2 + 2 granules
        // = 1.0, not 0.75.
        return toDouble(toLong(a) + toLong(b));
    }

    public double subtract(double a, double b) {
        // Each operand is rounded before subtracting, as in add().
        return toDouble(toLong(a) - toLong(b));
    }
}
