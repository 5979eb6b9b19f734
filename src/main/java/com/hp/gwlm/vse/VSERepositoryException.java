package com.hp.gwlm.vse;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * An <code>VSERepositoryException</code> indicates an unexpected system error in an
 * VSERepositoryManager method and is not intended to be caught reasonably, although it
 * may be detected and reported by a UI layer.
 *
 */
public class VSERepositoryException extends GwlmException {

    /**
     * <p>Constructor for VSERepositoryException.</p>
     *
     * @param e  a {@link java.lang.Exception} object.
     */
    public VSERepositoryException(Exception e) {
        // Only the wrapped exception's message is kept as the message argument; the original
        // exception is not passed as a cause.
        super(MessageKey.VSE_EMPTY_MESSAGE, new Object[] {e.getMessage()});
    }

    /**
     * <p>Constructor for VSERepositoryException.</p>
     *
     * @param msgKey a {@link com.hp.gwlm.common.MessageKey} object.
     */
    public VSERepositoryException(MessageKey msgKey) {
        // No message arguments accompany the key.
        super(msgKey, null);
    }
}
