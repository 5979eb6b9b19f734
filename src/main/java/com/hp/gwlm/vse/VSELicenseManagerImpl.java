/*
 * Looks up the license for one host by building NodeMgrs for that single hostname and asking its
 * node manager to check the license. Any failure is wrapped as VSERepositoryException.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.node.NodeMgr;
import com.hp.gwlm.node.NodeMgrs;

class VSELicenseManagerImpl implements VSELicenseManager {

    public VSELicense  getLicense(String hostname) throws VSERepositoryException {
        NodeMgr[] nodeMgrArray;
        try {
            nodeMgrArray = (new NodeMgrs(new String[] {hostname})).getNodeMgrs();
            assert nodeMgrArray.length == 1;
            return new VSELicenseImpl(nodeMgrArray[0].checkLicense());
        }
        catch(Exception e) {
            throw new VSERepositoryException(e);
        }
    }
}
