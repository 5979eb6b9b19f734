package com.hp.gwlm.node;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Purpose: collects the hosts that cannot be managed, each with the reason,
 * for the message of an UnmanageableHostsException.
 */
public class UnmanageableHosts implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after this class changes.
     */
    private static final long serialVersionUID = 6049914421372215007L;

    /** host name -> reason text, in the order added */
    private LinkedHashMap hosts = new LinkedHashMap();

    public UnmanageableHosts() {
    }

    public void addHost(String host, Exception cause) {
        String reason = cause.getLocalizedMessage();
        // Falls back to toString when there is no message. Adding a host again replaces its reason
        // but keeps its first position.
        hosts.put(host, reason != null ? reason : cause.toString());
    }

    public int getHostCount() {
        return hosts.size();
    }

    /**
     * "host: reason, host2: reason2"
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = hosts.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(": ").append(e.getValue());
        }
        return sb.toString();
    }
}
