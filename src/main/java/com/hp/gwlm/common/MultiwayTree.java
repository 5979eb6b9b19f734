package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is an implementation of a tree type structure.
 * This structure maintains a lists of children for itself
 * One can add, remove, traverse either depth or breadth first, 
 * and get its children as an array, it also can clear itself.
 * 
 */
public class MultiwayTree implements Serializable {

    /**
     * The list of children for this node.
     */
    protected List childlist = new ArrayList();

    /**
     * A reference to the object
     */
    protected Object obj;

    private static final long serialVersionUID = 4456281175638277126L;
    
    /**
     * Sole constructor
     * @param obj reference an object that should be associated with
     * this tree item
     */
    public MultiwayTree(Object obj) {
	this.obj = obj;
    }

    /**
     * Deep creation 
     */
    public Object clone() {
	// The user object is shared with the copy and is not cloned; only the tree structure is
	// copied.
	MultiwayTree ret = new MultiwayTree(obj);
	List clonableList;
	// The lock is held only while the child list is copied; the recursive clones of the children
	// run outside it.
	synchronized(this) {
	    clonableList = new ArrayList(childlist.size());
	    clonableList.addAll(childlist);
	}
	    
	Iterator children = clonableList.iterator();
	while (children.hasNext()) {
	    MultiwayTree node = (MultiwayTree)children.next();	
	    ret.childlist.add(node.clone());
	}
	return ret;
    }

    /**
     * @return an array representing this tree's children
     */
    public MultiwayTree[] getChildren() {
	synchronized(this) {
	    return (MultiwayTree[])childlist.toArray
		(new MultiwayTree[childlist.size()]);
	}
    }

    
    /**
     * Add a tree as child to this tree.
     * @param child is to be added as child to this tree
     */
    public void add(MultiwayTree child) {
	synchronized(this) {
	    childlist.add(child);
	}
    }

    /**
     * Remove a tree that is a child of this tree.
     * @param child is to be removed from among this tree's children
     */
    public void remove(MultiwayTree child) {
	synchronized(this) {
	    childlist.remove(child);
	}
    }

    /**
     * Add all of the children of the given tree to this tree.
     */
    public void addAllChildren(MultiwayTree tree) {
		synchronized(this) {
			// Takes the other tree's lock, not this one's, and shares the child nodes with it
			// instead of copying them.
			childlist.addAll(tree.childlist);
		}
	}

	/**
     * Remove all children of this tree.
     */
    public void removeAllChildren() {
	synchronized(this) {
	    childlist.clear();
	}
    }

    /**
     * Get the associated object for this tree.
     * @return user object
     */
    public Object getUserObject() {
	return obj;
    }

    /**
     * Used convience method to traverse breadth first from
     * this node
     * @param tov is an implementation of MultiwayTreeVisitor
     * which is called for every visited node
     * @return were all the item in the tree visited
     */
    public boolean traverseBreadthFirst(MultiwayTreeVisitor tov) {
        return traverseBreadthFirst(tov, this);
    }
    
    /**
     * Used to breadth first traversal of a tree
     * @param tov is an implementation of MultiwayTreeVisitor
     * which is called for every visited node
     * @param toplevel is the node to begin the traversal at
     * @return were all the item in the tree visited
     */
    protected static boolean traverseBreadthFirst(MultiwayTreeVisitor tov,
						  MultiwayTree toplevel) {
	// This traversal reads childlist without locking, so adding children at the same time can
	// throw ConcurrentModificationException.
	LinkedList queue = new LinkedList();

	if (null == toplevel) {
	    return true;
	}

	queue.addLast(toplevel);

	while (!queue.isEmpty()) {
	    MultiwayTree temp = (MultiwayTree)queue.removeFirst();

	    // Returning false from accept stops the whole traversal at once, and this method then
	    // returns false.
	    if (!tov.accept(temp)) {
		return false;
	    }

	    for (Iterator it = temp.childlist.iterator(); it.hasNext();) {
		queue.addLast(it.next());
	    } //end for childen
	}
	
	return true;
    }

    /**
     * Used convience method to traverse depth first from
     * this node
     * @param tov is an implementation of MultiwayTreeVisitor
     * which is called for every visited node
     * @return were all the item in the tree visited
     */
    public boolean traverseDepthFirst(MultiwayTreeVisitor tov) {
	return traverseDepthFirst(tov, this);
    }

    /**
     * Used to depth traversal of a tree
     * @param tov is an implementation of MultiwayTreeVisitor
     * which is called for every visited node
     * @param tree is the node to begin the traversal at
     * @return were all the item in the tree visited
     */
    protected static boolean traverseDepthFirst(MultiwayTreeVisitor tov,
						MultiwayTree tree) {
        if (null == tree) {
            return true;
        }

        // Accept from current node.
        if (!tov.accept(tree)) {
            return false;
        }

        // Go through each child, and accept() from that child.
        Iterator children = tree.childlist.iterator();
        // Children are visited in insertion order before moving on to siblings, and iteration is
        // not locked.
        while (children.hasNext()) {
            MultiwayTree node = (MultiwayTree)children.next();
            if (!traverseDepthFirst(tov, node)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Use to gain a collection of all the userObjects that are associated
     * with the Multiway tree array
     * @return array of user objects
     */
    public static Object[] getUserObjectsArray(MultiwayTree[] toplevel,
                                               Object[] type) {
        UserObjectsVisitor uov = new UserObjectsVisitor();
        // Each root is traversed in turn. The result of the traversal is ignored because this
        // visitor always accepts.
        for (int i = 0; i < toplevel.length; i++) {
            traverseDepthFirst(uov, toplevel[i]);
        }
        return uov.getUserObjectsArray(type);
    }
        
    /**
     * Use to gain a collection of all the userObjects that are associated
     * with the Multiway tree
     * @return array of user objects
     */
    public static Object[] getUserObjectsArray(MultiwayTree toplevel,
					       Object[] type) {
        // The single root is wrapped in an array; a null root adds nothing.
        return getUserObjectsArray(new MultiwayTree[]{toplevel}, type);
    }

    /**
     * Used to get all of the user objects as an simple array based on the given type.
     */
    static class UserObjectsVisitor extends MultiwayTreeVisitor {
	 /**
         * The user objects.
         */
        private ArrayList userObjects;

        /**
         * Constructor.
         */
        public UserObjectsVisitor() {
            userObjects = new ArrayList();
        }

	/**
	 * Add the user object of the tree.
	 * @param nt the tree to process.
	 * @return true to allow continued processing, false to halt
	 */
	public boolean accept(MultiwayTree nt) {
            userObjects.add(nt.getUserObject());
            return true;
        }

	/**
	 * Get an array with all of the user objects.
	 */
	public Object[] getUserObjectsArray(Object[] type) {
            return userObjects.toArray(type);
        }

    }



}
