package com.hp.gwlm.controller;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.container.ContainerMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Creates the appropriate controller based on the given {@link PolicyDescriptor}. */
public final class ControllerFactory {
     final static String CLASS_SUFFIX = "CTLR";
     final static String CLASS_PREFIX = "com.hp.gwlm.controller.";
    
    private static final String ERRMSG_PREFACE = "Internal Error: ";

    //---------------------------------------------------------------------------------------------
    /** @return a Controller of the appropriate subclass
     *
     * @param pd type of context controller needed
     * @param cmgr the container manager associated with the context controller
     * @return Controller of the appropriate subclass
     * @throws Exception on error creating instance
     */
    public static Controller create(final PolicyDescriptor pd, final ContainerMgr cmgr) throws Exception {
        // Construct the policy class name from the type and the prefix and suffix.
        // We do this so we can support unknown policies from old clients w/o raising class not found exception.
        //
        String controller_name = CLASS_PREFIX + pd.getType() + CLASS_SUFFIX;

        Constructor ctor;
        try {
            // Class names follow prefix + policy type + CTLR, and the constructor must take
            // exactly (PolicyDescriptor, ContainerMgr).
            ctor = Class.forName(controller_name).getDeclaredConstructor(new Class[] {PolicyDescriptor.class, ContainerMgr.class});
        }
        catch (ClassNotFoundException e) {
            // Deal with unknown policies from old clients
            return(new DefaultCTLR(pd, cmgr));
        }
        catch (NoSuchMethodException e) {
            // A class that exists with the wrong constructor is an error, not a fallback to
            // DefaultCTLR.
            throw new Exception("Invalid constructor, ", e);
        }

        try {
            return (Controller) ctor.newInstance(new Object[] {pd, cmgr});
        }
        catch (InstantiationException e) {
            throw new Exception(ERRMSG_PREFACE + "Instantiating abstract (Controller) class, ", e);
        }
        catch (IllegalAccessException e) {
            throw new Exception(ERRMSG_PREFACE + "IllegalAccess", e);
        }
        catch (IllegalArgumentException e) {
            throw new Exception(ERRMSG_PREFACE + "Parameter mismatch in ControllerFactory, ", e);
        }
        catch (InvocationTargetException e) {
             // GwlmExceptions from the controller constructor are rethrown unwrapped so callers
             // see the real cause.
             if (e.getCause() instanceof GwlmException) throw (GwlmException)e.getCause();
             else throw new Exception(ERRMSG_PREFACE + "InvocationTargetException", e);
        }

    }
}
