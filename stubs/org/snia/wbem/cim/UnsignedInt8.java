/*
 * Stand-in for the CIM (WBEM) client library, which cannot be had: only the members that
 * com.hp.gwlm.platform.hpux.CimIcapStat and IcapHelper call. There is no CIM server here, so
 * CIMClient refuses to connect.
 */
package org.snia.wbem.cim;

/** An unsigned 8-bit CIM value, 0 to 255. */
public class UnsignedInt8 extends Number {

    private static final long serialVersionUID = 1L;

    private final short value;

    public UnsignedInt8(short value) {
        this.value = (short) (value & 0xff);
    }

    public byte byteValue() {
        return (byte) value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }
}
