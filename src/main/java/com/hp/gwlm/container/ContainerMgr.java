package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;

import java.util.Map;

/** <code>ContainerMgr</code> handles resource data changes, keeping track of
 * the resources available in the container. Implemented by the
 * {@link Container}s.
 * 
 */
public interface ContainerMgr {

    /**
     * Returns the descriptor this container last built or received; callers read it without
     * triggering a platform query.
     */
    ContainerDescriptor getLastContainerDescriptor();

    /** Returns the {@link BasicResource} that represents one granular unit.
     *
     * @return never return null
     */
    BasicResource getGranularity();

    /** Returns the {@link BasicResource} that represents the resources currently in the container.
     *
     * @return container size in a {@link BasicResource}
     */
    BasicResource getSize();

    /**
     * Shrinks the container using the parameters in the map; the boolean reports whether the
     * change was applied.
     */
    boolean reduceSize(Map dict) throws PlatformException;

    /**
     * Grows the container using the parameters in the map; the boolean reports whether the change
     * was applied.
     */
    boolean increaseSize(Map dict) throws PlatformException;

    /**
     * Current utilization of the container, in the same resource units as getSize.
     */
    BasicResource getUtilization();

    /**
     * Raised by a controller when its request exceeded the policy maximum and was clipped.
     */
    void sendClippedEvent(PolicyDescriptor pd);

    String getWkldName(String wkldId);

    /**
     * Publishes an event with its identifier, event data and the text to log.
     */
    void sendEvent(String eventId, String eData, String logMsg);

    /**
     * transfer a running process from elsewhere into this container.
     *
     * @param processId The pid we are trying to adopt.
     * @param wlmSpecs The metadata flags passed in the message trailer.
     * @return true if we are the adopting container, false otherwise.
     *
     * @throws PlatformException propagates platform exceptions
     */
    boolean adopt(long processId, String wlmSpecs) throws PlatformException;

    /**
     * Test whether this is the default container.
     * @return true if it is; false if not.
     */
    boolean isDefault();

    /**
     * Test whether this container represents this workload.
     * @return true if it does; false if not.
     */
    boolean runsIn(Workload wkload);

    /** Destructs the container (including destroying the container, if necessary)
     */
    void destruct();
}
