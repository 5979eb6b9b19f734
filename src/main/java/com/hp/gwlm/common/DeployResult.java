package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.List;

/**
 * Returned result of a deploy: the deployed resource domain descriptor and any warnings.
 *
 */
public class DeployResult implements Serializable {
    /**
     * The warnings list is stored without copying, so later changes made by the caller show
     * through.
     */
    private final ResourceDomainDescriptor deployedRDD; 
    private final List deployWarnings;
    
    private static final long serialVersionUID = 1000670295720615528L;

    /**
     * @param deployedRDD
     *      instance of ResourceDomainDescriptor
     * @param deployWarnings
     *      list of warning strings produced by the deploy, or null
     */
    public DeployResult(ResourceDomainDescriptor deployedRDD, 
                        List deployWarnings) {
        this.deployedRDD = deployedRDD;
        this.deployWarnings = deployWarnings;
    }
    
    public ResourceDomainDescriptor getRDD() {
        return this.deployedRDD;
    }
    
    public String[] getWarnings() {
        if (null == this.deployWarnings) {
            // null (not an empty array) means the deploy was given no warnings list.
            return null;
        }
        else {
            return (String[]) this.deployWarnings.toArray(new String[this.deployWarnings.size()]);
        }
    }
      
}
