package com.hp.gwlm.storage.dao;

import com.hp.gwlm.storage.StorageException;

/**
 * Purpose: one unit of work on the persistent store, handed out by
 * DAOFactory.createTransaction and passed to the DAOs made for it.
 *
 * rollback() throws no checked exception: it is called from catch blocks.
 * commit() may be called more than once, and the transaction stays usable after
 * it (the next statement starts new work).
 */
public interface Transaction
{
    /**
     * Make the work done so far permanent. A failed commit is logged and thrown:
     * the work is then lost.
     */
    public void commit() throws StorageException;

    /**
     * Discard the work done since the last commit. Errors are logged, not thrown.
     */
    public void rollback();
}
