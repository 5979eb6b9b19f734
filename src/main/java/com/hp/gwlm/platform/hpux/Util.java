package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ValidateBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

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
        // The joined text is only for messages. The command runs from the array, so an argument
        // holding spaces stays one argument.
        String command = ValidateBase.joinStrings(Arrays.asList(cmd), " ");
        final Process p;
        try {
            p = new ProcessBuilder(cmd).start();
        } catch (IOException e) {
            // Any start failure, including a permission error, is reported as a missing command
            // named by cmd[0].
            throw new NoSuchCommandPlatformException(cmd[0]);
        }
        // Error output is read by a second thread so the child cannot block on a full pipe.
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread drain = new Thread() {
            public void run() {
                try {
                    copy(p.getErrorStream(), err);
                } catch (IOException e) {
                    // the command's error output is only used in messages
                }
            }
        };
        // Daemon, so a drain thread still blocked on the pipe cannot keep the JVM running.
        drain.setDaemon(true);
        drain.start();

        String out;
        int status;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            copy(p.getInputStream(), buf);
            // Decoded with the platform default charset.
            out = buf.toString();
            status = p.waitFor();
            // Joined after the child ends so that err is complete before it goes into a message.
            drain.join();
        } catch (IOException | InterruptedException e) {
            // After a read error or an interrupt, the child is killed rather than left running.
            p.destroy();
            throw new PlatformException(MessageKey.PLATFORM_COMMAND_FAILED,
                                        new Object[] {command, e.toString()}, e);
        }
        if (status != 0) {
            // The exit status is passed as the last argument; output and error text are joined
            // with no separator.
            throw new PlatformException(MessageKey.PLATFORM_COMMAND_FAILED,
                                        new Object[] {command, out + err}, status);
        }
        return out;
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream; the > 0 test also ends the loop, since 0 comes
        // only from an empty buffer.
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
    }
}
