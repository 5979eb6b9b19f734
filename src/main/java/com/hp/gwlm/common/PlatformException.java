package com.hp.gwlm.common;

import com.hp.gwlm.util.BundleKey;

/**
 * Thrown when an error occurs while running a command or other operation.
 *
 */
public class PlatformException extends GwlmException implements GwlmCatMsg {

    /**
     * The exit status from a Java sub-process or JNI method.
     */
    private int exitStatus = 0;

    public PlatformException(BundleKey msgKey, Object[] arguments) {        
        super(msgKey, arguments);
    }

    /**
     * Constructor.
     *  
     * @param msgKey The short-key for the message.
     * @param arguments The arguments that will be inserted into the message.
     * @param exitStatus The exit status of the invoked method.
     */
    public PlatformException(BundleKey msgKey, Object[] arguments, 
                             int exitStatus) {        
        super(msgKey, arguments);

        this.exitStatus = exitStatus;
    }
    
    /**
     * Return the exit status from a Java sub-process or JNI method.
     *
     * @return The exit status of the invoked method.
     */
    public int getExitStatus() {
        // This is 0 unless the exit-status constructor was used.
        return exitStatus;
    }


    public PlatformException(BundleKey msgKey, Object[] arguments, 
                             Throwable cause) {            	
        this(msgKey,arguments);
        
        // initCause throws IllegalStateException if a cause was already set. Here it is safe
        // because the called constructor sets none, but the helper has already been built and
        // keeps a null cause.
        this.initCause(cause);
    }
}
