package com.hp.gwlm.node;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Purpose: Set the data cache properties on all cluster members
 * of a resource domain.
 */
class SetCachePropertiesCmd extends ClusterCmd {

    private Properties props;

    SetCachePropertiesCmd(Properties props) {
        this.props = props;
    }

    ClusterCmd visit(ResourceDomain rd) throws RemoteException, NodeException {
        rd.setCacheProperties(props);
        // Returns the command unchanged, so every member gets the same properties.
        return this;
    }
}
