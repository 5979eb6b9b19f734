package com.hp.gwlm.node;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.util.Log;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Membership of a resource domain cluster: the master manager plus
 * the ops references and addresses of all members
 *
 */
class Cluster {

    /*
     * quorumPresent() is true when the cluster was assembled with more
     * than two members and all of them are still present.
     * quorumPresentIfMasterDown() is true for a two member cluster.
     */  

    private long id;               // the cluster identifier
    
    private int count;                   // quorum count
    
    private ResourceDomainMgr master;    // the lead manager
    
    private ArrayList mgrs;              // managers
 
    private ArrayList members;           // manager ops references

    private ArrayList inets;             // manager addresses
    
    /**
     * Used to construct a list of cluster members 
     *
     */
    Cluster(long pid, ResourceDomainMgr pmaster, 
            ArrayList pmembers, 
            ArrayList pinets, 
            int pcount) {
        id = pid;
        master = pmaster;
        members = pmembers;
        inets = pinets;
        count = pcount;
    }

    /**
     * is this manager the current cluster master
     *
     */
    boolean isMaster(ClusterMemberOps op) {
        return(master.equals(op));
    }

    /**
     * return the current cluster master
     *
     */
    ResourceDomainMgr master() {
        return(master);
    }
    
    AbstractCollection getMemberInets() throws ConcurrentModificationException {
    	// A shallow copy, so callers can iterate without seeing later changes to the address list.
    	return((AbstractCollection) inets.clone());
    }
    
    /**
     * Returns null only if the master is missing from the member list, which the assert treats as
     * impossible.
     */
    ClusterMemberOps masterOps() {
        for(Iterator opsItr = members.iterator(); opsItr.hasNext();) {
            ClusterMemberOps cur = (ClusterMemberOps) opsItr.next();
            if(isMaster(cur)) {
                return(cur);
            }
        }
    
        // should never happen
        assert false;
        return(null);        
    }

    int backOff(ClusterMemberOps op) {
        /* 
         * Compute the back off factor: the member's 1-based position,
         * or one past the end for a non-member.
         */
        int pos = members.indexOf(op);
        // Example with three members: the second gets 2, a non-member gets 4.
        if(pos >= 0) {
        	return(pos+1);
        } else {
        	return(members.size()+1);
        }
    }
    
    /**
     * Fixed back off factor used when no member is given.
     */
    int backOff() {
    	return(5);
    }
    
    long getID() {
        return(id);
    }
    
    boolean quorumPresent() {
        // Example: a cluster assembled with 3 members keeps quorum only while all 3 remain; a 2
        // member cluster never has it here.
        return(count > 2 && count == members.size());
    }
    
    boolean quorumPresentIfMasterDown() {
        return(count == 2);
    }
        
    /**
     * drop master and shift member list
     *
     */
    void dropMaster(ResourceDomainMgr pmgr) {
        // The master's position must be found before anything is removed, since members and inets
        // are parallel lists and the same index is dropped from both.
        int pos = members.indexOf((Object) master);
        assert(pos >= 0);
        
        assert(!master.equals((Object) pmgr));
        
        members.remove(pos);
        assert(mgrs == null);        
        
        inets.remove(pos);
 
        master = pmgr;
        // Each master change moves to a new cluster id, so views built under the old master carry
        // a stale id.
        ++id;        
    }
    
    /**
     * drop non-responsive managers
     *
     */
    private void dropNonResponsive() {
        int count = 0;
        
        // walk through the member list dropping members that
        // don't respond
        for(Iterator itr = members.iterator(); itr.hasNext();) {

            ClusterMemberOps op = (ClusterMemberOps) itr.next();
            
            try {
                // pinging the master is a no-op, so skip it
                if(!isMaster(op)) {
                    op.ping();
                }
            } catch(Exception e) {
                // no response, remove from list
                ++count;
                // The index is taken before itr.remove() because mgrs and inets are parallel to
                // members and must lose the entry at the same position.
                int pos = members.indexOf(op);
                assert(pos >= 0);                
                itr.remove();
                if(mgrs != null) {
                    mgrs.remove(pos);
                }
                inets.remove(pos);
            }
        }
    }
    
    /**
     * add the new member to the member list
     *
     */
    void add(ClusterMemberOps pop, InetAddress inetAddr, ClusterMemberOps mop) {
        
        assert(mop.equals((Object) master));

        // Unresponsive members are pruned first so the newcomer is appended after the surviving
        // members and the three lists stay aligned.
        dropNonResponsive();
        
        members.add(pop);
        inets.add(inetAddr);
    }
  
    /**
     * Pass the network description for the rejoining manager
     * to the other cluster members
     */
    void doRejoin(ClusterMemberOps rejoin, InetAddress inetAddr) throws
            RemoteException, NodeException {
        Exception top = null;
        // The first member other than the rejoiner that accepts the call ends the loop; an
        // exception is thrown only if every attempt failed, carrying the last failure.
        for(Iterator mbrIt = members.iterator(); mbrIt.hasNext();) {
            ClusterMemberOps member = (ClusterMemberOps) mbrIt.next();
            if(rejoin.equals((Object) member)) {
                continue;
            }
            
            try {
                member.rejoin(rejoin, inetAddr);
                top = null;
                break;
            } catch(Exception e) {
                top = e;
            }
        }

        if(top != null) {
            if(top instanceof GwlmCatMsg) {
                throw(new NodeException((GwlmCatMsg) top));
            } else {
                throw(new NodeException(top));
            }
        }
    }

    ResourceDomainMgr[] assemble(ResourceDomainMgr pmaster, ArrayList observers) 
            throws RemoteException, NodeException {
        ClusterMemberOps cm;
    
        assert(master.equals(pmaster));

        // The quorum count is fixed at the size of the member list at assembly time;
        // quorumPresent() later compares it with the current size, so any drop loses quorum.
        count = members.size();
        
        mgrs = new ArrayList(members.size());
        
        for(Iterator opsItr = members.iterator(); opsItr.hasNext();) {

            cm = (ClusterMemberOps) opsItr.next();

            if(!pmaster.equals((Object) cm)) {
                // Each remote member builds its own view from the same id, master, members, inets
                // and count; the master itself is added directly without a remote call.
                mgrs.add(cm.assemble(getID(), pmaster, members, inets, count, observers));
            } else {
                mgrs.add(pmaster);
            }
        }

        ResourceDomainMgr[] array = 
            new ResourceDomainMgr[mgrs.size()];
        // The returned array is in member-list order, so index i matches members and inets at i.
        return((ResourceDomainMgr[]) mgrs.toArray(array));
    }
    
    /**
     * return the network address of the specified member 
     * manager
     *
     */
    InetAddress getIpAddr(ResourceDomainMgr mgr) {
        // Relies on equals between the manager and its ops reference; returns null for a
        // non-member.
        int pos = members.indexOf((Object) mgr);

        if(pos >= 0) {
            return((InetAddress) inets.get(pos));
        }
        
        return(null);
    }

    /**
     * Apply the supplied command to the specified Managers
     *
     */
    ClusterCmd forEach(ClusterCmd pCmd, ClusterCmd undo, ClusterMember pMember) throws RemoteException, NodeException {

        Exception execptn = null;

        int pos = -1;

        assert(isMaster(pMember));
        
        // The member list is copied to an array so the loop is not affected if the list changes
        // during the remote calls.
        ClusterMemberOps[] memArray = new ClusterMemberOps[members.size()];  
        memArray = (ClusterMemberOps[]) members.toArray(memArray);
        
        try {
            
            // A command returned by one member replaces pCmd for all later members, so results
            // pass along the chain in list order.
            for(pos= 0; pos < memArray.length; ++pos) {
                
                ClusterCmd cmd = 
                    isMaster(memArray[pos]) ? pMember.apply(pCmd) :
                        memArray[pos].apply(pCmd);
                
                if(cmd != null) {
                    pCmd = cmd;
                }
            }

            return(pCmd);
        } catch(Exception e) {
            // pos still indexes the member that failed, so the undo below starts there and walks
            // back to index 0.
            execptn = e;
        }

        // undo on the failed member and all members before it
        while(undo != null && pos >= 0) {
            try {
                ClusterCmd cmd = isMaster(memArray[pos]) ? pMember.apply(undo) :
                        memArray[pos].apply(undo);
                
                if(cmd != null) {
                    undo = cmd;
                }
            } catch(Exception e) {
                ;
            }
            --pos;
        }
        
        if(execptn instanceof RemoteException) {
            throw((RemoteException) execptn);
        }

        if(execptn instanceof NodeException) {
            throw((NodeException) execptn);
        }
        
        // Reached only after a failure that was neither a RemoteException nor a NodeException,
        // which is reported by returning null.
        return(null);
    }

    /**
     * Apply the supplied operation to the member managers
     *
     */
    void forEachNonMaster(ClusterCmd pcmd, ClusterCmd undo) throws
            RemoteException, NodeException {
        Exception execptn = null;
        int pos = -1;
        
        ClusterMemberOps[] memArray = new ClusterMemberOps[members.size()];  
        memArray = (ClusterMemberOps[]) members.toArray(memArray);
        
        try {
            for(pos = 0; pos < memArray.length; ++pos) {
                // Once the loop finishes without error pos equals the array length; the undo
                // loop below runs only after a failure.
                if(!isMaster(memArray[pos])) {
                	memArray[pos].applyOp(pcmd);
                }
            }
        } catch(Exception e) {
            // an interrupted call is not undone on the failing member
            if (e.getCause() instanceof InterruptedIOException) {
            	// With the cause an InterruptedIOException, the undo walk starts one member
            	// earlier and skips the member that failed.
            	--pos;
            }

            execptn = e;
        }

        while(execptn != null && undo != null && pos >= 0) {
            if(!isMaster(memArray[pos])) {
                try {
                	memArray[pos].applyOp(undo);
                } catch(Exception e) {
                    ;
                }
            }
            
            --pos;
        }
        
        if(execptn instanceof RemoteException) {
            throw((RemoteException) execptn);
        }

        if(execptn instanceof NodeException) {
            throw((NodeException) execptn);
        }
    }

    /* 
     * apply the command to every non-master member, logging failures
     */
    void forEachNonMaster(ClusterCmd cmd) {
        ClusterMemberOps[] memArray = new ClusterMemberOps[members.size()];  
        memArray = (ClusterMemberOps[]) members.toArray(memArray);
        
        for(int pos= 0; pos < memArray.length; ++pos) {
            if(!isMaster(memArray[pos])) {
                try {
                	memArray[pos].apply(cmd);
                } catch(Exception e) {
                    Log.fine("Failure executing " + cmd +
                            ", on " + getIpAddr((ResourceDomainMgr) memArray[pos]));
                }
            }
        }
    }

    /* 
     * apply the operation to every non-master member, logging failures
     */
    void forEachNonMasterOp(ClusterCmd cmd) {
        ClusterMemberOps[] memArray = new ClusterMemberOps[members.size()];  
        memArray = (ClusterMemberOps[]) members.toArray(memArray);

        for(int pos= 0; pos < memArray.length; ++pos) {
            if(!isMaster(memArray[pos])) {
                try {
                	memArray[pos].applyOp(cmd);
                } catch(Exception e) {
                    Log.fine("Failure executing " + cmd +
                            ", on " + getIpAddr((ResourceDomainMgr) memArray[pos]));
                }
            }
        }
    }
}
