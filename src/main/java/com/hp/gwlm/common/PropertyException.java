package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

/**
 * Thrown when a configuration property has a value that cannot be used.
 */
public class PropertyException extends GwlmException {

    private static final long serialVersionUID = 3180772260919457031L;

    /**
     * The key selects the message text, and args fill its placeholders.
     */
    public PropertyException(BundleKey key, Object[] args) {
        super(key, args);
    }
}
