/*
 * Checks ThreadedQueue's retry and shutdown. RetryQueue records every item handed to process and
 * refuses an item the first time it is seen, so each item needs exactly two attempts. The
 * retryPause field, set in the constructor to 50 ms, is what the second test raises to hold the
 * worker in a long pause.
 */
package com.hp.gwlm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ThreadedQueueTest {

    /** Records each call; refuses the first attempt of every item. */
    static class RetryQueue extends ThreadedQueue {
        final List calls = new ArrayList();

        RetryQueue() {
            super("test queue");
            retryPause = 50L;
        }

        public boolean process(Object item) {
            synchronized (calls) {
                calls.add(item);
                // notifyAll wakes the second test, which waits on calls for the first attempt.
                calls.notifyAll();
                // The two indexes differ only once the item is listed twice: the first "a" gives 0
                // and 0 and is refused, the second gives 0 and 1 and succeeds.
                return calls.lastIndexOf(item) != calls.indexOf(item);
            }
        }
    }

    @Test
    public void refusedItemIsRetriedInOrder() throws Exception {
        RetryQueue q = new RetryQueue();
        q.enqueue("a");
        q.enqueue("b");
        long end = System.currentTimeMillis() + 5000L;
        // Polls for up to 5 seconds until both items have been accepted and the queue is empty.
        while (!q.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        // "b" is not tried until "a" succeeds on its retry, giving a, a, b, b.
        assertEquals("[a, a, b, b]", q.calls.toString());
        q.shutdown();
    }

    @Test
    public void shutdownDropsWaitingItemsAndStops() throws Exception {
        RetryQueue q = new RetryQueue();
        // With a 60-second pause after "a" is refused, the worker sits in that pause, which
        // shutdown must end.
        q.retryPause = 60000L;
        q.enqueue("a");
        q.enqueue("b");
        synchronized (q.calls) {
            while (q.calls.isEmpty()) {
                q.calls.wait();
            }
        }
        long start = System.currentTimeMillis();
        q.shutdown();
        assertTrue(System.currentTimeMillis() - start < 5000L);
        assertEquals(0, q.size());
        // An item enqueued after shutdown is never processed, and neither is the dropped "b", so
        // calls stays [a].
        q.enqueue("c");
        Thread.sleep(100L);
        assertEquals("[a]", q.calls.toString());
    }
}
