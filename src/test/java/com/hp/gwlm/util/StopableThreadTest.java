/*
 * Checks that StopableThread.shutdown wakes a thread blocked in lockedSleep, that lockedSleep
 * returns true at once for zero or negative times, and that onShutdown runs before the thread
 * ends.
 */
package com.hp.gwlm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StopableThreadTest {

    static class Sleeper extends StopableThread {
        /**
         * The flags are volatile because the sleeper thread writes them and the test thread reads
         * them.
         */
        volatile boolean zeroSleep;
        volatile boolean longSleep = true;
        volatile boolean stopped;
        final CountDownLatch ready = new CountDownLatch(1);

        public void doRun() throws InterruptedException {
            // Both results are recorded before ready is counted down, so the test thread sees them
            // once its await returns.
            zeroSleep = lockedSleep(0) && lockedSleep(-5);
            ready.countDown();
            // The 60-second sleep must be cut short by shutdown, which makes lockedSleep return
            // false.
            longSleep = lockedSleep(60000L);
        }

        public void onShutdown() {
            stopped = true;
        }
    }

    @Test
    public void shutdownEndsLockedSleepAndRunsOnShutdown() throws Exception {
        Sleeper s = new Sleeper();
        // The start time lets the test require that shutdown finished in under 5 seconds, far
        // below the 60-second sleep.
        long start = System.currentTimeMillis();
        s.start();
        assertTrue("lockedSleep(<=0) returns at once", s.ready.await(5L, TimeUnit.SECONDS));
        s.shutdown(5000L);
        assertTrue(System.currentTimeMillis() - start < 5000L);
        assertTrue(s.zeroSleep);
        assertFalse("lockedSleep reports the shutdown", s.longSleep);
        assertTrue(s.stopped);
        assertTrue(s.isShutdown());
        assertEquals(Thread.State.TERMINATED, s.getState());
    }
}
