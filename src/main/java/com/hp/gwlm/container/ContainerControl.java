package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.PlatformException;

/** This interface is implemented by {@link Container}s and is used by {@link Controller}s
 *  to manipulate their container.
 */
public interface ContainerControl
{
    /**
     * Update the flip file and reset the utilization numbers to zero in the container. Intended
     * for use by containers to reset the utilization on POSIX container.
     *
     * @throws PlatformException if the container cannot be updated or if accessing the
     * platform mechanism fails. If an exception is thrown, the utilization number is not reset.
     */
    void resetUtilization() throws PlatformException;

    /** Releases the resources after finding the available resources and subtracting the released resources
     * from that. Intended to be called by the Container to actually release resources from the parent.
     *
     * @throws PlatformException if the container cannot be reduced.
     *         If an exception is thrown no lesser amount of resources have been released.
     */
    void releaseResources(BasicResource released) throws PlatformException;

    /** Acquires the resources. Intended to be called by the container to actually request resources from the parent.
     *
     * @throws PlatformException if the container cannot be increased.
     *         If an exception is thrown no lesser amount of resources have been acquired.
     */
    void acquireResources(BasicResource acquired) throws PlatformException;

    /** Returns the resource information describing the container. Intended to be called by the
     *  Container to internally update its Descriptor.
     * @return the {@link ResourceInfo} object corresponding to the platform; never null.
     * @throws PlatformException on a lower-level error.
     */
    ResourceInfo getResourceInfo() throws PlatformException;

    /** Adopts the running container into our world.
     *
     * @param targetSize is the target size for the container after adoption
     *
     * @throws PlatformException propagates platform exceptions
     */
    void adopt(long targetSize) throws PlatformException;

    /** Destructs the container (including destroying the container, if necessary)
     *
     * @throws PlatformException propagates platform exceptions
     */
    void destruct() throws PlatformException;

    /**
     * Test whether this control represents the default container.
     * @return true if it does; false if not.
     */
    boolean isDefault();
}
