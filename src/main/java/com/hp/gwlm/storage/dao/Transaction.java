package com.hp.gwlm.storage.dao;

/**
 * Purpose: one unit of work on the persistent store, handed out by
 * DAOFactory.createTransaction and passed to the DAOs made for it.
 *
 * Neither method throws a checked exception: both are called from finally and
 * catch blocks. commit() may be called more than once, and the transaction stays
 * usable after it (the next statement starts new work).
 */
public interface Transaction
{
    /**
     * Make the work done so far permanent. Errors are logged, not thrown.
     */
    public void commit();

    /**
     * Discard the work done since the last commit. Errors are logged, not thrown.
     */
    public void rollback();
}
