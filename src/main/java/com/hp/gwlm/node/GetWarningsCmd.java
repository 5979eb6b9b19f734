package com.hp.gwlm.node;

import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Returns a cluster wide list of warning objects
 * for a resource domain.
 */
class GetWarningsCmd extends ClusterCmd {

    private List clusterWarnings;
    private ResourceDomainDescriptor deployedRDD;
    private Workload[] wklds;
    private String cms;

    GetWarningsCmd(ResourceDomainDescriptor rdd, Workload[] wklds, String cms) {
        this.clusterWarnings = new ArrayList();
        this.deployedRDD = rdd;
        this.wklds = wklds;
        this.cms = cms;
    }
    
    ClusterCmd visit(ResourceDomain rd) throws RemoteException {
        // A null result from a member adds nothing; the warnings build up across every visited
        // member.
        List clusterMemberWarnings = rd.getWarnings(deployedRDD, wklds, cms);
        if (clusterMemberWarnings != null)
            clusterWarnings.addAll(clusterMemberWarnings);
        return this;
    }

    /**
     * Return a cluster wide list of warning objects for a resource
     * domain.
     */
    List getWarnings() {
        // Returns the live list rather than a copy.
        return clusterWarnings;
    }
}
