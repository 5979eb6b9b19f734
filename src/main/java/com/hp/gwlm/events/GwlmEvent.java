package com.hp.gwlm.events;

import java.io.Serializable;

/**
 * An event raised by a node agent and sent to the CMS event handler. The type is
 * one of the EventStore.EV_* keys; the severity is filled in from EventStore when
 * the event is sent; the extended data is the event's text (an XML document split
 * over several strings).
 */
public class GwlmEvent implements Serializable {

    /**
     * Kept fixed so that sender and receiver stay serialization compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 4129367530364215561L;

    private String   type;
    /**
     * Not set by the constructor; null until setSeverity is called.
     */
    private String   severity;
    private String[] extendedData;

    public GwlmEvent(String type, String[] extendedData) {
        this.type = type;
        // The array is kept as given, not copied.
        this.extendedData = extendedData;
    }

    public String getType() {
        return type;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String[] getExtendedData() {
        return extendedData;
    }
}
