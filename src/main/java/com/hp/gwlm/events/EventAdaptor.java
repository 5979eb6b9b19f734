package com.hp.gwlm.events;

/**
 * Hands events received by the CMS on to the system that shows them.
 */
public interface EventAdaptor {

    /**
     * @param event     the event
     * @param gwlmNode  host the event came from, or null when unknown
     */
    public void deliver(GwlmEvent event, String gwlmNode);
}
