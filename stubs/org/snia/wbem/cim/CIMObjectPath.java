/*
 * Stand-in for the CIM (WBEM) client library, which cannot be had: only the members that
 * com.hp.gwlm.platform.hpux.CimIcapStat and IcapHelper call. There is no CIM server here, so
 * CIMClient refuses to connect.
 */
package org.snia.wbem.cim;

import java.util.HashMap;
import java.util.Map;

public class CIMObjectPath {

    private final String className;
    private final Map keys = new HashMap();

    public CIMObjectPath(String className) {
        this.className = className;
    }

    public void addKey(String name, CIMValue value) {
        keys.put(name, value);
    }
}
