/*
 * Binds a metric path to a platform rendezvous and keeps its key, with a background thread that
 * listens on that rendezvous. The constructor creates the rendezvous before starting the thread,
 * so the listener only ever runs with a key that was returned successfully. getMetric reads the
 * timestamp and value for that key on demand. destruct stops the thread and releases the
 * rendezvous, and finalize calls it as a last resort.
 */
package com.hp.gwlm.controller;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.util.logging.Level;

/**  This class implements gWLM's side of the sideband communications between it
 * and third-party applications that write custom metric values into the metric store.
 * It presents this data to the controller in the form of a {@link Metric}.
 *
 */
public class DataReceiver
{
    /**
     * A value of -1 means no rendezvous is held; destruct releases one only when the key is
     * non-negative.
     */
    private long key = -1;
    private Clock thread;
    private String pathName;

    //--------------------------------------------------------------------------

    DataReceiver(String filename) throws GwlmException {
        pathName = filename;

        try {
            // If creation fails, the error is wrapped, logged and thrown, so no thread is started
            // and the key stays -1.
            key = Platform.dr().createRendezvous(pathName);
        }
        catch(Exception e) {
            GwlmException gwlmException = new GwlmException(MessageKey.
                               DATA_RECEIVER_STARTUP_FAILURE, new Object[] {pathName});
            Log.severe(gwlmException.getLocalizedMessage());

            Log.log(Level.SEVERE, e);
            throw gwlmException;
        }

        thread = new Clock();
        thread.start();
        Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_STARTUP, new Object[] {pathName}));
    }

    //--------------------------------------------------------------------------

    /** Returns the metric consisting of timestamp and value.
     *  Both are read from the platform data receiver for this receiver's key.
     *
     * @return this metric
     */
    Metric getMetric() {
        BasicResource v = new BasicResource();

        // A zero timestamp is what CustomCTLR treats as no reading being available yet.
        long ts = Platform.dr().getTimestamp(key);

        // The value is stored only under CPU, so the metric carries that single resource.
        v.put("CPU", Platform.dr().getValue(key));
        return new Metric(ts, v);
    }

    //--------------------------------------------------------------------------

    void destruct() throws GwlmException {
        try {
            if (null != thread) {
                Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_SHUTDOWN, new Object[] {pathName}));
                thread.shutdown(500);
            }
        }
        catch(Exception e) {
                throw new GwlmException(MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE,
                                    new Object[] {pathName}, e);
        }
        finally {
            // This runs even if the thread shutdown throws, so the rendezvous is still released.
            // The key is reset before the release call, so a repeated destruct, such as one from
            // finalize, skips the release. If the release also throws, its exception replaces the
            // one from the shutdown.
            thread = null;
            if (0 <= key) {
                long oldKey = key;
                key = -1;

                try {
                    Platform.dr().destructRendezvous(oldKey, pathName);
                }
                catch(Exception e) {
                    throw new GwlmException(MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE,
                                        new Object[] {pathName}, e);
                }
            }
        }
        // Reached only when neither the shutdown nor the release threw.
        Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_SHUTDOWN, new Object[] {pathName}));
    }

    //--------------------------------------------------------------------------

    protected void finalize() {
        try {
            // Errors are logged rather than thrown, because an exception from finalize would have
            // no caller to reach.
            destruct();
        }
        catch(Exception e) {
            Log.info(Utils.getMessageText(MessageKey.DATA_RECEIVER_SHUTDOWN_FAILURE, new Object[] {pathName}));
        }
    }

    //--------------------------------------------------------------------------


    /**
     * This thread blocks listening on the rendezvous until it exits.
     */
    class Clock extends StopableThread {
        public final void doRun() throws InterruptedException {
            // Starts negative so that a PlatformException from listening is also reported as a
            // listener exit below.
            int errCode = -1;
            try {
                errCode = Platform.dr().listenRendezvous(key);
            }
            catch(PlatformException e) {
                Log.log(Level.SEVERE, e);
            }
            if (0 > errCode) {
                Log.log(Level.SEVERE, "Data receiver listener exit: " + errCode);
            }
        }

	/**
	 * Nothing extra is done on shutdown; destruct releases the rendezvous after it tries to stop
	 * the thread.
	 */
	public final void onShutdown() { }
    }
} // class DataReceiver
