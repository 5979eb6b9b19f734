package com.hp.gwlm.util;

/**
 * Purpose: keeps a repeated error from flooding the log. The caller brackets
 * each pass of its work with open() and close() and reports failures with
 * error(). A pass with at least one error is a failing pass.
 * <ul>
 * <li>During the first <code>burst</code> failing passes in a row every error
 * is logged at SEVERE.</li>
 * <li>The next failing pass logs msgSuppressBegin instead, and errors are
 * hushed from then on.</li>
 * <li>While hushed, msgSuppressStill is logged at the <code>firstReminder</code>th
 * failing pass, then every <code>reminderEvery</code> passes, and whenever
 * <code>maxQuietMs</code> have passed since the last message.</li>
 * <li>A pass that closes without error logs msgSuppressEnd (if hushed) and
 * starts the count again.</li>
 * </ul>
 */
public class LogThrottle {

    private final int burst;

    private final int firstReminder;

    private final int reminderEvery;

    private final long maxQuietMs;

    private final LogThrottleMsg msg;

    /** failing passes in a row */
    private int repeats = 0;

    private boolean passFailed = false;

    private long lastMessage = 0;

    public LogThrottle(int burst, int firstReminder, int reminderEvery, long maxQuietMs,
                       LogThrottleMsg msg) {
        this.burst = burst;
        this.firstReminder = firstReminder;
        this.reminderEvery = reminderEvery;
        this.maxQuietMs = maxQuietMs;
        this.msg = msg;
    }

    /** Starts a pass. */
    public synchronized void open() {
        passFailed = false;
    }

    /** Reports one failure of the current pass. */
    public synchronized void error(String text) {
        long now = System.currentTimeMillis();
        // Only the first error of a pass counts the pass.
        if (!passFailed) {
            passFailed = true;
            repeats++;
            // Example with burst 3, firstReminder 10, reminderEvery 5: passes 1 to 3 log their
            // errors and pass 4 logs the begin text. Reminders come at passes 10, 15, 20 and so
            // on, or once maxQuietMs have passed. reminderEvery must not be 0, or the modulo
            // throws ArithmeticException.
            if (repeats == burst + 1) {
                Log.severe(msg.msgSuppressBegin(repeats));
                lastMessage = now;
            } else if (repeats > burst + 1
                       && (repeats == firstReminder
                           || (repeats > firstReminder
                               && (repeats - firstReminder) % reminderEvery == 0)
                           || now - lastMessage >= maxQuietMs)) {
                Log.severe(msg.msgSuppressStill(repeats));
                lastMessage = now;
            }
        }
        // Within the burst, every error of the pass is logged, not just the first.
        if (repeats <= burst) {
            Log.severe(text);
        }
    }

    /** Ends a pass; a pass without errors ends any hushing. */
    public synchronized void close() {
        // passFailed is cleared only by open(), so each pass must start with open() for a clean
        // close() to end the count.
        if (!passFailed && repeats > 0) {
            if (repeats > burst) {
                Log.info(msg.msgSuppressEnd(repeats));
            }
            // A failing pass keeps repeats, so the next one continues the count.
            repeats = 0;
        }
    }
}
