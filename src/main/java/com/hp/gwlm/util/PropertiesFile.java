package com.hp.gwlm.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Purpose: the properties of a file, loaded once. A file that cannot be read
 * gives an empty set, so defaults apply; nothing is thrown.
 */
public class PropertiesFile extends Properties {

    private static final long serialVersionUID = 3950420542164386207L;

    public PropertiesFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A load that fails midway keeps the keys read before the error.
            load(in);
        } catch (IOException e) {
            // FINEST, since a missing file is a normal case that leaves the defaults in force.
            Log.finest("Properties file not read: " + path + ": " + e);
        } finally {
            Utils.closeNoThrow(in);
        }
    }
}
