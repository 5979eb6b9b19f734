/*
 * Checks LogThrottle's hushing of repeated errors by capturing every message sent to the
 * "com.hp.gwlm" logger through an extra Handler and comparing the list with the expected sequence.
 * Each open and close pass reports two errors, and LogThrottleMsg supplies the begin, still and
 * end texts with their counts.
 */
package com.hp.gwlm.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LogThrottleTest {

    @Test
    public void repeatedErrorsAreHushedThenRemindedThenEnded() {
        final List lines = new ArrayList();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                lines.add(r.getMessage());
            }
            public void flush() { }
            public void close() { }
        };
        Log.info("init"); // sets up the logger
        Logger.getLogger("com.hp.gwlm").addHandler(h);
        try {
            LogThrottle t = new LogThrottle(2, 5, 10, Long.MAX_VALUE, new LogThrottleMsg() {
                public String msgSuppressBegin(int n) { return "begin " + n; }
                public String msgSuppressStill(int n) { return "still " + n; }
                public String msgSuppressEnd(int n) { return "end " + n; }
            });
            // Passes 1 and 2 log both errors; pass 3 logs only "begin 3", pass 5 a "still 5"
            // reminder, and the final empty pass logs "end 6".
            for (int pass = 1; pass <= 6; pass++) {
                t.open();
                t.error("e" + pass);
                t.error("f" + pass);
                t.close();
            }
            t.open();
            t.close();
            assertEquals("[e1, f1, e2, f2, begin 3, still 5, end 6]", lines.toString());
        } finally {
            // The logger is shared by the whole process, so the handler is removed even when an
            // assertion fails, keeping it from collecting later tests' messages.
            Logger.getLogger("com.hp.gwlm").removeHandler(h);
        }
    }
}
