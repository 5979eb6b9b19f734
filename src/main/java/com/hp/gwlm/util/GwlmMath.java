package com.hp.gwlm.util;

/**
 * Purpose: conversion between resource amounts and whole granules. The
 * overload that runs depends on the static type of the first argument.
 */
public final class GwlmMath {

    private GwlmMath() {
    }

    /** amount to the nearest number of whole granules */
    public static long cvt(double amount, double granularity) {
        // Rounds half up to whole granules, as GranMath does.
        return Math.round(amount / granularity);
    }

    /** granules to amount */
    public static double cvt(long granules, double granularity) {
        // An int argument such as cvt(3, 0.25) selects this overload and gives the amount 0.75.
        return granules * granularity;
    }
}
