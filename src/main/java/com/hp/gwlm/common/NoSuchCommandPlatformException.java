package com.hp.gwlm.common;

/**
 * Thrown when a command is not found or cannot be started.
 * 
 */
public class NoSuchCommandPlatformException extends PlatformException {
    
    /**
     * Constructor.
     */
    public NoSuchCommandPlatformException(String command) {
        // The command name is the only message argument.
        super(MessageKey.PLATFORM_COMMAND_NOT_FOUND, new Object[] {command});
    }

}
