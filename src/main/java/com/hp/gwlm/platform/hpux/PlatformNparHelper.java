/*
 * Runs the parstatus command to tell whether nPartitions are supported and to find the local
 * partition's number and name. Each value is cached after its first successful lookup. The name
 * lookup needs the number: getMyNparName gets the id first, then lists that partition with -M -p.
 * That listing tries the command with -z added and falls back to the plain command if it fails.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlatformNparHelper {

    /**
     * Filled lazily; a failed lookup throws and leaves the field null, so the next call runs
     * parstatus again.
     */
    private String cachedNparId = null;
    private String cachedNparName = null;

    private final String parstatusPath;

    PlatformNparHelper() {
        parstatusPath="/usr/sbin/parstatus";
    }

    PlatformNparHelper(String parstatusPath) {
        this.parstatusPath=parstatusPath;
    }

    boolean isSupported() {
        String [] cmd = {parstatusPath, "-s"};
        try {
            Util.runCmd(cmd);
        } catch (PlatformException x) {
            // Any PlatformException from parstatus -s, including a missing command, counts as
            // unsupported.
            return false;
        }
        return true;
    }

    String getMyNparId() throws PlatformException {
        if (cachedNparId == null) {
            cachedNparId = getNparId();
        }
        return cachedNparId;
    }

    private String getNparId() throws PlatformException {
        String [] cmd = {parstatusPath, "-w"};
        String output = Util.runCmd(cmd);
        //the local partition number is 12
        Pattern p = Pattern.compile("^The local partition number is (\\d+)");
        Matcher m = p.matcher(output);
        if (m.find()) {
            return m.group(1);
        }
        else {
            throw new PlatformException(MessageKey.PARSTATUS_PARSE_OUTPUT, new Object[] {"local partition number: " + output});
        }
    }

    String getMyNparName() throws PlatformException {
        if (cachedNparName == null) {
            cachedNparName = getNparName();
        }
        return cachedNparName;
    }

    private String getNparName() throws PlatformException {
        String myNparId = getMyNparId();
        String [] cmd = {parstatusPath, "-M", "-p", myNparId};
        String output = parstatusFastPath(cmd);
        //Partition Number:Complex Name:Partition Name:Core Cell IDs:IO Chassis:AR & Chip ID:Total Bytes of Memory:Partition IP Address
        Pattern p = Pattern.compile("^[^:\\n]*:[^:\\n]*:([^:\\n]*):.*:.*:.*:.*:.*$", Pattern.MULTILINE);
        Matcher m = p.matcher(output);
        if (m.find()) {
            return m.group(1).trim();
        }
        else {
            throw new PlatformException(MessageKey.PARSTATUS_PARSE_OUTPUT, new Object[] {"npar name"});
        }
    }

    private String parstatusFastPath(String [] cmd) throws PlatformException {
        // Copies cmd and appends "-z", e.g. {path,"-M","-p","3"} becomes
        // {path,"-M","-p","3","-z"}.
        String [] fastCmd = new String[cmd.length + 1];
        int i;
        for (i = 0 ; i < cmd.length ; i ++) fastCmd[i] = cmd[i];
        fastCmd[i] = "-z";

        try {
            return Util.runCmd(fastCmd);
        } catch (NoSuchCommandPlatformException nscpx) {
            Log.log(Level.FINE, nscpx.toString());
            Log.log(Level.FINE, nscpx);
        } catch (PlatformException te) {
        }

        // Reached when the -z run fails with any PlatformException; any failure of this plain run
        // goes to the caller.
        return Util.runCmd(cmd);
    }
}
