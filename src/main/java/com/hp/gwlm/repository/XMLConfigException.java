package com.hp.gwlm.repository;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
 * Exception to report discrepancies when data from an external
 * file is compared to that already in the database.
 */
public class XMLConfigException extends GwlmException {

	public XMLConfigException(
		BundleKey key,
		Object[] argArray) {
		super(key, argArray);
	}

	public XMLConfigException(
		BundleKey key,
		Object[] argArray,
		Throwable rootCause) {
		super(key, argArray, rootCause);
	}

	/**
	 * Create an XMLConfigException object from another GwlmException.
	 * @param ge A GwlmException object containing the necessary
	 * parameters to create a new XMLConfigException object.
	 */
	public XMLConfigException(GwlmException ge) {
		super(ge.getKey(), ge.getArgs(), ge);
	}
}
