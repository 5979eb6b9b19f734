/*
 * Stand-in for the CIM (WBEM) client library, which cannot be had: only the members that
 * com.hp.gwlm.platform.hpux.CimIcapStat and IcapHelper call. There is no CIM server here, so
 * CIMClient refuses to connect.
 */
package org.snia.wbem.cim;

public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;

    public CIMException(String reason) {
        super(reason);
    }
}
