// Stand-in for the management console's SOAP client (not available): only the members
// that events.HPSIMadaptor calls. See MxpiMainFactory for what it does.
package com.hp.mx.soap.v4_2.client;

public class MxpiEZNode {

    private String name;

    public MxpiEZNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
