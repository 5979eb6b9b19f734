package com.hp.gwlm.controller;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** DRMediator is invoked by {@link Controller}s to 'register' that it wants to receive
 * data from a particular third-party application on a particular metric.  Upon receiving
 * this request, DRMediator creates a globally visible {@link DataReceiver} entry in the
 * metric directory and spawns off a thread to listen for the third-party application
 * writing data to that entry.
 *
 *
 */
public final class DRMediator {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DRMediator instance = null;

    //--------------------------------------------------------------------------

    static final String METRIC_DIRECTORY_NAME = "metric";
    private String metricDirectoryPath = null;
    private Map regdMetrics;

    private DRMediator() { }

    private DRMediator(String pathName) throws GwlmException {
        regdMetrics = new HashMap();
        metricDirectoryPath = pathName;

        // Checks for metric directory: 
        // file vs. dir, write permissions, etc
        // in case of error, throw gwlmException
        File dirF = new File(metricDirectoryPath);
        // Success needs either a directory that can be read and written, or one that was created
        // or replaced.
        boolean success=false;
        if (!dirF.exists()) {
            // if dir doesn't exists, create
            success = dirF.mkdirs();
        }
        else {
            if (dirF.isDirectory() && 
                dirF.canWrite()    && 
                dirF.canRead()) {
                success=true;
            }
            else {
                // if not a usable directory; try deleting AND recreating it.
                if (dirF.delete()) {success = dirF.mkdirs(); }
            }
        }

        if (!success) {
            // run out of tricks, throw exception
            throw new GwlmException(MessageKey.METRIC_DIRECTORY_CREATE_FAILURE,
                    new Object[] {metricDirectoryPath});
        }
    }

    //--------------------------------------------------------------------------

    public synchronized static DRMediator getInstance() 
	throws GwlmException {
        if (null == instance) {
            // The path ends with a separator, so metric names are appended directly.
            String pathName = Utils.getGwlmVar() 
                + File.separator + METRIC_DIRECTORY_NAME + File.separator;
            instance = new DRMediator(pathName);
        }
        return instance;
    }

    //--------------------------------------------------------------------------

    /**
       Not to be used.  This method exists solely for test code.
       The test code pollutes the singleton with preset instances.
    */

    static void destroyInstance() {
	instance = null;
    }

    //--------------------------------------------------------------------------

    /** incorporates a metric into the set of custom metrics we record.
     *
     * @param metricName the metric to start recording
     * @return A DataReceiver object that can be used to access this metric by name
     */

    synchronized DataReceiver registerMetricName(String metricName) 
	throws GwlmException {
	DataReceiver rval = null;
        Object existObj = null;

        if (false == regdMetrics.containsKey(metricName)) {
	    // One receiver per metric name; later registrations only raise its link count.
	    rval = new DataReceiver(getMetricDirectoryPath() + metricName);
	    regdMetrics.put(metricName, new DRRecord(rval));
        }
        else {
            DRRecord drr = (DRRecord)regdMetrics.get(metricName);
            drr.incrementLinkCount();
	    rval = drr.getDataReceiver();
        }

        return rval;
    }

    //--------------------------------------------------------------------------

    /**
	De-registers a Custom metric with DRMediator.

	Behaviour:
	(1) If the metric doesn't exist in the regdMetrics map, it is simply skipped and doesn't throw an exception. 

	(2) Frees the DataReceiver resource if this is the last reference
	to it.
    */

    synchronized void deRegisterMetricName(String metricName) 
	throws GwlmException {
	// Assertions are usually disabled, in which case an unknown name is only logged.
	assert (regdMetrics.containsKey(metricName));
        if (false == regdMetrics.containsKey(metricName)) {
	    Log.info(new StringBuffer()
	    	.append("Metric: ")
		.append(metricName)
		.append(" not found in deRegistration.")
		.toString());
        }
	else {
	    DRRecord drr = (DRRecord) regdMetrics.get(metricName);
	    int numLinks = drr.decrementLinkCount();
	    // Are we the dereferencer of this Custom metric?
	    if(0 >= numLinks) {
		drr.getDataReceiver().destruct();
		regdMetrics.remove(metricName);
	    }
	}
    }

    //--------------------------------------------------------------------------

    public synchronized String[] getMetricNames() {
        Set keySet = regdMetrics.keySet();
        return (String[])keySet.toArray(new String[keySet.size()]);
    }

    //--------------------------------------------------------------------------

    String getMetricDirectoryPath() {
        return metricDirectoryPath;
    }

    //--------------------------------------------------------------------------

    private class DRRecord {
        private DataReceiver dreceiver;
        private int links;

        DRRecord(DataReceiver d) {
            dreceiver = d;
            // Starts at one for the registration that created the record.
            links = 1;
        }

        void incrementLinkCount() {
            links++;
        }

        /**
         * Decrements the number of workloads that are referencing this metric.
         */
        int decrementLinkCount() {
            links--;
            return links;
        }

        DataReceiver getDataReceiver() {
            return dreceiver;
        }
    }

} // class DRMediator
