package com.hp.gwlm.storage.dao.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.storage.dao.DAOAssociations;
import com.hp.gwlm.storage.dao.DAOPolicy;
import com.hp.gwlm.storage.utils.DBAssociations;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The cache DAOs over a recording stand-in DAO: what they answer themselves and what they
 * pass to the DAO.
 */
public class CacheDAOTest {

    private List calls = new ArrayList();
    private Map answers = new HashMap();

    /**
     * The lambda is the InvocationHandler; answers must hold a value of the right type for any
     * method whose result the cache uses.
     */
    private Object dao(Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
                                      (proxy, method, args) -> {
                                          calls.add(method.getName());
                                          return answers.get(method.getName());
                                      });
    }

    /**
     * ts is the time that find and truncate work on; the name is "p" followed by the id.
     */
    private static PolicyDescriptor pd(long id, long ts) {
        return new PolicyDescriptor(id, "p" + id, "Fixed", "", null, Integer.valueOf(1),
                                    null, null, null, null, null, null, ts);
    }

    @Before
    public void resetCaches() {
        CachePolicy.resetCache();
        CacheAssociations.resetCache();
    }

    @Test
    public void findLoadsOnceAndAnswersFromTheCacheWithCopies() throws Exception {
        PolicyDescriptor stored = pd(7, 100);
        answers.put("findAll", new PolicyDescriptor[] { pd(5, -1), stored });
        CachePolicy cache = new CachePolicy((DAOPolicy) dao(DAOPolicy.class));

        // Expected: a copy equal in id, not the stored object itself.
        PolicyDescriptor found = cache.find(7, 100, true);
        assertEquals(7, found.getID());
        assertNotSame(stored, found);
        assertNotNull(cache.find(5, -1, true));
        // Time 200 was never loaded for id 7, so the result is null; the call list shows a single
        // findAll and no other DAO call.
        assertNull(cache.find(7, 200, true));
        assertEquals(Arrays.asList(new Object[] { "findAll" }), calls);
    }

    @Test
    public void storeIsFoundAndTruncateDropsOlderTimesInStoreAndCache() throws Exception {
        answers.put("findAll", new PolicyDescriptor[0]);
        CachePolicy cache = new CachePolicy((DAOPolicy) dao(DAOPolicy.class));
        // Entries at times -1, 100 and 200, so truncate has older and newer entries to sort.
        cache.store(pd(5, -1), -1);
        cache.store(pd(7, 100), 100);
        cache.store(pd(7, 200), 200);
        assertNotNull(cache.find(7, 100, true));

        // Truncating at 200 is expected to reach the DAO and to drop the time-100 entry from the
        // cache, while the time-200 and time--1 entries stay.
        cache.truncate(new Date(200));
        assertTrue(calls.contains("truncate"));
        assertNull(cache.find(7, 100, true));
        assertNotNull(cache.find(7, 200, true));
        assertNotNull(cache.find(5, -1, true));
        // Every find was answered by the cache, with no DAO find.
        assertFalse(calls.contains("find"));
    }

    @Test
    public void associationsAreStoredOnceAndFoundByWorkloadAndTime() throws Exception {
        answers.put("findAll", new DBAssociations[0]);
        CacheAssociations assoc = new CacheAssociations((DAOAssociations) dao(DAOAssociations.class));
        // The same association stored twice is expected to be kept once: workload 7 at time 100
        // gives policy ids 5 and 6, not 5, 5, 6.
        assoc.store(3, 1, 5, 7, 100);
        assoc.store(3, 1, 5, 7, 100);
        assoc.store(4, 2, 6, 7, 100);

        assertArrayEquals(new long[] { 5, 6 }, assoc.findPDIDs(7, 100));
        // A filter value of 4 picks the third store, whose second argument is 2; a filter value of
        // 9 matches nothing and gives an empty array.
        assertArrayEquals(new long[] { 2 }, assoc.findCDIDs(7, 4, 100));
        assertArrayEquals(new long[0], assoc.findCDIDs(7, 9, 100));
        assertTrue(assoc.existsWkld(7, 100));
        assertFalse(assoc.existsWkld(7, 200));

        // Truncating at 200 drops workload 7's time-100 entries.
        assoc.truncate(new Date(200));
        assertFalse(assoc.existsWkld(7, 100));
    }
}
