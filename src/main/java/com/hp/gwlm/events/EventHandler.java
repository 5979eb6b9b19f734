package com.hp.gwlm.events;

import com.hp.gwlm.cms.GwlmCmsRemoteObject;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;

/**
 * Receive events from gWLM nodes and take appropriate action.  The only
 * implementation is basically a trampoline to HPSIM.  The reason for this
 * being split out is to have a 1-1 correspondnce between what the CMS does
 * for security and how the gWLM nodes connect.  If we ever define a generic
 * GWLM event interface then we may be able to get rid of this wrapper.
 */
public class EventHandler extends GwlmCmsRemoteObject implements EventHandlerMgr{


    // The adaptor our HPSIM (or other) adaptor
    private EventAdaptor adaptor;

    /**
     * Uses the shared HPSIM adaptor; getInstance() may return null, in which case deliver() only
     * logs an error.
     */
    public EventHandler() throws RemoteException {
        super();
        // Get the default event adaptor for HPSIM
        adaptor = HPSIMadaptor.getInstance();
    }

    public EventHandler(EventAdaptor adaptor) throws RemoteException {
        super();
        this.adaptor = adaptor;
    }

    @Override
    public void deliver(GwlmEvent gwlmEvent) throws RemoteException {
        assert(gwlmEvent != null);
        String hostName = null;
        try {
            // The client host names the sending node; when it can't be found, null is passed and
            // the adaptor falls back to the CMS node.
            hostName = RemoteServer.getClientHost();
        } catch (Exception e) {
            hostName = null;
        }
        // Call the event adaptor to deliver the event
        if (adaptor != null) {
            adaptor.deliver(gwlmEvent, hostName);
        } else {
            // No adaptor to handle this event so complain
            Log.severe(Utils.getMessageText(MessageKey.EVENT_SEND_ERROR, null));
        }
    }
}
