package com.hp.gwlm.storage.data;

import com.hp.gwlm.common.BasicResource;

/**
 * Averages the quantities component-wise: the running sum is divided by a resource whose two
 * fields both hold the count.
 */
public class SimpleAggregator implements Aggregator {

	public BasicResource aggregate(BasicResource[] quantityList) {

		// start from zero, sum all quantities, then divide by their count
		BasicResource returnQuantity = new BasicResource();
		// For an empty array the zero sum is divided by a count of zero.
		for (int i=0; i < quantityList.length; i++)
			returnQuantity = returnQuantity.sum(quantityList[i]);
		returnQuantity = returnQuantity.divideBy( new BasicResource(quantityList.length, quantityList.length) );
		return returnQuantity;
	}

}
