package com.hp.gwlm.common;

/**
 * Specialized exception for reporting attempts to launch work in a container which is currently in
 * the Stopped state.
 */
public class ContainerStoppedPlatformException extends PlatformException {

    private String containerNativeId;

    /**
     * Create an exception indicating the given container native id is not launchable due to being
     * stopped
     * 
     * @param containerNativeId
     *            The native id of the container to be launched
     */
    public ContainerStoppedPlatformException(String containerNativeId) {
        // The native id is passed as the message argument for CONTAINER_STOPPED.
        super(MessageKey.CONTAINER_STOPPED, new Object[] { containerNativeId });
        this.containerNativeId = containerNativeId;
    }
}
