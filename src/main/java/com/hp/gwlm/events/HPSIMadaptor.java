package com.hp.gwlm.events;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;
import com.hp.mx.soap.v4_2.client.MxpiEZNode;
import com.hp.mx.soap.v4_2.client.MxpiGetNodesResults;
import com.hp.mx.soap.v4_2.client.MxpiMain;
import com.hp.mx.soap.v4_2.client.MxpiMainFactory;
import com.hp.mx.soap.v4_2.client.MxpiPartnerLibrary;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Enable full authentication and encryption of network traffic with HPSIM
 */
public class HPSIMadaptor implements EventAdaptor {

    // The remote interface object we use to connect to HPSIM, remember
    // that MxpiMain returned from the MxpiMainFactory is really a
    // MxpiPartnerLibrary.
    private MxpiMain mxpiMain;

    // Our logon token appropriate for authorization
    private String logonToken;

    // A singleton instance
    private static HPSIMadaptor instance;

    // Misc. constants
    private static final int NAP_TIME         = 1000 * 30; // 30 sec
    /**
     * Sleeps grow threefold each time: 30 s, then 90 s, then 270 s.
     */
    private static final int NAP_MULTIPLIER   = 3;
    private static final int CONNECT_RETRIES  = 3;
    private static boolean   loggedEventAddError = false;

    // HPSIM constants for events
    private static final String HPSIM_EVENT_TYPE  = "gWLM";
    private static final String HPSIM_EVENT_STATE = "ACTIVE";

    //
    // Prevent newing this from other code
    //
    private HPSIMadaptor() throws Exception {
    	Exception exc = null;
    	int napTime = NAP_TIME;

	   // set the security defaults.
    	System.setProperty("javax.net.ssl.keyStore", 
                            Security.getKeyStorePath());
    	System.setProperty("javax.net.ssl.trustStore", 
                            Security.getTrustStorePath());
    	System.setProperty("javax.net.ssl.keyStorePassword", 
                               Security.getPassPhrase());
    	System.setProperty("javax.net.ssl.trustStorePassword", 
                               Security.getPassPhrase());
        System.setProperty("javax.net.ssl.debug", "all");
        mxpiMain = MxpiMainFactory.create( 0, 
                 InetAddress.getLocalHost().getHostName(), 50002, true);

        // Stops early once logon sets a token; after three failures construction still succeeds,
        // without a token.
        for (int i = 0 ; logonToken == null && i < CONNECT_RETRIES ; i++ ) {
            try {
                logon();
            } catch (Exception e) {
                Log.log(Level.FINE, e);
                // take a nap
                try { Thread.sleep(napTime); } catch (InterruptedException e1) { }
                // get longer and longer
                napTime = napTime * NAP_MULTIPLIER;
                exc = e;
            }
        }

        if (logonToken == null) {
            Log.severe(Utils.getMessageText(MessageKey.EVENT_AUTHENTICATE_ERROR,
                    new Object[] { exc }));
        }
    }
    
    private synchronized void logon() throws Exception {        
            // The cast holds because the factory returns an MxpiPartnerLibrary, as the field
            // comment notes.
            logonToken = ((MxpiPartnerLibrary) mxpiMain).logonAsRoot("");
            // A fresh logon allows the add-event error to be logged again.
            loggedEventAddError = false;
    }

    /**
     * A constructor exception leaves instance null, so the next call tries again.
     */
    static synchronized HPSIMadaptor getInstance() {
        if (instance == null) {
            try {
                instance = new HPSIMadaptor();
            } catch (Exception e) {
                Log.warning(Utils.getMessageText(MessageKey.EVENT_AUTHENTICATE_ERROR,
                    null));
            }
        }
        return instance;
    }

    /**
     * @return the local host nodeName -SHORTNAME- i.e. (NOT FQDN)
     * @throws UnknownHostException
     */
    private String getCMSNode() throws UnknownHostException {
        // HPSIM takes a short name (so for now I'm taking the first
        // part of the FQN for this RM/SD if it is FQDN
        // It is known that HPSIM will take messages off of a real node
        // but the hostname MUST be the 'short name' so that we match 
        // HPSIM's definition as to where exactly the incoming message
        // came from

        String hostName = InetAddress.getLocalHost().getHostName();
        String hostNameShort = hostName;
        
        // Keeps only the text before the first dot, e.g. "cms.example.net" becomes "cms".
        int index = hostName.indexOf('.');                    
        
        if (index != -1) {
        	hostNameShort = hostName.substring(0, index);
        }
        
        return hostNameShort;        
    }

    /**
     * Determine what gwlm node (if valid) should send this event.
     * In this case 'valid' is based on whether HPSIM can find the 
     * node in its inventory database.  If not HPSIM (DB) we will
     * use the combined box as our event node.
     * 
     * @param hostName the host this event originated from.
     * @return the host sent as an event to HPSIM
     * @throws UnknownHostException 
     */
    private String getEventNode(String hostName) throws UnknownHostException {

        String eventNode = null;

        if (hostName == null) {
            eventNode = getCMSNode();
        } else {
            String [] hosts = new String[1];
            hosts[0] = hostName;

            MxpiGetNodesResults context;
            try {
                context = mxpiMain.getNodes(logonToken, hosts);
            } catch (RemoteException re) {                
                // If HPSIM can't be reached, or it knows no such node, the event is sent as coming
                // from the CMS itself.
                return getCMSNode();
            }
            MxpiEZNode [] nodes = context.getNodes();

            if (context.getFaults() == null && nodes.length != 0) {
                if (nodes[0] != null)
                    eventNode = nodes[0].getName();
                else
                    eventNode = getCMSNode();
            } else {
                eventNode = getCMSNode();
            }
        }

        return eventNode;
    }

    /**
     * Deliver the event onto whatever target should handle this
     * event, here HP Systems Insight Manager.
     */
	public void deliver(GwlmEvent event, String gwlmNode) {
        addEvent(HPSIM_EVENT_TYPE,
                 event.getSeverity(),
                 HPSIM_EVENT_STATE,
                 event.getExtendedData(),
                 gwlmNode);
	}

    /**
     * Offers this event to an HPSIM client running on the current CMS
     * @param eventType type of event
     * @param severity severity of event, i.e. CRITICAL ...
     * @param state transition state, ACTIVE, CLEAR
     * @param extendedData extra data string array, describing event in more detail
     * @param hostName the name of the host which is the target of the event
     */
    private synchronized void addEvent(String eventType, String severity, 
           String state, String[] extendedData, String hostName) {
    	String eventId = null;    
        int napTime = NAP_TIME;
        
        // The loop runs while eventId is null, so a null result from addEvent is retried;
        // a non-null result ends it early.
        for (int i = 0 ; eventId == null && i < CONNECT_RETRIES ; i++ ) {                
            try {    
	    			eventId = mxpiMain.addEvent (logonToken, getEventNode(hostName),
	    					           eventType, severity, state, extendedData);
	    		} catch (RemoteException re) {
	    			try {
					    Log.log(Level.FINE, re);					    
						// A RemoteException triggers a re-logon; the sleep only happens if that
						// logon also fails.
						logon();
					} catch (Exception e) {
						Log.log(Level.FINE, e);
						// nap
	                    try { Thread.sleep(napTime); } catch (InterruptedException e1) { }
	                    // get longer and longer
	                    napTime = napTime * NAP_MULTIPLIER;					
					}
	    		} catch (Exception exc) {
	    		    Log.log(Level.SEVERE, exc);
			        // Any non-remote failure stops the retries at once.
			        break;
	    		}
        }
	        
	    // Logged only once until the next successful logon clears the flag.
	    if (eventId == null && !loggedEventAddError) {
	    	Log.severe(Utils.getMessageText(MessageKey.EVENT_ADD_ERROR, null));
	    	loggedEventAddError = true;
	    }
    }
}
