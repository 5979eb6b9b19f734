package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.util.Log;

/**
 * Logs each measured duration and remembers the largest seen; not synchronized.
 */
class ElapsedTimeLogger {
  private long peak;
  private String prefix;

  ElapsedTimeLogger(String prefix) {
    this.prefix = prefix;
  }

/*
 * Returns the peak time.
 */
  long getPeak() {
    return peak;
  }

/*
 * Logs the passed time and checks if it's the new peak.
 */
  void logElapsedTime(long elapsedMillis) {
    Log.finest(prefix + " time: " + elapsedMillis + " milliseconds");
    // peak starts at 0, so the first positive time always becomes the new peak.
    if (elapsedMillis > peak) {
      peak = elapsedMillis;
      Log.finer("New max " + prefix + " time: " + peak + " milliseconds");
    }
  }
}
