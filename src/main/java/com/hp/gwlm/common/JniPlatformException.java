package com.hp.gwlm.common;

/**
 * Exception thrown when an error occurs while calling a JNI method.
 *
 */
public class JniPlatformException extends PlatformException {
  
    public JniPlatformException(String msg) {
        // The text is passed as the only argument to the unlocalized message key, so it is shown
        // without translation.
        super(MessageKey.UNLOCALIZED_MSG, new Object[] {msg});
    }

    
}
