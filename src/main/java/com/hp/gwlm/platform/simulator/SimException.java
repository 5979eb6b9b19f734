package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.JniPlatformException;

/**
 * Error raised by the host simulator; it stands in for the JNI layer's exception, so the text is
 * carried unlocalized.
 */
class SimException extends JniPlatformException {

    /**
     * The constructor is package-private, so only simulator code raises it.
     */
    SimException(String msg) {
        super(msg);
    }
}
