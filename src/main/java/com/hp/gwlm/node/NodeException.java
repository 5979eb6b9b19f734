/*
 * Exception type for the node agent that passes a message key, arguments and an optional cause up
 * to GwlmException.
 */
package com.hp.gwlm.node;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.util.BundleKey;

/**
 * Description: Exception raised by the node agent.
 */
public class NodeException extends GwlmException 
{
    public NodeException(final BundleKey key, final Object[] args) {
        super(key, args);
    }

    public NodeException(final BundleKey key, final Object[] args, 
                                                      Throwable th) {
        super(key, args, th);
    }

    public NodeException(final GwlmCatMsg msg) {
        // Passes msg both as the key and argument source and as the cause, so msg must also be a
        // Throwable at run time or the cast throws ClassCastException.
        this(msg.getKey(), msg.getArgs(), (Throwable)msg);
    }

    public NodeException(final Throwable th) {
        // Null key and arguments, so only the wrapped cause carries the detail.
        super(null, null, th);
    }
}
