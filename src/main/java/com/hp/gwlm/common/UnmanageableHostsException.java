package com.hp.gwlm.common;

import com.hp.gwlm.node.UnmanageableHosts;
import com.hp.gwlm.util.BundleKey;

/**
 * Thrown when some hosts cannot be managed; the hosts (with their reasons) are the message
 * argument.
 */
public class UnmanageableHostsException extends GwlmException {

    private static final long serialVersionUID = -4469035218310245174L;

    private UnmanageableHosts hosts;

    public UnmanageableHostsException(BundleKey key, UnmanageableHosts hosts) {
        // The same hosts object is both the message argument and the value that
        // getUnmanageableHosts returns.
        super(key, new Object[] { hosts });
        this.hosts = hosts;
    }

    public UnmanageableHosts getUnmanageableHosts() {
        return hosts;
    }
}
