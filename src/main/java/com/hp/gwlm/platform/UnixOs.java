package com.hp.gwlm.platform;

import com.hp.gwlm.common.PlatformException;

/**
 * Purpose: the parts of the OS platform common to Unix systems: native look-ups (host, users,
 * fnmatch) and process id and application path rules. The subclass loads the native library.
 */
public abstract class UnixOs {

    protected UnixOs() {
    }

    public native String discoverNativeId() throws PlatformException;

    public native String discoverHostname() throws PlatformException;

    public native boolean fnmatch(String pattern, String string, int flags);

    public native void getKey(String name, String[] key) throws PlatformException;

    public native long getUid(String name) throws PlatformException;

    public native String getUserShell() throws PlatformException;

    public long parseProcessId(String processId) {
        // Decimal only; an out-of-range value or non-digits throw NumberFormatException.
        return Long.parseLong(processId);
    }

    public String renderProcessId(long processId) {
        return Long.toString(processId);
    }

    /** Only an absolute path is valid. */
    public boolean isValidGwlmAppPath(String path) {
        // indexOf == 0 means the separator must be the first character: "/opt/app" is valid,
        // "opt/app" is not. A null path throws NullPointerException.
        return path.indexOf(System.getProperty("file.separator")) == 0;
    }

    /** An alternate name holds no separator. */
    public boolean isValidGwlmAppAltPath(String path) {
        // A separator anywhere makes the name invalid: "app" passes, "bin/app" does not.
        return path.indexOf(System.getProperty("file.separator")) == -1;
    }

    public String getGwlmAppPath(String appName) {
        return appName;
    }
}
