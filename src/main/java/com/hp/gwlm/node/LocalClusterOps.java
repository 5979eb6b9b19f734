package com.hp.gwlm.node;

import java.net.InetAddress;

/**
 * Purpose: the cluster operations a local ResourceDomain calls on the
 * ClusterMember that holds it.
 */
interface LocalClusterOps {

    /** Address of the given member manager, or null for a non-member. */
    InetAddress getIpAddr(ResourceDomainMgr mgr);

    /** Rejoins the cluster as a member; false if that failed. */
    boolean rejoinAsMember();
}
