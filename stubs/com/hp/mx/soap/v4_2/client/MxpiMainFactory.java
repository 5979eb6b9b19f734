// Stand-in for the management console's SOAP client (not available): only the members
// that events.HPSIMadaptor calls. Instead of talking to a console it appends each event
// it is given as one line to <var>/events/soap.log (<var> is the system property
// com.hp.gwlm.var, default /var/opt/gwlm) and answers with the event's number as its id, and
// it answers node look-ups with one node per host asked about, named by the host's short
// name (an IP address stays whole).
package com.hp.mx.soap.v4_2.client;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

public class MxpiMainFactory {

    private MxpiMainFactory() { }

    /** The arguments (console host, port, ...) are not used by the stand-in. */
    public static MxpiMain create(int type, String host, int port, boolean secure) {
        return new Recorder();
    }

    /** Path of the event record. */
    private static File getLogFile() {
        return new File(System.getProperty("com.hp.gwlm.var", "/var/opt/gwlm"),
                        "events" + File.separator + "soap.log");
    }

    private static class Recorder implements MxpiPartnerLibrary {

        /** Number of events recorded; an event's id is its number. */
        private long events = 0;

        public String logonAsRoot(String password) {
            return "stand-in";
        }

        public MxpiGetNodesResults getNodes(String token, String[] hosts) {
            MxpiEZNode[] nodes = new MxpiEZNode[hosts.length];
            for (int i = 0; i < hosts.length; i++) {
                int dot = hosts[i].matches("[0-9.]+") ? -1 : hosts[i].indexOf('.');
                nodes[i] = new MxpiEZNode(dot < 0 ? hosts[i] : hosts[i].substring(0, dot));
            }
            return new MxpiGetNodesResults(nodes);
        }

        /** One line per event: time, node, type, severity, state, then the data. */
        public synchronized String addEvent(String token, String node, String type,
                                            String severity, String state,
                                            String[] extendedData) throws RemoteException {
            StringBuffer line = new StringBuffer();
            line.append(new Date()).append('\t').append(node).append('\t').append(type)
                .append('\t').append(severity).append('\t').append(state).append('\t');
            for (int i = 0; extendedData != null && i < extendedData.length; i++)
                line.append(extendedData[i]);
            File file = getLogFile();
            file.getParentFile().mkdirs();
            try {
                FileWriter out = new FileWriter(file, true);
                try {
                    out.write(line.append(System.getProperty("line.separator")).toString());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new RemoteException("cannot record event in " + file, e);
            }
            return Long.toString(++events);
        }
    }
}
