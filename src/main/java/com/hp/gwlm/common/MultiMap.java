package com.hp.gwlm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is a simple implementation of a MultiMap. MultiMap is not thread
 * safe. Synchronize externally if needed.
 * 
 */
public class MultiMap {
    
    /**
     * The map.
     */
    private Map map = null;
    
    public MultiMap() {
        map = new HashMap();
    }
    
    /**
     * Puts a (key, value) into the map. If there are already some other values
     * for this key, then add this value to that collection of values for this
     * key.
     * 
     * @param key The key.
     * @param value The value.
     */
    public void put(Object key, Object value) {
        // The first value put for a key creates its list; after that, values are appended, and
        // duplicates are kept.
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList());
        }
        
        ((List)map.get(key)).add(value);
    }
    
    /**
     * Returns a list of values associated with the key. The map is not 
     * changed when the key does not exist.
     * 
     * @param key The key.
     * 
     * @return A list of values for this key. Will return a zero size list if 
     *         there are no values for this key.
     */
    public List get(Object key) {
        if (map.containsKey(key)) {
            // This returns the live list, so changes made by the caller change the map. A missing
            // key gets a new empty list that is not stored.
            return (List)map.get(key);
        } else {
            return new ArrayList();
        }
    }

    /**
     * This will get a cloned list.
     */
    public List getCloned(Object key) {
        if (map.containsKey(key)) {
            // The clone is shallow: the list is copied but the values are shared.
            return (ArrayList)((ArrayList)map.get(key)).clone();
        } else {
            return new ArrayList();
        }
    }

    
    /**
     * Removes and returns the list of values for this key.
     * 
     * @param key The key.
     * 
     * @return The list of values for this key.
     */
    public List remove(Object key) {
        // Returns null when the key is absent.
        return (List)map.remove(key);
    }
    
    /**
     * Returns the number of keys in this map.
     * 
     * @return The number of keys.
     */
    public int keySize() {
        return map.size();
    }
    
    /**
     * Returns the number of values for the specified key.
     * @param key The key.
     * @return The number of values.
     */
    public int valueSize(Object key) {
        if (map.containsKey(key)) {
            return ((List)map.get(key)).size();
        } else {
            return 0;
        }
    }
    
    /**
     * Does this contain a key.
     * @param key The key.
     * @return true if and only if this contains the key.
     */
    public boolean containsKey(Object key) { 
        return map.containsKey(key);
    }
    
    /**
     * Does this contain a value corresponding to the specified key.
     * @param key The key.
     * @param value The value.
     * @return true if and only if this contains this value for the specified 
     *              key.
     */
    public boolean containsValue(Object key, Object value) {
        if (map.containsKey(key)) {
            if (((List)map.get(key)).contains(value)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Returns the keys.
     * @return The keys.
     */
    public Set keySet() { 
        // This is a live view; removing from it removes the key from the map.
        return map.keySet();
    }

    
    /**
     * Returns the keys of a copy of the map.
     * @return The keys.
     */
    public Set getClonedKeySet() { 
        // The map is cloned first, so this set does not follow later changes and is safe to use
        // while the map changes.
        return ((HashMap)((HashMap)map).clone()).keySet();
    }
    
    /**
     * Returns all of the values for this map.
     * @return All of the values.
     */
    public List values() {
        List result = new ArrayList();
        
        // Values come out grouped per key, in HashMap order, which is not stable.
        Iterator keyIter = map.keySet().iterator();

        while (keyIter.hasNext()) {
            result.addAll((List)map.get(keyIter.next()));
        }
        
        return result;
    }
    
    /**
     * Returns an array with all values.
     * @param type The array that determines the type of the returned array.
     * @return All of the values.
     */
    public Object[] arrayOfValues(Object[] type) {
        return values().toArray(type);
    }
    
    /** 
     * Removes all mappings from this map.
     */
    public void clear() {
        map.clear();
    }
}
