// Stand-in for the management console's SOAP client (not available): only the members
// that events.HPSIMadaptor calls. See MxpiMainFactory for what it does.
package com.hp.mx.soap.v4_2.client;

public class MxpiGetNodesResults {

    private MxpiEZNode[] nodes;

    public MxpiGetNodesResults(MxpiEZNode[] nodes) {
        this.nodes = nodes;
    }

    public MxpiEZNode[] getNodes() {
        return nodes;
    }

    /** Always null: the stand-in reports no faults. */
    public Object getFaults() {
        return null;
    }
}
