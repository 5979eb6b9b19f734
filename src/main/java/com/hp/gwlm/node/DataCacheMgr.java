package com.hp.gwlm.node;

import com.hp.gwlm.cms.CmsPort;
import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.storage.HistoryManager;
import com.hp.gwlm.storage.HistoryManagerFactory;
import com.hp.gwlm.storage.StorageException;
import com.hp.gwlm.storage.data.DataAggregator;
import com.hp.gwlm.storage.data.SimpleAggregator;
import com.hp.gwlm.storage.utils.SampleTransport;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Description:  Manages the local RDD data cache.  
 */
class DataCacheMgr {

    /**
     * This is the number of real-time samples folded into one aggregation chunk.
     */
    private int sampleSize;     // # samples as built from real to history
    private long sampleRate;    // Sample rate representing real to history
    private String cms;  
    private Timer timer;    
    private TransmitTask transmit;
    private AggregateTask aggregate;
    private DataCache realtime;
    private DataCache history;
    /**
     * Aggregation and transmission both go through this aggregator; it is cleared after each
     * chunk.
     */
    private DataAggregator aggregator;

    // Number of samples to send per chunk
    private static final int SEND_CHUNK = 256;
    // For sampleSize computation: N msec/min / sampleRate interval.
    private static final int MILLIS_PER_MIN = 60000;
    // transmit history once a day (i.e. 24*3600*1000)
    private static final int DEF_SND_RATE = 24*60*60*1000;

    /**
     * Create, initialize, and schedule the DataCacheMgr.
     */
    DataCacheMgr(String cms, long realSize, 
                long realRate, long historySize) {
        this.cms = cms; 
        transmit = new TransmitTask();
        aggregate = new AggregateTask();
        history = new DataCache("history.dat");
        realtime = new DataCache("realtime.dat");
        setSize(realSize, realRate, historySize);
        aggregator = new DataAggregator(new SimpleAggregator());
    }

    /* ================================================================ */
    /* Data Access method(s)                                             */
    /* ================================================================ */

    /**
     * Add data to the real-time cache.
     */
    void addData(ResourceDomainDescriptor rdd) {
        synchronized(realtime) {
            realtime.add(rdd, new Date(rdd.getTimeStamp()));
        }
    }

    /**
     * Get historical data that hasn't been flushed to the CMS.
     */
    List getHistoricalData() {
        List results = new ArrayList();
        try {
            history.readCache();
            results.addAll(history.getData());
        } catch (IOException ioe) {
            Log.log(Level.SEVERE, "Error reading the history.");
            Log.log(Level.SEVERE, ioe);
        } catch (ClassNotFoundException cnfe) {
            Log.log(Level.SEVERE, "Error reading the history.");
            Log.log(Level.SEVERE, cnfe);
        }
        finally { history.clear(); }
        return results;
    }

    /**
     * Get data currently cached in real time.
     */
    List getRealTimeData() {
        synchronized(realtime) {
            return realtime.getData();
        }
    }

    /**
     * Get size of the cache defined in number of objects.
     */
    long getRealTimeSize() {
        return realtime.capacity();
    }

    /**
     * Get history aggregation size defined in number of objects.
     */
    long getAggregationSize() {
        return sampleSize;
    }

    /**
     * Get history aggregation rate in milliseconds.
     */
    long getAggregationRate() {
        return sampleRate;
    }

    /* ================================================================ */
    /* Timer method(s)                                                  */
    /* ================================================================ */

    /**
     * Start the recurring history aggregation and flush to CMS timers.
     * Flush to CMS timer starts at an arbitrary time between midnight and
     * 4am and flushes every 24 hours.
     */
    synchronized void startup() {
        Log.fine("Starting data cache manager.");

        // The first send falls at a random minute between 00:00 and 03:59 tomorrow, which spreads
        // the load across nodes; after that it repeats every 24 hours.
        Random r = new Random();
        int hr = r.nextInt(4);
        int min = r.nextInt(60);
        Calendar send = Calendar.getInstance();
            send.add(Calendar.DATE, 1); 
            send.set(Calendar.HOUR, hr);
            send.set(Calendar.MINUTE, min);
            send.set(Calendar.AM_PM, Calendar.AM);
        
        timer = new Timer();
        // The first aggregation runs one sample period after startup, then again every period.
        timer.scheduleAtFixedRate(aggregate, sampleRate, sampleRate);                
        timer.scheduleAtFixedRate(transmit, send.getTime(), 
                                                     DEF_SND_RATE);

        // Send history cached from a previous run immediately
        if (history.isSerialized()) {
            transmit(cms);
        }
    }

    /**
     * Shutdown timers and send history cache to CMS.
     */
    synchronized void shutdown() { 
        Log.fine("Shutting down data cache manager.");
        timer.cancel();

        // Aggregate current data and send data to CMS
        aggregate(new DateRange(aggregate.getIntervalStart(), new Date()));
        transmit(cms);
    }
    
    /**
     * Compute the aggregation sample size from desired sample interval and
     * desired rate of aggregation.
     */
    private int computeSampleSize(long interval, long sample) {
        // This is MILLIS_PER_MIN / sample * interval, rounded down. For example, 5 minutes at
        // 15000 ms gives 60000/15000*5 = 20 samples.
        return (int)Math.floor((double)MILLIS_PER_MIN / 
                                (double)sample * (double)interval);
    }
    
    /**
     * Adjust cache size, aggregation size, and aggregation rate.  The
     * first two arguments are raised to at least one.  The last
     * argument is the rate in milliseconds at which the RDDs are sampled.
     * @param realTimeMinutes span of the real-time cache in minutes
     * @param aggregationMinutes aggregation interval in minutes
     * @param sampleRateMillis sampling rate in milliseconds
     */
    void setSize(long realTimeMinutes, long aggregationMinutes, long sampleRateMillis) {
        // Enforce minimum sizes
        realTimeMinutes = Math.max(1, realTimeMinutes);
        aggregationMinutes = Math.max(1, aggregationMinutes);

        // The real-time cache must cover at least three aggregation intervals. For example, an
        // interval of 5 raises the span to 15.
        if (realTimeMinutes < (3 * aggregationMinutes)) {
            realTimeMinutes = 3 * aggregationMinutes;
            Log.warning(Utils.getMessageText(
                        MessageKey.CACHE_SIZE_TOO_SMALL, 
                        new Object[] { new Long(realTimeMinutes) }));
        }

        synchronized(realtime) {
            realtime.setSize(computeSampleSize(realTimeMinutes, sampleRateMillis));
        }

        sampleSize = computeSampleSize(aggregationMinutes, sampleRateMillis);

        // Min sample size is two objects.
        if (sampleSize < 2) {
            sampleSize = 2;
            Log.warning(Utils.getMessageText(
                        MessageKey.CACHE_SAMPLE_TOO_SMALL, 
                        new Object[] { new Long(sampleRateMillis / 1000), 
                                       new Long((sampleRateMillis / 1000) * 2)
                                      }));
        } 
        // The +1 ms makes each aggregation period slightly longer than sampleSize samples. For
        // example, 20 * 15000 + 1 = 300001 ms.
        sampleRate = (sampleSize * sampleRateMillis) + 1;
        Log.fine("Aggregation interval: " + sampleRate + " ms.");

        // Cancel and re-schedule aggregator's TimerTask
        if (timer != null && aggregate != null) {
            aggregate.cancel();
            aggregate = new AggregateTask();
            timer.scheduleAtFixedRate(aggregate, sampleRate, sampleRate);
        }
    }

    /**
     * Force the aggregation to occur for a specified time range.
     */
    void forceAggregate(DateRange range) {
            aggregate.run(range);
    }

    /**
     * Force a transmission of any cached data to the specified CMS.
     */
    void forceTransmit(String cms) {
        transmit.run(cms);
    }

    /**
     * Force a history dump to system out.
     */
    void forceDump() {
        try {
            history.readCache();
            for(Iterator iter = this.history.getData().iterator(); 
                                                    iter.hasNext();) 
                System.out.println((SampleTransport)iter.next());
        } catch (IOException ioe) {
            System.err.println(ioe);
        } catch (ClassNotFoundException cnfe) {
            System.err.println(cnfe);
        }
    }

    /* ================================================================ */
    /* Aggregation function( s )                                        */
    /* ================================================================ */

    /** 
     * Aggregate the real-time data added within the specified range and
     * serialize the result to the history cache.
     */
    private synchronized void aggregate(DateRange range) {

        List results;

        synchronized(realtime) {
            results = realtime.getData(range);
        }

        Log.fine("Aggregating real-time data.");
        Log.fine("Aggregating " + results.size() + " samples.");

        int chunk;
        // A single leftover sample is never aggregated on its own.
        while (results.size() > 1) {

            // If at most sampleSize+1 samples remain, they all go in one final chunk, so no lone
            // sample is left behind.
            if (results.size() > (sampleSize + 1))
                chunk = sampleSize;
            else
                chunk = results.size();

            Log.fine("Aggregating a chunk of size: " + chunk);
            for (int i=0; i < chunk; i++)
                aggregator.add((ResourceDomainDescriptor) results.remove(0));

            SampleTransport[] agg = aggregator.aggregate();
            
            for (int i=0; i < agg.length; i++)
                history.add(agg[i], new Date());

            aggregator.clear();
        }

        try {
            // writeCache merges any existing file with the new results, so history builds up on
            // disk between sends.
            history.writeCache();
            history.clear();
        } catch (IOException ioe) {
            Log.log(Level.SEVERE, "Error serializing the history.");
            Log.log(Level.SEVERE, ioe);

            // Remove history cache
            try {
                // When serializing fails, the whole on-disk history is discarded.
                history.deleteCache();
            } catch (IOException inner) {
                Log.log(Level.SEVERE, "Error removing serialized cache.");
                Log.log(Level.SEVERE, inner);
            }
        }
    }

    /**
     * Transmit data of the appropriate type to the specified CMS.
     */
    private synchronized void transmit(String cms) {

        HistoryManager manager = null;
        try {
            manager = HistoryManagerFactory.create(cms, 
                                        new CmsPort(Utils.getGwlmNodeProperties()));
        } catch (StorageException e) { 
            Log.log(Level.SEVERE, "Error locating CMS.");
            Log.log(Level.SEVERE, e);
            return;
        }

        try {
            // Deserialize any previously cached history
            if (history.isSerialized()) {
                try {
                    history.readCache();
                    // Once loaded, the file is removed; whatever is not sent gets written back in
                    // the finally block.
                    history.deleteCache();
                } catch (Exception e) {
                    // Delete unless the read was interrupted
                    if (!(e instanceof InterruptedIOException))
                        history.deleteCache();
                }
            
                // Transmit the data
                Log.fine("Transmitting historical data.");
                Log.fine("Sending " + history.size() + " data objects.");
                List historical = null;
                int chunk;
                while (true) {

                    if (history.size() > 0) {
                        try {

                            if (history.size() > SEND_CHUNK)
                                chunk = SEND_CHUNK;
                            else
                                chunk = history.size();

                            // Chunks are taken from the tail, so the newest history is sent first.
                            historical = history.removeData(chunk);
                            Log.fine("Sending a chunk of size: " + historical.size());
                            manager.storeHistory(
                                SampleTransport.toArray(historical));
                        } catch (RemoteException re) {
                            Log.log(Level.SEVERE, "Error storing data on CMS.");
                            Log.log(Level.SEVERE, re);

                            // After a remote failure the unsent chunk goes back into memory and
                            // the loop stops, so the finally block can re-serialize it.
                            for(Iterator iter = historical.iterator(); 
                                                        iter.hasNext();) 
                                history.add(iter.next(), new Date());
                            break;
                        } catch (StorageException se) {
                            Log.log(Level.SEVERE, "Error storing data on CMS.");
                            // A StorageException drops that chunk and sending carries on with the
                            // next one.
                            Log.log(Level.SEVERE, se);
                        }
                    }
                    else
                        break;
                }

                Log.fine("Finished transmitting historical data.");
            }
        } catch (RemoteException re) {
            Log.log(Level.SEVERE, "Error transmitting data to CMS.");
            Log.log(Level.SEVERE, re);
        } catch (IOException ioe2) {
            Log.log(Level.SEVERE, "Error removing serialized cache.");
            Log.log(Level.SEVERE, ioe2);
        } finally {
            try {
                // Anything left unsent is persisted again for the next transmit.
                if (!history.isEmpty()) {
                    history.writeCache();
                    history.clear();
                }
            } catch (IOException ioe2) {
                Log.fine("Error re-serializing the history.");
                Log.log(Level.FINE, ioe2);
            }
        }
    }

    /* ================================================================ */
    /* Inner class(es)                                                  */
    /* ================================================================ */

    /**
     * Purpose: Transmit historical data to the CMS.
     */
    class TransmitTask extends TimerTask 
    {
        public void run() {
            transmit(cms);
        }

        public void run(String cms) {
            transmit(cms);
        }
    }

    /**
     * Purpose:  Schedule an aggregation task.
     */
    class AggregateTask extends TimerTask
    {
        private Date start = null;
        private Date stop = null;

        public AggregateTask() {
            start = new Date();
        }

        public Date getIntervalStart() {
            return start;
        }

        public void run() {
            // This locks the same monitor as aggregate, so it does not overlap with shutdown or a
            // manual aggregation.
            synchronized(DataCacheMgr.this) {
                stop = new Date();
                aggregate(new DateRange(start, stop));
                // The next interval starts 1 ms after this stop, so no sample lands in two ranges.
                start = new Date(stop.getTime() + 1);
            }
        }

        public void run(DateRange range) {
            synchronized(DataCacheMgr.this) {
                aggregate(range);
                // After a manual range, the periodic interval restarts from now.
                start = new Date();
            }
        }
    }  

    public static void main(String[] argv) throws Exception {
        // The arguments become a 3-minute span, a 1-minute interval, and a 15000 ms sample rate.
        DataCacheMgr dcm = new DataCacheMgr("localhost", 1, 1, 15000);
            dcm.forceDump();
    }
}
