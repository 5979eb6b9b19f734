/*
 * Machine serial and ident lookups; PlatformData supplies them natively.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;

interface PlatformDataInf
{
    public String getMachineSerial() throws PlatformException;
    public String getMachineIdent() throws PlatformException;
}
