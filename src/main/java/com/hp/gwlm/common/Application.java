package com.hp.gwlm.common;

import java.io.Serializable;

/**
 * Purpose: An application of a workload: the absolute path of its executable and the alternate
 * names its processes may show instead. The names are checked when the object is made.
 */
public class Application implements Serializable {

    private static final long serialVersionUID = 6006353542373521740L;

    private String path;
    private String[] altNames;

    /**
     * @param altNames may be null (no alternate names)
     * @throws GwlmException for an empty or relative path, or an empty, blank-containing or
     *         repeated alternate name
     */
    public Application(String path, String[] altNames) throws GwlmException {
        if (path == null || path.trim().length() == 0)
            throw new GwlmException(MessageKey.EMPTY_APPL_PATH, new Object[] { path });
        // Checked after the empty test, so a path with leading blanks fails as not absolute.
        if (!path.startsWith("/"))
            throw new GwlmException(MessageKey.INVALID_APPL_PATH, new Object[] { path });
        if (altNames == null)
            altNames = new String[0];
        for (int i = 0; i < altNames.length; i++) {
            String alt = altNames[i];
            if (alt == null || alt.trim().length() == 0)
                throw new GwlmException(MessageKey.EMPTY_APPL_ALT_NAME, new Object[] { path });
            if (hasBlank(alt))
                throw new GwlmException(MessageKey.INVALID_APPL_ALT_NAME, new Object[] { alt, path });
            // Names are compared exactly, so names differing only in case count as distinct.
            for (int j = 0; j < i; j++)
                if (alt.equals(altNames[j]))
                    throw new GwlmException(MessageKey.DUPLICATE_APPL_ALT_NAME,
                                            new Object[] { alt, path });
        }
        this.path = path;
        // A copy, so later changes to the caller's array do not alter this object.
        this.altNames = altNames.clone();
    }

    private static boolean hasBlank(String s) {
        // Any whitespace counts, including tabs and newlines, not only spaces.
        for (int i = 0; i < s.length(); i++)
            if (Character.isWhitespace(s.charAt(i)))
                return true;
        return false;
    }

    public String getPath() {
        return path;
    }

    /** @return never null */
    public String[] getAltNames() {
        // This returns the internal array itself.
        return altNames;
    }
}
