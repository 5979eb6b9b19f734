package com.hp.gwlm.util;

import com.hp.gwlm.common.MessageKey;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Purpose: opens (creates or truncates) a file for writing and keeps the
 * stream until a caller takes it over with releaseOwnership(). When the file
 * cannot be opened, isWritable() is false and getMessage() says why.
 */
public class WritableFile {

    private FileOutputStream stream;

    private IOException error;

    private final String path;

    public WritableFile(String path) {
        this.path = path;
        try {
            // FileOutputStream creates the file or truncates it, here in the constructor. A
            // failure is kept rather than thrown, so isWritable() and getMessage() can report it
            // later.
            stream = new FileOutputStream(path);
        } catch (IOException e) {
            error = e;
        }
    }

    public boolean isWritable() {
        return error == null;
    }

    /** The reason the file cannot be written, or null if it can. */
    public String getMessage() {
        if (error == null) {
            return null;
        }
        return Utils.getMessageText(MessageKey.FILE_NO_WRITE, new Object[] { path })
            + " (" + error.getMessage() + ")";
    }

    /** Hands the open stream to the caller, who must close it. */
    public FileOutputStream releaseOwnership() throws IOException {
        if (error != null) {
            // The exception from the constructor is rethrown as it was.
            throw error;
        }
        FileOutputStream s = stream;
        // The field is cleared so the stream is handed over once. A second call returns null.
        stream = null;
        return s;
    }
}
