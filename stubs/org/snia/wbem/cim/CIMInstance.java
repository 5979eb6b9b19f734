/*
 * Stand-in for the CIM (WBEM) client library, which cannot be had: only the members that
 * com.hp.gwlm.platform.hpux.CimIcapStat and IcapHelper call. There is no CIM server here, so
 * CIMClient refuses to connect.
 */
package org.snia.wbem.cim;

import java.util.HashMap;
import java.util.Map;

public class CIMInstance {

    private final Map properties = new HashMap();

    public CIMProperty getProperty(String name) {
        return (CIMProperty) properties.get(name);
    }
}
