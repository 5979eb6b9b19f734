/*
 * Tests RemoteObservers with observers made as dynamic proxies. Their handler records the first
 * argument of each update call or, when set to fail, throws RemoteException for every call except
 * equals and hashCode. One case notifies a healthy and a failing observer and expects only the
 * healthy one to stay registered. The other expects addObserver to push the given recent data to
 * the new observer at once.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.util.RemoteObserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * RemoteObservers: updates reach the observers, a new observer gets the
 * recent data at once, and an observer that fails is dropped.
 */
public class RemoteObserversTest {

    /** An observer recording the arguments of its updates. */
    static class Observer implements InvocationHandler {
        /**
         * First argument of each update call, in the order received.
         */
        List updates = new ArrayList();
        boolean fails;

        /**
         * equals and hashCode are answered before the failure check, so a failing observer can
         * still be compared and removed from the list.
         */
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            if (m.getName().equals("hashCode")) {
                return new Integer(System.identityHashCode(proxy));
            }
            if (fails) {
                throw new RemoteException("gone");
            }
            if (m.getName().equals("update")) {
                updates.add(args[0]);
            }
            return null;
        }

        RemoteObserver proxy() {
            return (RemoteObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RemoteObserver.class }, this);
        }
    }

    @Test
    public void failingObserverIsDroppedOthersAreNotified() {
        Observer good = new Observer(), bad = new Observer();
        bad.fails = true;
        RemoteObserver g = good.proxy();
        RemoteObservers obs = new RemoteObservers();
        obs.addObserver(g, null);
        obs.addObserver(bad.proxy(), null);

        // notifyObservers is passed null, yet the healthy observer is expected to receive a
        // ResourceDomainDescriptor[] rather than null, as checked below.
        obs.notifyObservers(null);

        // After the failing observer threw, only g is expected to remain registered.
        assertEquals(Arrays.asList(new Object[] { g }), obs.getObservers());
        assertEquals(1, good.updates.size());
        assertEquals(ResourceDomainDescriptor[].class, good.updates.get(0).getClass());
    }

    @Test
    public void newObserverGetsTheRecentDataAtOnce() {
        Observer o = new Observer();
        ResourceDomainDescriptor[] recent = new ResourceDomainDescriptor[2];

        // The first update is expected to carry the very same array reference, not a copy.
        new RemoteObservers().addObserver(o.proxy(), recent);

        assertSame(recent, o.updates.get(0));
    }
}
