package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

/**
 * A catalog message: a message key and the arguments to substitute into its text.
 */
public interface GwlmCatMsg {

    /**
     * The key that selects this message's text from the resource bundle.
     */
    BundleKey getKey();

    Object[] getArgs();
}
