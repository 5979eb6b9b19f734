package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * <P> Simulator representation of the complex holding the nPartition. </P>
 */
class Complex {
    private String id;
    private String name;

    /** For the Reader to handle XML fields: a &lt;complex&gt; element with &lt;id&gt; and &lt;name&gt;. */
    void parseXML(Element n) throws SimException {
        try {
            // A missing <id> or <name> child makes getChild return null, and the resulting
            // NullPointerException becomes a SimException.
            id = n.getChild("id").getTextTrim();
            name = n.getChild("name").getTextTrim();
        } catch (NullPointerException e) {
            throw new SimException("Malformed <complex> element");
        }
    }

    String getId() {
        // With assertions enabled, this catches a read before parseXML has run.
        assert id != null;
        return id;
    }

    String getName() {
        assert name != null;
        return name;
    }
}
