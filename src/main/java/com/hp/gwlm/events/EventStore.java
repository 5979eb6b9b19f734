package com.hp.gwlm.events;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PropertyException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;
import com.hp.gwlm.util.WritableFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 *  Encapsulates information about event types we are able to generate..
 */ 
    public class EventStore {


    // Unique keys for each event
    public final static String EV_STATE_ENABLED            = "enabled";
    public final static String EV_STATE_DISABLED           = "disabled";

    public final static String EV_CLIPPED_POLICY           = "EV_CLIPPED_POLICY";
    public final static String EV_CPU_ADDED                = "EV_CPU_ADDED";
    public final static String EV_CPU_REMOVED              = "EV_CPU_REMOVED";
    public final static String EV_SRD_DEPLOYED             = "EV_SRD_DEPLOYED";
    public final static String EV_SRD_UNDEPLOYED           = "EV_SRD_UNDEPLOYED";
    public final static String EV_LOG_MSG_SEVERE           = "EV_LOG_MSG_SEVERE";
    public final static String EV_LOG_MSG_WARNING          = "EV_LOG_MSG_WARNING";
    public final static String EV_SRD_RESTORE_FAILURE      = "EV_SRD_RESTORE_FAILURE";
    public final static String EV_CLUSTER_REFORMED         = "EV_CLUSTER_REFORMED";
    public final static String EV_SRD_COMM_ISSUE           = "EV_SRD_COMM_ISSUE";

    /**
     * Only these are fully supported in the sense that we can default their 
     * behavior.
     */
    private static KeyInfo [] eventKeys = {
        new KeyInfo(EV_CLIPPED_POLICY,       EV_STATE_DISABLED, "MINOR"),  
        new KeyInfo(EV_CPU_ADDED),
        new KeyInfo(EV_CPU_REMOVED),
        new KeyInfo(EV_SRD_DEPLOYED),
        new KeyInfo(EV_SRD_UNDEPLOYED),
        new KeyInfo(EV_LOG_MSG_SEVERE,       EV_STATE_ENABLED,  "CRITICAL"),
        new KeyInfo(EV_LOG_MSG_WARNING,      EV_STATE_DISABLED, "MINOR"),
        new KeyInfo(EV_SRD_RESTORE_FAILURE,  EV_STATE_ENABLED,  "MAJOR"),
        new KeyInfo(EV_CLUSTER_REFORMED,     EV_STATE_ENABLED,  "MAJOR"),
        new KeyInfo(EV_SRD_COMM_ISSUE,       EV_STATE_DISABLED, "MINOR")
    };

    /**
     * Keep this structure of 'key', 'defaultState', 'defaultSeverity'
	 * These settings can exist in any '.. event.properties' file
     */
    private static class KeyInfo {
        // Keep this information to describe our 'state'
        private String keyName;
        /**
         * Keys built with the one-argument constructor default to "disabled:INFORMATIONAL".
         */
        private String defaultState = EV_STATE_DISABLED;
        private String defaultSeverity = "INFORMATIONAL";

        public KeyInfo(String name) {
                keyName = name;
        }

        public KeyInfo(String name, String state, String severity) {
                keyName = name;
                defaultState = state;
                defaultSeverity = severity;
        }
        
        public String getName() {
            return keyName;
        }

        public String getDefaultState() {
            return defaultState;
        }

        public String getDefaultSeverity() {
            return defaultSeverity;
        }
    }

    // Based on the 'state' in the array above, what is currently enabled
    private static LinkedHashMap cachedProps = null;

    // Nicely formatted messages for the GUI
    private Map eventDesc = new LinkedHashMap();

    // Location of the event.properties file
    private static String pathname = Utils.getGwlmEtc() + "/conf/event.properties";

    // Global on/off switch
    private static boolean globalEnabled = true;

    // Properties we read from the .properties file
    private static Properties fileProps = null;

    static {
        // we will always start at least with some general settings..
        initCache();
    }

    public EventStore() {
        // create gui friendly names for each event this code can manage..
        eventDesc.put(EV_CLIPPED_POLICY, Utils.getMessageText(
                                MessageKey.EVENT_CLIPPED_POLICY, null));
        eventDesc.put(EV_CPU_ADDED, Utils.getMessageText(
                                MessageKey.EVENT_CPU_ADDED, null));
        eventDesc.put(EV_CPU_REMOVED, Utils.getMessageText(
                                MessageKey.EVENT_CPU_REMOVED, null));
        eventDesc.put(EV_SRD_DEPLOYED, Utils.getMessageText(
                                MessageKey.EVENT_SRD_DEPLOYED, null));
        eventDesc.put(EV_SRD_UNDEPLOYED, Utils.getMessageText(
                                MessageKey.EVENT_SRD_UNDEPLOYED, null));
        eventDesc.put(EV_LOG_MSG_SEVERE, Utils.getMessageText(
                                MessageKey.EVENT_LOG_MSG_SEVERE, null));
        eventDesc.put(EV_LOG_MSG_WARNING, Utils.getMessageText(
                                MessageKey.EVENT_LOG_MSG_WARNING, null));
        eventDesc.put(EV_SRD_RESTORE_FAILURE, Utils.getMessageText(
                                MessageKey.EVENT_SRD_RESTORE_FAILURE, null));
        eventDesc.put(EV_CLUSTER_REFORMED, Utils.getMessageText(
                                MessageKey.EVENT_CLUSTER_REFORMED, null));
        eventDesc.put(EV_SRD_COMM_ISSUE, Utils.getMessageText(
                                MessageKey.EVENT_SRD_COMM_ISSUE, null));
    }

    /**
     * @return nicely formatted descriptions
     */
    public String[] getEventDescriptions() {
        Collection coll = eventDesc.values();
        return (String[])coll.toArray(new String[coll.size()]);
    }

    /**
     * @return keys for each event
     */
    public String[] getEventKeys() {
        Set coll = eventDesc.keySet();
        return (String[])coll.toArray(new String[coll.size()]);
    }

    public static final void disableEvents() {
            globalEnabled = false;
    }

    public static final void enableEvents() {
            globalEnabled = true;
    }

    /**
     * Determine whether to stop a request from occurring..
     * @return true if we should block this event and not send it over to the user
     */
    public static boolean isFiltered(String eventID) {
        if (globalEnabled == false) return true;
        // Only enabled events are in cachedProps, so a type that is unknown or disabled is
        // filtered.
        return (cachedProps.get(eventID) == null ? true : false);
    }

    /**
     * Read the event.properties file from disk into our cache and perform
     * some setup action on it..
     */
    private static void readFile() {
        FileInputStream stream = null;
        // fileProps is replaced before reading, so a failed load leaves it empty rather than
        // stale; it is never null once the class has loaded.
        fileProps = new Properties();

        try {
           // With no file present, defaults are written to disk and fileProps holds those same
           // defaults.
           if (!new File(pathname).exists()) {
                  // we need to march through and assign defaults
                  initFile();
                  return;
           } else {
                      // read it to determine current settings
	                  stream = new FileInputStream(pathname);
	                  fileProps.load(stream);
           }
        } catch (Exception e) {
            Log.warning(Utils.getMessageText(
                                    MessageKey.EVENT_READPROP_ERROR, 
                                        new Object[] { e.toString() } ));
            Log.log(Level.WARNING,  e);
        }

        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            Log.warning(Utils.getMessageText(
                                    MessageKey.EVENT_CLOSEPROP_ERROR,
                                        new Object[] { e.toString() } ));
            Log.log(Level.WARNING,  e);
          }
        }
    }

    private static void initFile() throws IOException, GwlmException {
        // just write properties to disk setting defaults
        WritableFile file = new WritableFile(pathname);
        // Checked before filling fileProps, so an unwritable location throws before anything is
        // stored.
        if (!file.isWritable())
            throw new GwlmException(MessageKey.FILE_NO_WRITE, 
                new Object[] { pathname });

        for (int i = 0; i < eventKeys.length; i++) {
            fileProps.setProperty(eventKeys[i].getName(),
                        eventKeys[i].getDefaultState() + ":" + 
                            eventKeys[i].getDefaultSeverity());
        }

        // WritableFile hands its stream over to this code, which therefore has to close it.
        FileOutputStream stream = file.releaseOwnership();
        try {
            fileProps.store(stream, null);
        } finally {
            if (stream != null)
              stream.close();
        }
    }

    /**
     * Runs once from the static initializer, so every caller sees the state read from disk at
     * class load.
     */
    private static void initCache() {
        cachedProps = new LinkedHashMap();

        // always start by read the disk file (sets fileProps)
        readFile();

        for (int i = 0; i < eventKeys.length; i++) {
            String value = fileProps.getProperty(eventKeys[i].getName());
            if (value != null) {
                value = value.trim();
                // Values have the form "state:severity", e.g. "enabled:CRITICAL"; only the state
                // token decides caching.
                String [] tokens = value.split(":");
                if (tokens[0].equals(EV_STATE_ENABLED)) {
                    // Entries in the file that are not listed in eventKeys are ignored, even if
                    // enabled.
                    cachedProps.put(eventKeys[i].getName(), value);
                }

                // we avoid processing values not defined in the array..
            }
        }
    }

    /**
     * Store events keys and their associated attributes onto the
     * cache, should only ever be called from a server jvm.  Even
     * then only one thread should be doing this.
     * 
     * @param props
     */
    public static void setProperties(Properties props) {
        // Every value supplied for a known key is written to disk; only those whose state token
        // is "enabled" go into the cache, as in initCache.
        cachedProps = new LinkedHashMap();
        Properties temp = new Properties();

        for (int i = 0; i < eventKeys.length; i++) {
               String eventKey = eventKeys[i].getName();
               String value = props.getProperty(eventKey);

               // ok, we got something to define as enabled
               if (value == null) {
                    // A missing key is written to disk as disabled with INFORMATIONAL severity,
                    // not with the KeyInfo default.
                    value = EV_STATE_DISABLED + ":" + "INFORMATIONAL";
               } else {
                    value = value.trim();
                    if (value.split(":")[0].equals(EV_STATE_ENABLED))
                        cachedProps.put(eventKey, value);
               }
               temp.setProperty(eventKey, value);
        }

        // The file is rewritten with exactly the known keys; fileProps is updated to match.
        fileProps = temp;
        writeProperties(temp);
    }

    /**
     * Helper function which only returns those events that are
     * currently enabled.
     * 
     * @return properties representing those events currently enabled
     */
    public static Properties getEnabledEvents() {
        Properties temp = new Properties();

        for (int i = 0; i < eventKeys.length; i++) {
               String eventKey = eventKeys[i].getName();
               String value = (String)cachedProps.get(eventKey);

               // ok, we got something to define as enabled
               if (value != null) {
                    temp.setProperty(eventKey, value);
               }
        }
        return temp;
    }

    /**
     * @param eventID unique identifier for each event
     * @param state "enabled" or "disabled"
     * @param severity "CRITICAL", "MAJOR", etc. ("INFORMATIONAL" by default)
     */
    public static void setEventConfig(String eventID, String state, String severity) {

           // store into our 'cache' all enabled events
	       String value = state + ":" + severity.toUpperCase();

           if (state.equals(EV_STATE_ENABLED)) {
               cachedProps.put(eventID, value);
           } else {
               cachedProps.remove(eventID);
           }

           // update our local properties representing what is on disk.
           fileProps.setProperty(eventID, value);
    }

    /**
     * Copies enabled cache values over fileProps so the two agree; disabled entries keep whatever
     * fileProps already holds.
     */
    public static void write() throws PropertyException {
        for (int i = 0; i < eventKeys.length; i++) {
               String eventKey = eventKeys[i].getName();
               String value = (String)cachedProps.get(eventKey);

               // ok, we got something to define as enabled
               if (value != null) {
                   fileProps.setProperty(eventKey, value);
               } 
        }
        writeProperties(fileProps);
    }

    // Write the given properties onto the disk.
    private static void writeProperties(Properties props) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(pathname);
            props.store(stream, null);
        } catch (IOException e) {
            Log.warning(Utils.getMessageText(
                                    MessageKey.EVENT_WRITEPROP_ERROR,
                                             new Object[] { e.toString() } ));
            Log.log(Level.WARNING,  e);
        } finally {
            try {
                if (stream != null)
                    stream.close();

            } catch (IOException e) {
                Log.warning(Utils.getMessageText(
                                        MessageKey.EVENT_CLOSEPROP_ERROR,
                                        new Object[] { e.toString() } ));
                Log.log(Level.WARNING,  e);
            }
        }
    }

    public static String getSeverity(GwlmEvent event) {
        return getSeverity(event.getType());
    }

    /**
     * Looks in the enabled cache first, then in the on-disk copy; returns null when the type
     * appears in neither.
     */
    public static String getSeverity(String eventType) {
        String value = (String)cachedProps.get(eventType);
        if (value == null) {
            value = fileProps.getProperty(eventType);
            if (value == null) {
                return null;
            } else value = value.trim();
        }

        String [] tokens = value.split(":");
        // Assumes "state:severity"; a value with no colon throws ArrayIndexOutOfBoundsException.
        return tokens[1];
    }
}
