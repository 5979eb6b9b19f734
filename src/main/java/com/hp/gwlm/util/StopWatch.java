package com.hp.gwlm.util;

/**
 * Purpose: measures the time between start() and stop(), in milliseconds.
 */
public class StopWatch {

    private long startTime;

    private long stopTime;

    private boolean running;

    public StopWatch() {
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    /** Elapsed time up to stop(), or up to now while still running. */
    public long getElapsedTime() {
        // This is wall-clock time, so a clock change during the measurement shows in the result.
        // Before any start() the result is 0.
        return (running ? System.currentTimeMillis() : stopTime) - startTime;
    }
}
