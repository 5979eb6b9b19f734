package com.hp.gwlm.repository;

import com.hp.gwlm.util.BundleKey;

/**
 * The configuration lock is held by another party (a command, an editor,
 * the VSE API or an agent); the caller may try again later.
 */
public class ConfigLockException extends ConfigException {

	/**
	 * Extends ConfigException, so handlers of that catch this too.
	 */
	public ConfigLockException(
		BundleKey key,
		Object[] argArray) {
		super(key, argArray);
	}

	/**
	 * rootCause carries the failure of the lock call.
	 */
	public ConfigLockException(
		BundleKey key,
		Object[] argArray,
		Throwable rootCause) {
		super(key, argArray, rootCause);
	}
}
