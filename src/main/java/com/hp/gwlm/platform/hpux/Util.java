package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs platform commands for the helpers of this package.
 */
class Util {

    private Util() {
    }

    /**
     * Runs the command (no shell) and returns its standard output. A command that cannot be
     * started throws NoSuchCommandPlatformException; a non-zero exit throws a PlatformException
     * carrying the exit status, with the command's output and error output in its message.
     */
    static String runCmd(String[] cmd) throws PlatformException {
        String command = String.join(" ", cmd);
        final Process p;
        try {
            p = new ProcessBuilder(cmd).start();
        } catch (IOException e) {
            throw new NoSuchCommandPlatformException(cmd[0]);
        }
        // Error output is read by a second thread so the child cannot block on a full pipe.
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> copy(p.getErrorStream(), err));
        drain.setDaemon(true);
        drain.start();

        String out;
        int status;
        try {
            out = new String(p.getInputStream().readAllBytes());
            status = p.waitFor();
            drain.join();
        } catch (IOException | InterruptedException e) {
            p.destroy();
            throw new PlatformException(MessageKey.PLATFORM_COMMAND_FAILED,
                                        new Object[] {command, e.toString()}, e);
        }
        if (status != 0) {
            throw new PlatformException(MessageKey.PLATFORM_COMMAND_FAILED,
                                        new Object[] {command, out + err}, status);
        }
        return out;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        try {
            in.transferTo(out);
        } catch (IOException e) {
            // the command's error output is only used in messages
        }
    }
}
