package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;

/**
 * Minimal stand-in for the vPar commands used by PlatformVpar (HP-UX only). It finds the local
 * vpar's name by running "vparstatus -w" (the name is the last word of its output) and keeps it
 * once found; a missing command or a failure means this is no vpar. The CPU figures and the
 * CPU moves need vparstatus/vparmodify output formats this project does not hold, so those calls
 * throw a PlatformException.
 */
class PlatformVparHelper {

    private String cachedVparName = null;

    private static final String VPARSTATUS = "/usr/sbin/vparstatus";

    String getMyVparName() throws PlatformException {
        // Only a found name is cached, so a failure runs vparstatus again next time.
        if (cachedVparName == null) {
            String[] cmd = {VPARSTATUS, "-w"};
            // runCmd failures, a missing command or a non-zero exit, pass straight to the caller
            // and leave the cache empty.
            String output = Util.runCmd(cmd).trim();
            // With no space, lastIndexOf gives -1, so the whole output becomes the name.
            String name = output.substring(output.lastIndexOf(' ') + 1);
            // A trailing full stop ends the sentence, not the name: "... vp1." gives "vp1".
            if (name.endsWith(".")) {
                name = name.substring(0, name.length() - 1);
            }
            // Output that is blank, or only ".", leaves no name.
            if (name.length() == 0) {
                throw new PlatformException(MessageKey.VPARSTATUS_PARSE_OUTPUT,
                                            new Object[] {"vpar name: " + output});
            }
            cachedVparName = name;
        }
        return cachedVparName;
    }

    /** Old vPar software is not recognised by this stand-in. */
    boolean isOldVparSoftware() {
        // Always false.
        return false;
    }

    /** Would add (positive) or remove (negative) deltaCpus CPUs. */
    void vparModify(int deltaCpus) throws PlatformException {
        throw notSupported("vparmodify " + deltaCpus);
    }

    /** Would fill cellCount[0] with the CPU count and requestPending[0] with a pending move. */
    void getStatus(int[] cellCount, boolean[] requestPending) throws PlatformException {
        throw notSupported("status");
    }

    long getTotalCpus() throws PlatformException {
        throw notSupported("total cpus");
    }

    /** Would fill number[0] and requested[0] with the vpar's CPU counts. */
    void getCpuValues(long[] cpuIds, long[] values, long[] number, long[] requested)
        throws PlatformException {
        throw notSupported("cpu values");
    }

    /**
     * Returns the exception for the caller to throw; it throws itself only when getMyVparName
     * fails.
     */
    private PlatformException notSupported(String what) throws PlatformException {
        // The name is looked up first, so a host that is no vpar reports that instead.
        return new PlatformException(MessageKey.VPARSTATUS_PARSE_OUTPUT,
                                     new Object[] {getMyVparName() + ": " + what});
    }
}
