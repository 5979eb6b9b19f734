package com.hp.gwlm.common;

import com.hp.gwlm.node.Version;

import java.io.Serializable;

/**
 * Represents information about a managed node.
 *
 */
public class NodeInfo implements Serializable {
    /**
     * The DNS name for the SRM agent.
     */
    private final String agentHost;

    /**
     * The DNS name of the CMS.
     */
    private final String cmsHost;

    /**
     * The version of the SRM agent (if there is any agent deployed).
     */
    private final Version version;

    /**
     * Contains the information about the SRM agent's deployed RDD. 
     */
    private final ResourceDomainDescriptor deployedRdd;

    private static final long serialVersionUID = 1000670295720615528L;
    
    /**
     * Constructor.
     * @param agentHost DNS name of SRMv8 agent. This may be null if there is
     *                  no agent deployed.
     * @param cmsHost DNS name of the CMS.
     * @param version The version of the SRM agent (if there is any agent 
     *                deployed).
     * @param deployedRdd Contains the information about the SRM agent's 
     *                    deployed RDD. 
     */
    public NodeInfo(String agentHost, String cmsHost, Version version, 
                    ResourceDomainDescriptor deployedRdd) {
        // Only agentHost is documented as nullable; the other fields are stored as given.
        this.agentHost = agentHost;
        this.cmsHost = cmsHost;
        this.version = version;
        this.deployedRdd = deployedRdd;
    }

    /**
     * Return the DNS name of the SRM agent.
     *
     * @return The DNS name of the SRM agent.
     */
    public String getAgentHost() {
        return agentHost;
    }


    /**
     * Return the DNS name of the CMS.
     *
     * @return The DNS name of the CMS.
     */
    public String getCmsHost() {
        return cmsHost;
    }

    /**
     * Return the version of the SRM agent.
     *
     * @return The agent version.
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Return the RDD information of the SRM agent running on this node.
     *
     * @return The RDD information.
     */
    public ResourceDomainDescriptor getRdd() {
        return deployedRdd;
    }

}
