// Stand-in for the management console's SOAP client (not available): only the members
// that events.HPSIMadaptor calls. See MxpiMainFactory for what it does.
package com.hp.mx.soap.v4_2.client;

public interface MxpiPartnerLibrary extends MxpiMain {

    /** Logs on and returns the token later calls pass. */
    String logonAsRoot(String password) throws Exception;
}
