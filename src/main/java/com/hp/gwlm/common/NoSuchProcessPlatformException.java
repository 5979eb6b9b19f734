package com.hp.gwlm.common;

/**
 * Thrown when a process could not be found.
 *
 */
public class NoSuchProcessPlatformException extends PlatformException {
   
  
    public NoSuchProcessPlatformException(String pid) {
        // The pid is passed as the only argument to the unlocalized message key.
        super(MessageKey.UNLOCALIZED_MSG, new Object[] {pid});
    }

    
}
