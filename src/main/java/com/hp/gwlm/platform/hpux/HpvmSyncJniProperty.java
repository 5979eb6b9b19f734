/*
 * On/off setting in the "agent" scope, on by default, that HpuxFactory reads to choose between
 * PlatformHpvmSync and PlatformHpvm.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.GwlmOnOffProperty;

class HpvmSyncJniProperty extends GwlmOnOffProperty {

	final static String PROPERTY_NAME = "com.hp.gwlm.platform.syncHpvmJni";
	private final static boolean DEFAULT = true; // default is "on"

	HpvmSyncJniProperty() {
		super("agent", PROPERTY_NAME, DEFAULT);
	}
}
