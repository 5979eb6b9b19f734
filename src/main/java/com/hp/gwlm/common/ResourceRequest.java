package com.hp.gwlm.common;

/**
 * A request for resources that the arbiter serves in the order of its priority.
 */
public interface ResourceRequest {

    /**
     * This may be null. PolicyDescriptor returns whatever Integer it was given.
     */
    Integer getPriority();

    BasicResource getRequest();

    BasicResource getWeight();
}
