package com.hp.gwlm.util;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Purpose: small services used throughout the product: message texts,
 * the product's directories and properties files, and formatting helpers.
 * <p>
 * Message texts come from the bundles com/hp/gwlm/util/messages.properties
 * (MessageKey) and gui_messages.properties (GuiMessageKey), keyed by the key
 * name and formatted with java.text.MessageFormat. A key without a text gives
 * its name and arguments; the lookup never throws.
 */
public final class Utils {

    private static final String MESSAGES = "com.hp.gwlm.util.messages";

    private static final String GUI_MESSAGES = "com.hp.gwlm.util.gui_messages";

    /** Longest legal identifier (names of SRDs, workloads, policies). */
    private static final int MAX_IDENT_LENGTH = 256;

    private Utils() {
    }

    public static String getMessageText(BundleKey key) {
        return getMessageText(key, null);
    }

    public static String getMessageText(BundleKey key, Object[] args) {
        return getText(MESSAGES, key, args);
    }

    public static String getMessageText(GwlmCatMsg msg) {
        return getMessageText(msg.getKey(), msg.getArgs());
    }

    public static String getGUIMessageText(BundleKey key) {
        return getGUIMessageText(key, null);
    }

    public static String getGUIMessageText(BundleKey key, Object[] args) {
        return getText(GUI_MESSAGES, key, args);
    }

    private static String getText(String bundle, BundleKey key, Object[] args) {
        try {
            String pattern = ResourceBundle.getBundle(bundle).getString(key.toString());
            // Every text goes through MessageFormat, even without arguments, so a literal
            // apostrophe must be written '' in the bundle.
            return MessageFormat.format(pattern, args);
        } catch (RuntimeException e) {
            // no bundle, no text for the key, or arguments that do not fit the text
            StringBuffer sb = new StringBuffer(String.valueOf(key));
            for (int i = 0; args != null && i < args.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            return sb.toString();
        }
    }

    /** Formats v with a java.text.DecimalFormat pattern such as "#.##". */
    public static String customFormat(String pattern, double v) {
        // Uses the default locale. With "#.##", 2.0 gives "2" and 1.5 gives "1.5".
        return new DecimalFormat(pattern).format(v);
    }

    public static String getDate(String pattern, Date d) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern).format(d);
    }

    /** Configuration directory: system property com.hp.gwlm.etc. */
    public static String getGwlmEtc() {
        // The default applies only when the property is unset.
        return System.getProperty("com.hp.gwlm.etc", "/etc/opt/gwlm");
    }

    /** Variable-data directory: system property com.hp.gwlm.var. */
    public static String getGwlmVar() {
        return System.getProperty("com.hp.gwlm.var", "/var/opt/gwlm");
    }

    /** The agent's properties file (domain "agent"). */
    public static String getGwlmNodeProperties() {
        return getGwlmEtc() + "/conf/gwlmagent.properties";
    }

    /** The properties the CMS pushes to an agent (domain "agentCache"). */
    public static String getGwlmNodeCacheProperties() {
        return getGwlmEtc() + "/conf/gwlmagent.cache.properties";
    }

    /** The management server's properties file (domain "CMS"). */
    public static String getGwlmCmsProperties() {
        return getGwlmEtc() + "/conf/gwlmcms.properties";
    }

    /**
     * Reads a property from the file of a domain ("agent", "agentCache" or
     * "CMS"). The file is read on each call, so changes take effect at once.
     *
     * @return the value, or null if the property is not set
     * @throws IOException if the domain's file cannot be read
     * @throws IllegalArgumentException for an unknown domain
     */
    public static String getGwlmProperty(String domain, String name) throws IOException {
        String file;
        if ("agent".equals(domain)) {
            file = getGwlmNodeProperties();
        } else if ("agentCache".equals(domain)) {
            file = getGwlmNodeCacheProperties();
        } else if ("CMS".equals(domain)) {
            file = getGwlmCmsProperties();
        } else {
            throw new IllegalArgumentException("unknown property domain: " + domain);
        }
        Properties props = new Properties();
        // Unlike PropertiesFile, a missing or unreadable file throws here.
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            closeNoThrow(in);
        }
        return props.getProperty(name);
    }

    public static int hashLong(long v) {
        // Folds the high 32 bits into the low ones, as Long.hashCode() does. For example, 1L << 32
        // gives 1.
        return (int) (v ^ (v >>> 32));
    }

    public static String getCanonicalHostName(String host) throws UnknownHostException {
        // May block on a name lookup. An unresolvable name throws.
        return InetAddress.getByName(host).getCanonicalHostName();
    }

    /** One line naming the host and the error. */
    public static String exceptionToMsg(Exception e, String host) {
        // Falls back to toString() for exceptions without a message.
        String m = e.getLocalizedMessage();
        return host + ": " + (m != null ? m : e.toString());
    }

    /** Closes c if not null, ignoring an IOException. */
    public static void closeNoThrow(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Checks a name against the identifier rules: 1 to 256 characters, a
     * letter, digit or '_' first, then letters, digits, '_', '-' and '.'.
     *
     * @return null if legal, else the reason
     */
    public static String checkLegalIdentifier(String name) {
        // null counts as too short.
        if (name == null || name.length() == 0) {
            return getMessageText(MessageKey.UTILS_IDENT_TOO_SHORT, null);
        }
        // The length is counted in chars.
        if (name.length() > MAX_IDENT_LENGTH) {
            return getMessageText(MessageKey.UTILS_IDENT_TOO_LONG,
                                  new Object[] { Integer.valueOf(MAX_IDENT_LENGTH) });
        }
        if (!isIdentStart(name.charAt(0))) {
            return getMessageText(MessageKey.UTILS_IDENT_BAD_FIRST_CHAR,
                                  new Object[] { String.valueOf(name.charAt(0)) });
        }
        for (int i = 1; i < name.length(); i++) {
            if (!isIdentPart(name.charAt(i))) {
                return getMessageText(MessageKey.UTILS_IDENT_BAD_CHAR,
                                      new Object[] { String.valueOf(name.charAt(i)) });
            }
        }
        return null;
    }

    /**
     * Makes a legal identifier of a generated name such as "host.srd": illegal
     * characters become '_' and the name is cut to the longest length.
     */
    public static String legalizeIdentifier(String name) {
        StringBuffer sb = new StringBuffer();
        // Example: "-a b" becomes "_a_b". Only the first 256 characters are kept.
        for (int i = 0; i < name.length() && i < MAX_IDENT_LENGTH; i++) {
            char c = name.charAt(i);
            sb.append((i == 0 ? isIdentStart(c) : isIdentPart(c)) ? c : '_');
        }
        // An empty name becomes "_", which is itself legal.
        return (sb.length() == 0) ? "_" : sb.toString();
    }

    private static boolean isIdentStart(char c) {
        // c < 128 limits letters and digits to ASCII, so a letter such as 'é' is rejected.
        return (c < 128 && Character.isLetterOrDigit(c)) || c == '_';
    }

    private static boolean isIdentPart(char c) {
        return isIdentStart(c) || c == '-' || c == '.';
    }
}
