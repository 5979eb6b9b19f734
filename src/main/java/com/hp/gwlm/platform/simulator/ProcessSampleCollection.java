/*
 * Holds a queue of process sample sets, each a list of SimProcess objects, and hands them out one
 * set per getProcs call. The collection starts with one built-in set; parseXML replaces all sets
 * with those read from <processsamples> elements, each holding <process> children. getProcs
 * consumes sets from the front until one is left and then keeps returning that last set.
 * setContainer writes a container id into the matching process of the front set and into later
 * entries with the same pid and genId.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.NoSuchProcessPlatformException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

class ProcessSampleCollection {
    /**
     * Each element is an ArrayList of SimProcess; the list must hold at least one set when
     * getProcs is called.
     */
    private List samples;
    
    /**
     * These six objects are static, so every default-built collection holds the same instances,
     * and setContainer changes them in place.
     */
    private static SimProcess[] processes = {
            new SimProcess( 1L,    0L, 0L, "init",          "1", "0", 1L  ),
            new SimProcess( 8982L, 8981L, 1840L, "-tcsh",   "4", "0", 1L  ),
            new SimProcess( 927L,  1L, 0L, "/usr/sbin/inetd", "2", "0", 1L  ),
            new SimProcess( 8981L, 927L, 0L, "telnetd",     "3", "0", 2L  ),
            new SimProcess( 994L,  1L, 0L, "/usr/sbin/inetd", "5", "0", 2L  ),
            new SimProcess( 2095L, 1L, 0L, "/usr/sbin/cron", "6", "0", 2L  )
    };
    
    /** Builds new collection that contains 1 set of samples, 
     * which matches known configuration */
    ProcessSampleCollection() {
        // The default set contains the six built-in processes in array order.
        samples = new ArrayList();
        
        List ss = new ArrayList();
        
        for( int i = 0; i < processes.length; i++ ) {
            ss.add(processes[i]);
        }
        
        samples.add(ss);
    }
    
    void parseXML(Element n) throws SimException {
        
        if (n == null) {
            throw new SimException("null node pointer");
        }
        
        List sampleNodes = n.getChildren("processsamples");

        // With no <processsamples> children the existing sets, including the default one, are
        // kept.
        if( sampleNodes == null ) return; // no samples to read

        if( sampleNodes.size() <= 0 ) return; // no samples to read
        
        // clear samples -- we're going to read in new samples
        samples.clear();
        
        // Clearing above happens only after at least one sample element was found, so a document
        // without samples never leaves the collection empty.
        Iterator iter = sampleNodes.iterator();
        
        while( iter.hasNext() ) {
            Element samplesNode = (Element)iter.next();
            
            Iterator sampleIter;
            
            try {
                sampleIter = samplesNode.getChildren("process").iterator();
            } catch( NullPointerException e ) {
                // A failure while listing the <process> children is reported as a malformed
                // element.
                throw new SimException("Malformed <processsamples> element");
            }
            
            // A <processsamples> element with no <process> children still adds a set, which
            // getProcs returns as an empty array.
            List sampleSet = new ArrayList();
            
            while( sampleIter.hasNext() ) {
                SimProcess process = new SimProcess();
                
                process.parseXML((Element)sampleIter.next());
                
                sampleSet.add(process);
            }
            
            samples.add(sampleSet);
        }
    }
    
    synchronized SimProcess[] getProcs() {
        List curSet; 
        
        // With three sets, successive calls return set 1, set 2, set 3, then set 3 again and
        // again.
        if( samples.size() > 1 ) {
            curSet = (List)samples.remove(0); // get first item
        } else {
            curSet = (List)samples.get(0); // just keep getting last item
        }
        
        return (SimProcess[])curSet.toArray(new SimProcess[curSet.size()]);
    }
    
    synchronized void setContainer(long pid, String nid, String ctyp) 
        throws NoSuchProcessPlatformException {
        
        SimProcess proc = null;
        
        // cull out first sample list
        
        Iterator liter = samples.iterator();
        
        if( liter.hasNext() == false ) {
            throw new NoSuchProcessPlatformException("pid"+pid+" not found");
        }
        
        // The cast holds because both the constructor and parseXML build each set as an ArrayList.
        ArrayList slist = (ArrayList)liter.next();
        Iterator piter = slist.iterator();
        
        while( piter.hasNext() ) {
            SimProcess pn = (SimProcess)piter.next();
            
            // Only the first process with this pid in the front set is updated.
            if( pn.getPid() == pid ) {
                proc = pn;
                break;
            }
        }
        
        if( proc == null ) {
            // The pid must be present in the front set; a match that appears only in later sets is
            // not enough.
            throw new NoSuchProcessPlatformException("pid"+pid+" not found");
        }
        
        // Because getProcs removes a set when it returns it, the front set is the next one to be
        // handed out while more than one remains.
        proc.setNativeId(nid);
        
        // update all other sample lists
        
        while( liter.hasNext() ) {
            slist = (ArrayList)liter.next();
            piter = slist.iterator();
            
            while( piter.hasNext() ) {
                SimProcess pn = (SimProcess)piter.next();
                
                // Later sets match on both pid and genId, so an entry with the same pid but a
                // different genId is left unchanged.
                if( pn.getPid() == proc.getPid() && pn.getGenId() == proc.getGenId() ) {
                    pn.setNativeId(nid);
                }
            }
        }
    }
}
