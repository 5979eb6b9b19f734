package com.hp.gwlm.node;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: Data Cache
 */
class DataCache {

    private long capacity;
    private String filename;
    /**
     * Entries are kept oldest first, so eviction removes from the head and removeData takes from
     * the tail.
     */
    private LinkedList data = new LinkedList();

    /**
     * Construct related cache entries.
     */
    DataCache(String filename) {
        // A capacity of -1 means unbounded until setSize is called, because add only evicts when
        // capacity is positive.
        capacity = -1;
        this.filename = filename;
    } 

    /**
     * Adjust the cache capacity.
     * @param size the cache capacity
     * @pre size >= 0
     */
    void setSize(int size) {

        // Trim if need be.
        if (size < capacity) {
            // Shrinking drops the oldest entries until the list fits the new size; growing leaves
            // the contents alone.
            while (data.size() > size) {
                data.removeFirst();
            }
        }  
        capacity = size;
    }

    /**
     * Add data to the cache.  
     */
    void add(Object object, Date added) {
        // A capacity of zero, like -1, never evicts, so the cache then grows without limit.
        if (capacity > 0 && data.size() >= capacity) 
            data.removeFirst();
        data.add(new CacheEntry(object, added));
    }

    /**
     * Get all entries.
     */
    List getData() {
        List results = new ArrayList();
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            results.add(((CacheEntry)iter.next()).getCachedObject());
        }
        return results;
    }
    
    /**
     * Get the specified number of entries from the top of the cache.
     * @param pos the number of entries to return
     */
    List getData(int pos) {
        List results = new ArrayList();
        // Walks from the tail, so the newest entry comes first; asking for more than size()
        // entries fails on the index.
        for (int i = 1; i < pos+1; i++)
            results.add(((CacheEntry)(data.get(data.size() - i))).
                                                              getCachedObject());
        return results;
    }

    /**
     * Get all entries added within the specified range.
     * @param range a date range
     */
    List getData(DateRange range) {
        List results = new ArrayList();
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            CacheEntry entry = (CacheEntry)iter.next();
            if (entry.addedInRange(range)) {
                results.add(entry.getCachedObject());
            }
        }
        return results;
    }

    /**
     * Remove data from the cache.
     * @param size number of entries to remove
     */
    List removeData(int size) {
        List results = new ArrayList();
        // The request is all or nothing: if size exceeds the entry count, nothing is removed and
        // an empty list is returned.
        if (size <= data.size()) {
            for (int i = 0; i < size; i++) {
                // Removal is newest first, so the returned list is in reverse insertion order.
                results.add(((CacheEntry)data.removeLast()).getCachedObject());
            }
        }
        return results;
    }

    /**
     * Get the size of the cache.
     */
    int size() {
        return data.size();
    }

    /**
     * Get the capacity of the cache.
     */
    long capacity() {
        return capacity;
    }

    /**
     * Clear the cache.
     */
    void clear() {
        data.clear();
    }
    

    /**
     * Check if the cache is empty.
     */
    boolean isEmpty() {
        return data.isEmpty();
    }        

    /**
     * Check if the cache is serialized to disk.
     */
    boolean isSerialized() {
        // The file path is the gwlm var directory joined with the file name given to the
        // constructor.
        return new File(Utils.getGwlmVar() + "/" + 
                                              filename).exists();
    }
    
    /**
     * Remove the serialized cache from disk.
     */
    void deleteCache() throws IOException {
        File file = new File(Utils.getGwlmVar() + "/" + 
                                                 filename);
        if (file.exists()) 
            file.delete();
    }

    /**
     * Read and deserialize the cached data.
     */
    void readCache() throws IOException, ClassNotFoundException {

        ObjectInputStream in = null;
        File file = new File(Utils.getGwlmVar() + "/" + 
                                                 filename);

                in = new ObjectInputStream(
                 new BufferedInputStream(new FileInputStream(file)));   
        try {
            // Objects are read until end of stream and then appended after whatever is already in
            // memory.
            while (true)
                data.add(in.readObject());
        } catch (EOFException eof) {
            // Do nothing
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Write the cached data
     */
    void writeCache() throws IOException {
        ObjectOutputStream out = null;
        File file = new File(Utils.getGwlmVar() + "/" + 
                                                  filename);

        if (file.exists()) {
            try {
                // The existing file is merged into memory first, so the rewrite that follows keeps
                // the old entries ahead of the new ones.
                readCache();
                deleteCache();
            } catch (ClassNotFoundException e) { }
        }

        if (!file.exists()) { 
            file.createNewFile();
        }

        out = new ObjectOutputStream(
                 new BufferedOutputStream(new FileOutputStream(file)));
        try {
            assert out != null;
            Iterator iter = data.listIterator();
            while (iter.hasNext())
                out.writeObject(iter.next());
        } finally {
            // The in-memory list is emptied even when a write fails, so unwritten entries are lost
            // from memory.
            out.flush();
            out.close();
            out = null;
            data.clear();
        }
    }

}
