package com.hp.gwlm.util;

/**
 * Purpose: the texts a LogThrottle logs when it starts, continues and stops
 * hushing a repeated error. repeats is the number of failing passes so far.
 */
public interface LogThrottleMsg {

    /**
     * repeats is burst + 1 here. For msgSuppressEnd, it is the number of failing passes before the
     * clean one.
     */
    String msgSuppressBegin(int repeats);

    String msgSuppressStill(int repeats);

    String msgSuppressEnd(int repeats);
}
