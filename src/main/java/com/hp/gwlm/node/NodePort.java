package com.hp.gwlm.node;

import com.hp.gwlm.security.RmiPort;
import com.hp.gwlm.util.Utils;

/**
 * Purpose: The port of every agent's registry and remote objects: the system property
 * com.hp.gwlm.node.port, else that key of the agent properties file, else 9617. The server reaches
 * all agents with it, so it must be the same on every host.
 */
public class NodePort extends RmiPort {

    public static final String KEY = "com.hp.gwlm.node.port";
    /**
     * The server and every agent must agree on this port, so any change has to reach all hosts
     * together.
     */
    public static final int DEFAULT = 9617;

    public NodePort() {
        super(KEY, Utils.getGwlmNodeProperties(), DEFAULT);
    }
}
