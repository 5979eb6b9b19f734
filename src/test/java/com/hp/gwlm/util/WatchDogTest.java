/*
 * Checks that WatchDog runs its Runnable once when the timeout passes without a reset, and never
 * after destruct.
 */
package com.hp.gwlm.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class WatchDogTest {

    @Test
    public void resetPostponesAndFiresOnce() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        WatchDog d = new WatchDog(new Runnable() {
            public void run() { fired.incrementAndGet(); }
        }, 1000L);
        // Four resets 300 ms apart span 1200 ms, past the 1000 ms timeout, yet each restarts the
        // wait, so nothing fires.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300L);
            d.reset();
        }
        assertEquals(0, fired.get());
        // Two seconds without a reset fire the Runnable exactly once, not repeatedly.
        Thread.sleep(2000L);
        assertEquals(1, fired.get());
    }

    @Test
    public void destructCancels() throws Exception {
        final AtomicInteger fired = new AtomicInteger();
        WatchDog d = new WatchDog(new Runnable() {
            public void run() { fired.incrementAndGet(); }
        }, 100L);
        d.destruct();
        Thread.sleep(300L);
        assertEquals(0, fired.get());
    }
}
