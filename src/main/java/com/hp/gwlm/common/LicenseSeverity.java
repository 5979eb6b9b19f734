package com.hp.gwlm.common;

/**
 * Severity of a licence status (see LicenseResult.getSeverity).
 */
public enum LicenseSeverity {
    /**
     * Declaration order fixes ordinal() and compareTo() among these three levels.
     */
    NORMAL, WARNING, ERROR
}
