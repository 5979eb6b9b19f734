/*
 * Models a processor set: a numeric id plus CPUs kept in a TreeMap by CPU id, with utilization
 * ticks read from its own DataSampleCollection. The id's sign records the state: negative before
 * parseXML fills it in and again after destruct negates it, and most accessors assert it is
 * non-negative. CPUs are moved in and out one at a time through add and remove, and remove always
 * takes the lowest id.
 */
package com.hp.gwlm.platform.simulator;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

class Pset implements Comparable {
    /**
     * Negative while unparsed (-1) or destroyed; the accessors assert id >= 0.
     */
    private long id;
    /**
     * Read from the "cpus" attribute; parsing does not fill the CPU map.
     */
    private long initialSize;
    /**
     * Keyed by Integer CPU id, so the map keeps ascending order, which remove and toString rely
     * on.
     */
    private Map cpus;
    private DataSampleCollection utilSamples;
    
    Pset() {
        // -1 marks a pset that parseXML has yet to fill in.
        this(-1);
    }
    
    Pset(long id) {
        this.id = id;
        cpus = null;
        cpus = new TreeMap();
        utilSamples = new DataSampleCollection();
    }
    
    long getID() {
        assert id >= 0;
        return id;
    }
    
    long getInitialSize() {
        assert id >= 0;
        return initialSize;
    }
    
    long getUsefulTicks() {
        assert id >= 0;
        return utilSamples.getUsefulTicks();
    }
    
    long getTotalTicks() {
        assert id >= 0;
        return utilSamples.getTotalTicks();
    }
    
    long computeSize() {
        assert id >= 0;
        return cpus.size();
    }
    
    void add(CPU cpu) throws SimException {
        assert id >= 0;
        
        // Adding a CPU id already in the map is rejected, and the map is left unchanged.
        if (!cpus.containsKey(new Integer(cpu.getID()))) {
            cpus.put(new Integer(cpu.getID()), cpu);
        } else {
            throw new SimException("Duplicate CPU exists in Pset");
        }
    }
    
    CPU remove() throws SimException {
        assert id >= 0;
        
        /* The CPU with the lowest ID is removed. */
        if (cpus.size() > 0) {
            // The first key of a TreeMap is the smallest: with CPUs {2,5,7}, 2 is removed.
            Integer iid = (Integer)cpus.keySet().iterator().next();
            return (CPU)cpus.remove(iid);
        } else {
            throw new SimException("Pset is empty");
        }
    }
    
    void destruct() {
        assert id >= 0;
        // Negating the id marks the pset as destroyed, so id 3 becomes -3 and later accessor
        // asserts fail.
        id = -id;
    }

    void parseXML(Element n) throws SimException {
        // Only an unparsed pset, with a negative id, may be parsed.
        assert id < 0; // you shouldnt be parsing a pset that's currently in use
        
        try {
            // A missing or non-numeric id or cpus attribute ends up as a SimException.
            id = Long.parseLong(n.getAttributeValue("id"));
            initialSize = Integer.parseInt(n.getAttributeValue("cpus"));
        } catch( NumberFormatException e ) {
            throw new SimException("Invalid integer value in <pset> element");
        } catch( NullPointerException e ) {
            throw new SimException("Malformed <pset> element.");
        }

        utilSamples.parseXML(n);
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Pset [id: " + id + "]\n");
        Iterator iter = cpus.values().iterator();

        while( iter.hasNext() ) {
            s.append("   " + iter.next());
        }
        
        return s.toString();
    }
    
    public int compareTo(Object other) throws ClassCastException {
        if( other instanceof Pset ) {
            Pset pset = (Pset)other;
            
            // Psets are ordered by numeric id alone.
            return new Long(id).compareTo(new Long(pset.getID()));
        } else {
            throw new ClassCastException("Cannot compare objects.");
        }
    }

}
