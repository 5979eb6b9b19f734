package com.hp.gwlm.security;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
 * Thrown when a remote object cannot be reached or offered because of the RMI set-up (e.g. a bad
 * port value). Inside this package it hides java.lang.SecurityException.
 */
public class SecurityException extends GwlmException {

    /**
     * Fixed so instances still deserialise across RMI after the class is recompiled.
     */
    private static final long serialVersionUID = -5302946915633829907L;

    public SecurityException(BundleKey key, Object[] args) {
        super(key, args);
    }

    public SecurityException(BundleKey key, Object[] args, Throwable cause) {
        super(key, args, cause);
    }
}
