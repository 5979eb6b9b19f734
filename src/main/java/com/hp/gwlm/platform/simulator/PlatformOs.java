/*
 * Simulates operating-system queries through one lazily created singleton that reads host state
 * from the Simulator: CPUs, utilization ticks, hostname and the workload-management lock. Process
 * listing is an id-based cursor protocol. getFirstProcess opens a ProcessIterator over a snapshot
 * of the host's processes and stores it in a static map, each getNextProcess call with the
 * returned id fills the caller's one-element arrays, and the entry is dropped once the snapshot is
 * exhausted. Names, keys and uids are derived locally from strings, with no simulator state
 * involved.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformOsInf;

import java.util.Iterator;
import java.util.TreeMap;

public class PlatformOs implements PlatformOsInf {

    /**
     * Owner name recorded on the host's lock when the lock is acquired.
     */
    static final String GWLM_LOCK_OWNER = "gWLM";
    
    private static PlatformOs instance;
    /**
     * Open process iterations keyed by Long id. Being static, it is shared by all callers and is
     * changed only inside synchronized methods.
     */
    private static TreeMap processIteratorMap = new TreeMap();

    /* package */synchronized static PlatformOs getInstance() {
        if (instance == null) {
        	 instance = new PlatformOs();
        }
        
        return instance;
    }
    
    private PlatformOs() {
    	// empty
    }
    
    /* package */synchronized public String discoverNativeId() throws SimException {
    	return( Simulator.getInstance().getHost().getHostName() );
    }
    
    /* package */synchronized public void computeUtilization(long[] useful, long[] total) 
    	throws SimException {
    	
    	// Both arrays must have exactly getUtilizationSize() slots, currently 1, so a longer array
    	// is also rejected.
    	if (useful.length != getUtilizationSize()) {
    		throw new SimException("useful array too small");
    	}
    	if (total.length != getUtilizationSize()) {
    		throw new SimException("total array too small");
    	}
    	
    	Host host = Simulator.getInstance().getHost();
    	// Cumulative useful and total ticks for the whole host, taken from the simulator.
    	useful[0] = host.getUsefulTicks();
    	total[0] = host.getTotalTicks();
    }

    /* package */synchronized public int getUtilizationSize() {
    	return 1;
    }
    
    /* package */synchronized public long computeSize() throws SimException {
    	return Simulator.getInstance().getHost().getCpuCount();
    }
    
    /* package */synchronized public String discoverHostname() throws SimException {
    	return Simulator.getInstance().getHost().getHostName();
    }
    
    /* package */synchronized public void discoverCpu(long[] min, long[] max, long[] count) 
    	throws SimException {
    	
    	if (min.length < 1 || max.length < 1 || count.length < 1) {
    		throw new SimException("input array too small");
    	}
    	
    	Host host = Simulator.getInstance().getHost();
    	// A plain host has a fixed size, so the minimum, the maximum and the current count are all
    	// the host CPU count.
    	min[0] = host.getCpuCount();
    	max[0] = host.getCpuCount();
    	count[0] = host.getCpuCount();
    	
    	return;
    }
    
    /* package */public boolean fnmatch(String pattern, String string, int flags) {
    	// '.' is escaped before '?' becomes '.', so the dots that '?' introduces stay wildcards;
    	// in the other order they would be escaped as well. "*.log" becomes ".*\.log".
    	String regex = new String(pattern)
    		.replaceAll("\\.", "\\\\.") // escape '.'
    		.replace('?', '.') // ? matches any single character
    		.replaceAll("\\*", ".*"); // * matches any sequence of characters
    		// flags are ignored... '\' is treated as a literal character
    	
    	regex = "^"+regex+"$";
    	
    	// The ^ and $ anchors make this a whole-string match: "*.log" matches "app.log" but not
    	// "app.log.1".
    	return( string.matches(regex) );
    }
    
    /* package */public void getKey(String name, String[] key) throws SimException {
    	assert key.length == 1;
    	// The key is the name's hash code as a decimal string, so equal names always give equal
    	// keys; the value is widened to long before it is turned into text.
    	key[0] = String.valueOf( (long)name.hashCode() );
    }
    
    /* package */public long getUid(String name) throws SimException {
    	// Only "root" is mapped to uid 0; every other name gets its String hash code, which is the
    	// same on each run.
    	if( "root".equals(name) ) {
    		return 0; // well-known
    	}
    	
    	return name.hashCode(); // derived from the name for non-root users
    }
    
    /* package */synchronized public long getFirstProcess( long[] pid, long[] ppid, long[] uid, 
    		String[] name, String[] key, String[] nativeId, long[] genId)
    	throws SimException {
    	
    	Host host = Simulator.getInstance().getHost();
    	Long iteratorId;
    	
    	// The new id is one more than the highest open id, or 0 when none are open; with ids 0 and
    	// 2 open the next is 3, and an id can come back once its iteration has finished.
    	if( processIteratorMap.isEmpty() ) {
    		iteratorId = new Long(0);
    	} else {
    		long lastKey = ((Long)processIteratorMap.lastKey()).longValue();
    		iteratorId = new Long(lastKey+1);
    	}
    	
    	// host.getProcs() is called once per iteration, and the returned array stays fixed for
    	// that cursor while it is walked.
    	ProcessIterator piter = new ProcessIterator( host.getProcs() );
    	processIteratorMap.put(iteratorId, piter);
    	
    	// Returns the new id when a first process exists, or -1 (with the entry already removed)
    	// when the host has no processes.
    	return getProcess(iteratorId, pid, ppid, uid, name, key, nativeId, genId);
    }
    
    /* package */synchronized  public long getNextProcess( long id, long[] pid, long[] ppid, long[] uid,
    		String[] name, String[] key, String[] nativeId, long[] genId)
    	throws SimException {

    	// id must be the value returned by getFirstProcess for an iteration that has not yet
    	// returned -1.
    	return getProcess(id, pid, ppid, uid, name, key, nativeId, genId);
    }
    
    
    private long getProcess( long id, long[] pid, long[] ppid, long[] uid, String[] name, String[] key,
    		String[] nativeId, long[] genId ) throws SimException {
    	
    	ProcessIterator piter = (ProcessIterator) processIteratorMap.get(new Long(id));
    	
    	// Exhaustion both removes the map entry and returns -1, so finished cursors do not pile up
    	// in the static map.
    	if( piter.hasNext() == false ) {
    		processIteratorMap.remove(new Long(id));
    		return -1;
    	}
    	
    	SimProcess proc = (SimProcess) piter.next();
    	
    	// Each output array gets the value in slot 0 only; callers pass one-element arrays.
    	pid[0] = proc.getPid();
    	ppid[0] = proc.getParentPid();
    	uid[0] = proc.getUid();
    	genId[0] = proc.getGenId();
    	name[0] = proc.getName();
    	key[0] = proc.getKey();
    	nativeId[0] = proc.getNativeId();
    	
    	return id;
    }
    
    /* package */public String getUserShell() throws SimException {
    	// The simulator has no user shell and returns null.
    	return null;
    }
    
    /* package */public String acquireWorkloadManagementLock() throws SimException {
    	// Acquiring sets the host's lock owner to the fixed owner name; the result is whatever the
    	// host's prmLock returns.
    	return prmLock( GWLM_LOCK_OWNER );
    }
   
    /* package */synchronized public void releaseWorkloadManagementLock() throws SimException {
    	// Releasing passes a null owner to the same host call.
    	prmLock( null );
    }
    
    String getWorkloadManagementLockOwner() throws SimException {
    	return Simulator.getInstance().getHost().getPrmLockOwner();
    }
    
    /**
     * Both acquire and release go through the host's prmLock, so lock state lives in the Host
     * object, not here.
     */
    String prmLock(String newOwner) throws SimException {
    	return Simulator.getInstance().getHost().prmLock(newOwner);
    }
    
    /* package */public long parseProcessId( String processId ) {
    	// Process ids are plain decimal longs, the inverse of renderProcessId; non-numeric text
    	// throws NumberFormatException.
    	return Long.parseLong(processId);
    }
    
    /* package */public String renderProcessId( long processId ) {
    	return Long.toString(processId);
    }

    /* package */public boolean isValidGwlmAppPath(String path) {
    	// Valid only when the path begins with the platform file separator: on a '/' system
    	// "/bin/app" passes and "bin/app" fails.
    	if( path.indexOf( System.getProperty("file.separator") ) != 0 ) {
    		return( false );
    	}
    	
    	return( true );
    }
    
    /* package */public boolean isValidGwlmAppAltPath(String path) {
    	// The alternate form is valid only when it contains no separator at all, so "app" passes
    	// and "bin/app" fails.
    	if( path.indexOf( System.getProperty("file.separator") ) != -1 ) {
    		return( false );
    	}
    	
    	return( true );
    }
    
    /**
     * The application name is returned as the path without any change.
     */
    public String getGwlmAppPath(String appName) {
    	return( appName );
    }
    
    /**
     * Walks a fixed SimProcess array in index order; the position only moves forward.
     */
    private static class ProcessIterator implements Iterator {
    	
    	private int position;
        private SimProcess[] processes;
        
        ProcessIterator( SimProcess[] ps ) {
        	processes = ps;
        	position = 0;
        }
        
        public boolean hasNext() {
        	return( position < processes.length );
        }
        
        public Object next() {
        	return processes[position++];
        }
        
        /**
         * Removal is not supported, so the process snapshot cannot be changed through the
         * iterator.
         */
        public void remove() {
        	throw new java.lang.UnsupportedOperationException();
        }
    }
}
