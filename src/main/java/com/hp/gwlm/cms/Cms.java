package com.hp.gwlm.cms;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.events.EventHandler;
import com.hp.gwlm.security.Security;
import com.hp.gwlm.storage.ConfigManagerFactory;
import com.hp.gwlm.storage.DataManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.rmi.Remote;
import java.util.logging.Level;

/**
 * Purpose: Start of the management server. It starts the storage (DataManager over PostgreSQL)
 * and binds it as the history and configuration manager, then binds the monitoring
 * multiplexor, the event handler and the deployed-configuration manager (the configuration
 * lock) on the server's port. A shutdown hook unbinds them in reverse order and stops the
 * storage. The server runs until it is stopped.
 */
public class Cms {

    /**
     * Entries are bound in this order. The bound counter indexes all three arrays, so the arrays
     * must stay the same length and order.
     */
    private static final String[] NAMES = { HistoryManagerFactory.BIND_NAME,
        ConfigManagerFactory.BIND_NAME, "GWLMMonitoringMgr", "GWLMEventHandlerMgr",
        "GWLMDeployedConfigMgr" };
    /**
     * A null entry means that binding logs nothing.
     */
    private static final MessageKey[] BOUND = { MessageKey.HIST_MGR_BOUND,
        MessageKey.CONFIG_MGR_BOUND, MessageKey.MONITOR_MGR_BOUND,
        MessageKey.EVENT_HANDLER_BOUND, null };
    private static final MessageKey[] REMOVED = { MessageKey.HIST_MGR_REMOVED,
        MessageKey.CONFIG_MGR_REMOVED, MessageKey.MONITOR_MGR_REMOVED,
        MessageKey.EVENT_HANDLER_REMOVED, null };

    /**
     * The number of names bound so far, and the index of the next name in NAMES.
     */
    private static int bound = 0;

    public static void main(String[] args) {
        Log.info(Utils.getMessageText(MessageKey.CMS_START, null));
        final CmsPort port = new CmsPort();
        final DataManager dm;
        try {
            dm = new DataManager();
            dm.startup();
            // The hook is registered before the first binding. A failure partway through still
            // unbinds whatever was bound, because System.exit runs the shutdown hooks.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    shutdown(dm, port);
                }
            });
            // DataManager serves as both the history manager and the configuration manager, so it
            // is bound twice, under the first two names.
            bind(dm, port);
            bind(dm, port);
            bind(new MonitoringMultiplexor(), port);
            bind(new EventHandler(), port);
            bind(new DeployedConfigMgrImpl(), port);
        } catch (Throwable e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_START_ERR, null));
            Log.log(Level.SEVERE, e);
            System.exit(1);
        }
    }

    private static synchronized void bind(Remote obj, CmsPort port) throws Exception {
        Security.bind(NAMES[bound], obj, port);
        if (BOUND[bound] != null)
            Log.info(Utils.getMessageText(BOUND[bound], null));
        bound++;
    }

    private static synchronized void shutdown(DataManager dm, CmsPort port) {
        try {
            // Unbinds in reverse order of binding, and only the names actually bound.
            while (bound > 0) {
                bound--;
                Security.unbind(NAMES[bound], port);
                if (REMOVED[bound] != null)
                    Log.info(Utils.getMessageText(REMOVED[bound], null));
            }
            // Storage stops only after every remote object is unbound.
            dm.shutdown();
            Log.info(Utils.getMessageText(MessageKey.CMS_SHUT, null));
        } catch (Exception e) {
            Log.severe(Utils.getMessageText(MessageKey.CMS_SHUT_ERR, null));
            Log.log(Level.SEVERE, e);
        }
    }
}
