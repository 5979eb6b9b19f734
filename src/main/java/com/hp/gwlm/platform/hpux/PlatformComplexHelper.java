package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 ** This class contains code to get the platform supported complex
 ** native id and / or name.  Based on what successful commands are
 ** available, attributes will be left null.
 **/
class PlatformComplexHelper
{
    /**************************************************/
    /*** One time initializations, globals and types ***/
    /**************************************************/

    static private final Pattern CMPLX_NAME_PATTERN =
        Pattern.compile("^\\s*Complex Name\\s*: (.*)$", Pattern.MULTILINE);

    /**
     * Up to this many retries follow the first failed parstatus run, so at most 4 attempts in all.
     */
    static final int DFLT_RETRY_COUNT = 3;
    /**
     * Pause between parstatus retries, in milliseconds.
     */
    static final int DFLT_RETRY_WAIT = 1000;

    /** alternative path to parstatus command */
    private static String parstatusPath;

    /** info harvester */
    private static PlatformDataInf platformDataHelper;

    /**************************************************/
    /*** Complex state                                 */
    /**************************************************/

    private String  cachedComplexNativeId = null;
    /**
     * Null means not yet found or parstatus failed; an empty string means parstatus is absent, so
     * that result is cached and never retried.
     */
    private String  cachedComplexName = null;
    /**
     * Set when the cached id was built from the serial, so a later successful name lookup can
     * rebuild it with the name prefix.
     */
    private boolean nativeIdDependsUponName = false;

    /**************************************************/
    /*** Public Methods                                */
    /**************************************************/

    public PlatformComplexHelper()
    {
        // These are static, so every construction resets the path and harvester for all instances.
        parstatusPath = "/usr/sbin/parstatus";
        platformDataHelper = PlatformData.getInstance(); 
    }

    /**
     ** This constructor takes a parstatus path other than the standard one
     ** and an alternative info harvester.
     **/
    public PlatformComplexHelper( String path, PlatformDataInf dataHelper )
    {
        // Replaces the static path and harvester for all instances, not just this one.
        parstatusPath = path;
        platformDataHelper = dataHelper; 
    }

    /** get complex native id */
    String getMyComplexNativeId() throws PlatformException
    {
        // Recompute when the id was built before any complex name was found, so the id picks up
        // the name once parstatus succeeds.
        if ((cachedComplexNativeId == null) ||
             (nativeIdDependsUponName && cachedComplexName == null)) {
            cachedComplexNativeId = getComplexNativeId();
        }
        return cachedComplexNativeId;
    }

    /** get complex name */
    String getMyComplexName() throws PlatformException
    {
        // A null cached name makes every call run parstatus again, with retries and waits.
        if (cachedComplexName == null) {
            cachedComplexName = getComplexName( DFLT_RETRY_COUNT, DFLT_RETRY_WAIT );
        }
        // Callers get an empty string rather than null when the name is unknown.
        if (cachedComplexName == null) {
            /** return unknown */
            return "";
        }
        return cachedComplexName;
    }

    /**************************************************/
    /*** Helper Methods                                */
    /**************************************************/

    /** get complex name */
    String getComplexName( int retryCount, int retryWait ) throws PlatformException
    {
        // Returned as is when parstatus is not installed, which callers treat as "no complex
        // name".
        String cmplxName = "";
        String[] cmd = { parstatusPath, "-X" };
        String result;
        // With retryCount 3 the command runs at most 4 times and waits 3 times.
        int thisCount = retryCount;

	// Leaves the loop only after a successful run; absent command, exhausted retries and
	// interrupts all end it another way.
	for(;;) {
            try {
                result = Util.runCmd(cmd);
                break;
            } catch (NoSuchCommandPlatformException ncpe) {
                /** Ignore: parstatus command not available */
                return cmplxName;
            } catch (PlatformException pe) {
                /** Retry, then default to no-complex-name */
                Log.fine(pe.getLocalizedMessage());
                // Post-decrement: the test uses the count before it drops, so retries stop once it
                // reaches 0.
                if (thisCount-- > 0) {
                    // An interrupt only shortens this wait; the retry count still bounds the loop.
                    try { Thread.sleep(retryWait); } catch (InterruptedException ie) { /** ignore: sleep will be cut short by retryCount */ }
                    continue;
		}
                // Null, unlike the empty string, marks a failure, so the caller will try again on
                // its next call.
                return null;
	    }
        }

        // MULTILINE lets ^ and $ match each line of the output; the first "Complex Name :" line
        // wins.
        Matcher matcher = CMPLX_NAME_PATTERN.matcher(result);
        if (matcher.find()) {
            cmplxName = matcher.group(1);
            return cmplxName;
        }

        // The raw output is logged so a parse failure can be diagnosed; unparseable output is an
        // error, not "no name".
        Log.finest(result);
        throw new PlatformException(
                        MessageKey.PARSTATUS_PARSE_OUTPUT,
                        new Object[] { "complex name" });
    }

    /** get nativeId */
    private String getComplexNativeId() throws PlatformException
    {
        String nativeId;
        String serial;
        try {
            // A failing serial lookup is treated like a short serial and falls back to the machine
            // ident.
            serial = platformDataHelper.getMachineSerial();
        } catch (PlatformException pe) {
            /** no serial is already handled below just like ridiculously short serial numbers. */
            serial = "";
        }

        /** 
         ** The serial number is the base of the id, prefixed by the complex
         ** name when there is one.  A serial number of less than 4 characters
         ** is not taken as meaningful; the machine ident is used instead.
         **/
        if (serial.length() < 4) {
            /* no complex id: use the machine ident */
            nativeId = platformDataHelper.getMachineIdent();
            // An ident-based id never changes with the name, so it stays cached once set.
            nativeIdDependsUponName = false;
            // getMachineIdent may throw; that exception reaches the caller of
            // getMyComplexNativeId.
            return nativeId;
        }

        // May run parstatus with retries; the result is empty if the name is unknown.
        String complexName = getMyComplexName();
        // Set after the lookup so an id built without a name is recomputed on the next call.
        nativeIdDependsUponName = true;
        if (complexName.length() > 0) {
            // Spaces become underscores, e.g. name "my cx" and serial "ABC1234" give
            // "my_cx_ABC1234".
            return complexName.replace(' ', '_') + '_' + serial;
        }
        return serial;
    }
}
