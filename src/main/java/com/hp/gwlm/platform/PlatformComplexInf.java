package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the complex (the whole machine) this agent runs in.
 */
public interface PlatformComplexInf {

    /**
     * The npar native id starts with this complex id followed by "_P".
     */
    public String discoverNativeId() throws PlatformException;

    public String discoverName() throws PlatformException;
}
