package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;

/**
 * Immutable holder. Encapsulates the result of a metric gather attempt
 * along with a timestamp of when the attempt was done.
 */
public class Metric {
	private long timestamp;
	private BasicResource value;
	/**
	 * Both values are given once at construction. There are no setters, and the value is stored as
	 * passed.
	 */
	Metric(long timestamp, BasicResource val) {
		this.timestamp = timestamp;
		this.value = val;
	}
	long getTimestamp() { return this.timestamp; }
	BasicResource getValue() { return this.value; }
}
// End Metric.java
