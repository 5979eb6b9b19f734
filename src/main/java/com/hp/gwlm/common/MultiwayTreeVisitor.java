package com.hp.gwlm.common;

/**
 * Visitor of the nodes of a MultiwayTree traversal.
 */
public abstract class MultiwayTreeVisitor {

    /**
     * @return false to stop the traversal
     */
    public abstract boolean accept(MultiwayTree node);
}
