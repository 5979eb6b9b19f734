package com.hp.gwlm.repository;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
 * Exception reported by the configuration repository (ConfigMediator) and
 * by the services built on it.
 */
public class ConfigException extends GwlmException {

	/**
	 * The key and arguments make up the message.
	 */
	public ConfigException(
		BundleKey key,
		Object[] argArray) {
		super(key, argArray);
	}

	/**
	 * rootCause carries the underlying failure along with the message.
	 */
	public ConfigException(
		BundleKey key,
		Object[] argArray,
		Throwable rootCause) {
		super(key, argArray, rootCause);
	}
}
