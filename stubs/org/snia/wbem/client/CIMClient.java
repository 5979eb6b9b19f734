/*
 * Stand-in for the CIM (WBEM) client library, which cannot be had: only the members that
 * com.hp.gwlm.platform.hpux.CimIcapStat and IcapHelper call. There is no CIM server here, so
 * CIMClient refuses to connect.
 */
package org.snia.wbem.client;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;

public class CIMClient {

    /** Always refuses: there is no CIM server. */
    public CIMClient(CIMNameSpace nameSpace) throws CIMException {
        throw new CIMException("no CIM server");
    }

    public void setTimeout(int milliseconds) {
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws CIMException {
        throw new CIMException("no CIM server");
    }

    public void close() throws CIMException {
    }
}
