package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

/**
 * This class serves as the base class for all exceptions thrown within the GWLM product.
 *  All exceptions thrown by GWLM code may return a BundleKey which can be used to retrieve the
 *  exception's message in the proper locale.  The message, or key, may have 0, 1 or more
 *  arguments associated with it (for substitution into the message.)
 *
 * getArgs() returns an Object[] of arguments to be substituted into the message.
 *
 * getKey() returns the BundleKey which represents the message's text.  If for
 *  some reason in the exception was created without a BundleKey, the key returned may be "null".
 */
public class GwlmException extends Exception implements GwlmCatMsg {

    private GwlmExceptionUtil xUtil;

    private static final long serialVersionUID = 8896749036393573966L;

    public GwlmException(BundleKey msgKey) {
        // getCause() is still null at this point, so the helper holds no cause and a missing key
        // yields a null message.
        xUtil = new GwlmExceptionUtil(msgKey, new Object[0],getCause());
    }
    
    public GwlmException(BundleKey msgKey, Object[] arguments) {
	// Same as above: no cause has been set yet, so the helper's cause stays null.
	xUtil = new GwlmExceptionUtil(msgKey, arguments,getCause()); 
    }
    
    public GwlmException(BundleKey msgKey, Object[] arguments, Throwable cause) {
	// The cause is set before the helper is built so getCause() passes it on; swapping these two
	// lines would lose it.
	this.initCause(cause);
	xUtil = new GwlmExceptionUtil(msgKey, arguments,getCause()); 
    }

    /**
     * All message text is delegated to the helper, which returns the cause's description when no
     * key was given.
     */
    public String getLocalizedMessage() {
        return xUtil.getLocalizedMessage();
    }


    public String getMessage() {
        return xUtil.getMessage();
    }

    public Object[] getArgs() {
        return xUtil.getArgs();
    }

    public BundleKey getKey() {
        return xUtil.getKey();
    }

}
