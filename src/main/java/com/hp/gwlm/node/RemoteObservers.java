package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.RemoteObserver;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Purpose: the remote observers (the CMS monitoring) of a resource domain.
 * An observer whose call fails is dropped.
 */
class RemoteObservers {

    private ArrayList observers = new ArrayList();

    RemoteObservers() {
    }

    /**
     * Adds the observer and sends it the recent descriptors, if any, at once.
     */
    synchronized void addObserver(RemoteObserver o, ResourceDomainDescriptor[] recent) {
        // Adding an observer twice keeps one entry, but the recent descriptors are sent to it
        // again.
        if (!observers.contains(o)) {
            observers.add(o);
        }
        if (recent != null && recent.length > 0) {
            try {
                o.update(recent);
            } catch (RemoteException e) {
                // An observer that fails its first update is removed right after being added.
                drop(o, e);
            }
        }
    }

    synchronized void deleteObserver(RemoteObserver o) {
        observers.remove(o);
    }

    /**
     * Sends the descriptor to every observer.
     */
    synchronized void notifyObservers(ResourceDomainDescriptor rdd) {
        ResourceDomainDescriptor[] args = new ResourceDomainDescriptor[] { rdd };
        // Iterates over a copy because drop removes from observers inside the loop; the list's own
        // iterator would then throw ConcurrentModificationException.
        for (Iterator it = new ArrayList(observers).iterator(); it.hasNext();) {
            RemoteObserver o = (RemoteObserver) it.next();
            try {
                o.update(args);
            } catch (RemoteException e) {
                drop(o, e);
            }
        }
    }

    /**
     * Tells every observer that the domain is gone and forgets them all.
     */
    synchronized void shutdownObservers(ResourceDomainDescriptor rdd) {
        // Failures here are only logged, since removing from the list inside this iterator would
        // break it; the list is cleared afterwards anyway.
        for (Iterator it = observers.iterator(); it.hasNext();) {
            RemoteObserver o = (RemoteObserver) it.next();
            try {
                o.shutdown(rdd);
            } catch (RemoteException e) {
                Log.log(Level.FINE, e);
            }
        }
        observers.clear();
    }

    /**
     * A copy of the observer list.
     */
    synchronized ArrayList getObservers() {
        return new ArrayList(observers);
    }

    synchronized void setObservers(ArrayList l) {
        // Copied so that later changes to the caller's list do not reach here; null gives an empty
        // list.
        observers = (l == null) ? new ArrayList() : new ArrayList(l);
    }

    /**
     * Not synchronized itself; every caller already holds this object's lock.
     */
    private void drop(RemoteObserver o, RemoteException e) {
        observers.remove(o);
        Log.fine("Remote observer dropped: " + e);
        Log.log(Level.FINE, e);
    }
}
