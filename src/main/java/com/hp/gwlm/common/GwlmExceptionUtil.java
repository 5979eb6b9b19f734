package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;
import com.hp.gwlm.util.Utils;

import java.io.Serializable;

/**
 * This class provides the implementation for GwlmException. It holds the
 * message key, the message arguments and the cause, and implements
 * Serializable so that this state is copied along with the exception.
 */
public class GwlmExceptionUtil implements GwlmCatMsg, Serializable {


    /**
     * The arguments that will be substituted into the message.
     */
    private Object[] args;

    /**
     * The messageKey provides access to the localized message and the translation
     * mechanism.
     */
    private BundleKey messageKey;
    private Throwable cause;

    private static final long serialVersionUID = -2508830584367388110L;
    /**
     * Construct an exception with a collection of arguments that will be
     * substituted into the message 
     */
    GwlmExceptionUtil(BundleKey msgKey, Object[] msgArgs, Throwable cause) {
        // A null key is allowed; the message then falls back to the cause.
        messageKey = msgKey;
        args = msgArgs;
        this.cause = cause;
    }
    /*
     *  Get the message string; in this case, the localized message string.
     *  Without a message key, the cause's description is used.
     */ 
    String getLocalizedMessage() {
        // With no key, the message is the cause's toString(), or null when there is no cause
        // either.
        if (null == messageKey) {
            return (null == cause) ? null : cause.toString();           
        }
        // This passes itself to the message lookup, so both key and args come from this object.
        return Utils.getMessageText(this);
    }
    /**
     *  Get the message string; in this case, the localized message string.
     */
    String getMessage() {
        // The plain and the localized message are always the same text.
        return getLocalizedMessage();
    }
    /**
     * Getter for the args.
     * 
     * @return the args.
     */
    public Object[] getArgs() {
        // The array is returned as held; changes to it show up in later messages.
        return args;
    }
    /**
     * Getter for the message key.
     * 
     * @return the message key.
     */
    public BundleKey getKey() {
        return messageKey;
    }

}
