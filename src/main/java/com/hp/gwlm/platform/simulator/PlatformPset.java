/*
 * Maps the platform pset interface onto the simulator's Pset objects, as one lazily created
 * singleton. Pset 0 acts as the SWI pool: acquireCpu moves CPUs out of it and releaseCpu moves
 * them back, one at a time, always taking the lowest CPU id. Discovery walks the pset ids in
 * ascending order, using -2 as the "no more" value. Utilization is read from each pset's own
 * samples and forced to zero while the pset is empty.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.platform.PlatformPsetInf;

import java.util.Iterator;
import java.util.TreeSet;

public class PlatformPset implements PlatformPsetInf {

    private static PlatformPset instance;

    /* package */synchronized static PlatformPset getInstance() {
        if( instance == null ) {
            instance = new PlatformPset();
        }

        return instance;
    }

    private PlatformPset() {
        // empty
    }

    /* package */synchronized public boolean isSupported() {
        try {
            // Psets count as supported only when the host has them and the hpvmhost platform is
            // not supported; a failing lookup counts as unsupported.
            return (Simulator.getInstance().getHost().hasPsets()) &&
            !PlatformHpvmhost.getInstance().isSupported();
        } catch( SimException e ) {
            return false;
        }
    }

    /* package */synchronized public boolean exists(long psetId) {
        try {
            Simulator sim = Simulator.getInstance();

            // Existence is tested against the simulator's current set of pset ids.
            return sim.getPsetIDs().contains(new Long(psetId));
        } catch( SimException e) {
            return false;
        }
    }

    /* package */synchronized public long create(long swi) throws SimException {
        Simulator sim = Simulator.getInstance();

        // The simulator creates the pset and chooses its id, which is returned to the caller.
        return sim.createPset(swi);
    }

    /* package */synchronized public void destruct(long psetId)
        throws SimException {

        Simulator sim = Simulator.getInstance();

        // Looks up the Pset object by id and passes it on for destruction.
        sim.destroyPset(sim.getPset(psetId));
    }

    /* package */synchronized public void computeUtilization(long psetId, long[] useful, long[] total) 
        throws SimException {

        if (useful.length != getUtilizationSize()) {
            throw new SimException("useful array too small");
        }
        if (total.length != getUtilizationSize()) {
            throw new SimException("total array too small");
        }

        Simulator sim = Simulator.getInstance();
        Pset pset = sim.getPset(psetId);

        // An empty pset reports 0 useful and 0 total ticks in place of its recorded samples.
        if (pset.computeSize() == 0) {
            useful[0] = 0;
            total[0] = 0;
        } else {
            useful[0] = pset.getUsefulTicks();
            total[0] = pset.getTotalTicks();
        }
    }

    /* package */public int getUtilizationSize() throws SimException {
        return PlatformOs.getInstance().getUtilizationSize();
    }

    /* package */synchronized public long computeSize(long psetId) throws SimException {
        Simulator sim = Simulator.getInstance();

        return sim.getPset(psetId).computeSize();
    }

    /* package */synchronized public void acquireCpu(long psetId, long count)
        throws SimException {

        Simulator sim = Simulator.getInstance();
        Pset pset = sim.getPset(psetId);

        /*
         * CPUs are moved from the SWI pset (ID 0); removing from an
         * empty pset throws.
         */
        Pset swiPset = sim.getPset(0L);
        // Moves count CPUs one at a time, lowest id first; if the SWI pset runs dry partway, the
        // CPUs already moved stay moved.
        while (count-- > 0) {
            pset.add(swiPset.remove());
        }
    }

    /* package */synchronized public void releaseCpu(long psetId, long count)
        throws SimException {

        Simulator sim = Simulator.getInstance();
        Pset pset = sim.getPset(psetId);

        /*
         * CPUs are moved back to the SWI pset (ID 0); removing from an
         * empty pset throws.
         */
        Pset swiPset = sim.getPset(0L);
        // The reverse of acquireCpu: this pset's lowest-id CPUs go back one at a time, and any
        // already returned stay in the SWI pset if this pset runs out partway.
        while (count-- > 0) {
            swiPset.add(pset.remove());
        }
    }

    /* package */synchronized public long discoverFirst() throws SimException {
        if (!isSupported()) {
            throw new SimException("psets not supported");
        }

        Simulator sim = Simulator.getInstance();
        // Copying into a TreeSet sorts the ids ascending, whatever order the simulator's set has.
        Iterator iter = new TreeSet(sim.getPsetIDs()).iterator();

        // The lowest id comes first; -2 signals that no psets exist.
        if( iter.hasNext() ) {
            return ((Long)iter.next()).longValue();
        }

        // no psets
        return -2L;
    }
    
    /* package */synchronized public long discoverNext(long id) throws SimException {
        if (!isSupported()) {
            throw new SimException("psets not supported");
        }

        Simulator sim = Simulator.getInstance();

        Iterator iter = new TreeSet(sim.getPsetIDs()).iterator();

        while (iter.hasNext() && id != ((Long)iter.next()).longValue());

        // The scan above consumes ids up to and including id. With ids {0,3,5}, next(3) gives 5,
        // while next(5) and next(4) both give -2, because an absent id consumes the whole set.
        if( iter.hasNext() ) {
            return ((Long)iter.next()).longValue();
        }

        // no more psets
        return -2L;
    }
    
    /* package */synchronized public void discoverCpu( long id, long[] min, long[] max, long[] count )
        throws SimException {

        Simulator sim = Simulator.getInstance();

        Pset pset = sim.getPset(id);
        Host host = sim.getHost();

        // Every pset keeps at least one CPU, and the maximum leaves one for each other pset: 8
        // host CPUs and 3 psets give max 8-3+1=6.
        min[0] = 1L;
        max[0] = host.getCpuCount()-sim.getPsetIDs().size()+1;
        // The count is the pset's current CPU count, not the size it was configured with.
        count[0] = pset.computeSize();
    }

    /* package */public void adopt(long psetId, long pid)
        throws SimException, NoSuchProcessPlatformException {
        
    	Simulator sim = Simulator.getInstance();

        Pset pset = sim.getPset(psetId);

        // Adopting into an empty pset does nothing, and the process keeps its current container.
        if( pset.computeSize() == 0 ) return;

        // The pset id becomes the process's container id as a decimal string, with container type
        // "pset".
        sim.getHost().setProcessContainer(pid,new Long(pset.getID()).toString(),"pset");
    }
}
