package com.hp.gwlm.controls;

import com.hp.gwlm.common.GwlmOnOffProperty;

/**
 * On/off agent property choosing the HPVM scheduler mode set while guests are managed: ON caps
 * each guest at its entitlement (mode 2), OFF leaves it uncapped (mode 0).
 */
class HpvmCappingProperty extends GwlmOnOffProperty {

    final static String PROPERTY_NAME = "com.hp.gwlm.hpvm.capping";
    /**
     * Capping stays off unless the agent property turns it on.
     */
    private final static boolean DEFAULT = false; // default is "off"

    HpvmCappingProperty() {
        super("agent", PROPERTY_NAME, DEFAULT);
    }
}
