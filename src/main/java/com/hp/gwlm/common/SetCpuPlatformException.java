package com.hp.gwlm.common;

/**
 * Thrown when the CPU count of a virtual machine could not be set.
 */
public class SetCpuPlatformException extends PlatformException {

    private static final long serialVersionUID = -6215730451958260318L;

    public SetCpuPlatformException(String msg) {
        // The text is passed as the only argument of the unlocalized key.
        super(MessageKey.UNLOCALIZED_MSG, new Object[] { msg });
    }
}
