package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;

/**
 * Purpose: the way DataAggregator combines the values of several samples into one.
 */
public interface Aggregator {

	/**
	 * Returns one value standing for all the given samples.
	 */
	public BasicResource aggregate(BasicResource[] quantityList);

}
