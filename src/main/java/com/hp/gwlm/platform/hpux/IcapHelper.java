package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.NoSuchCommandPlatformException;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopWatch;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snia.wbem.cim.CIMException;

/**
 * Used to get ICAP information.
 */
class IcapHelper {

    // Member variables set by icod_stat global line.
    private boolean icapStatusValid;
    /**
     * Set from the global line; ICAP and TiCAP are also forced off when the CIM data format does
     * not match.
     */
    private boolean icapSupported;
    protected boolean ticapSupported;
    private int totalCpus;
    private int icapCpus;
    private int inactiveCpus;
    private int activeTiCpus;
    private long ticapSeconds;
    /**
     * Containing npar id when running in a vpar, -1 otherwise.
     */
    private int localVparPartition;

    // Member variables set by icod_stat npar line.
    private int nparId = -1;
    private int nparMaxCpus;
    private int nparMinCpus;

    // Paths of the tools that we use to get/set ICAP data.
    private static final String HPUX_ICOD_STAT_PATH = "/usr/sbin/icod_stat";
    private static final String HPUX_ICOD_MODIFY_PATH = "/usr/sbin/icod_modify";

    private static ElapsedTimeLogger icodStatTimes =
            new ElapsedTimeLogger("icod_stat");
    private static ElapsedTimeLogger icodModifyTimes =
            new ElapsedTimeLogger("icod_modify");

    // protected for testing
    protected String icodstatusPath = HPUX_ICOD_STAT_PATH;
    protected String icodmodifyPath = HPUX_ICOD_MODIFY_PATH;

    private boolean icapEnabledProperty;

    private static final String ICAP_ENABLED =
            "com.hp.gwlm.platform.icap.manageWithIcap";

    static String getIcapEnabledPropertyName() {
        return ICAP_ENABLED;
    }

    boolean getIcapEnabledProperty() {
        return icapEnabledProperty;
    }

    void initIcapEnabledProperty() {
        // Be conservative: Assume that ICAP should not be enabled
        // unless it's explicitly turned on.
        boolean setting = false;
        try {
            String propVal =
                    Utils.getGwlmProperty("agent", ICAP_ENABLED);
            if (propVal != null) {
                // Any value other than "on", in any case, leaves ICAP disabled.
                setting = propVal.equalsIgnoreCase("on");
            }
        } catch (IllegalArgumentException e) {
            setting = false;
        } catch (IOException e) {
            setting = false;
        }
        icapEnabledProperty = setting;
    }

    /**
     * Constructor.
     */
    IcapHelper() {
        initIcapEnabledProperty();
    }

    /**
     * Loads the ICAP status from icod_stat if it is not already valid.
     * @return true if the status is valid.
     */
    synchronized public boolean isIcapStatusValid() {
        // Nothing to do if the status is already valid or ICAP is disabled.
        if (icapStatusValid || ! icapEnabledProperty) {
            // With ICAP disabled this stays false, so every getter returns 0 and icodModify only
            // warns.
            return icapStatusValid;
        }

        // Cleared before parsing so a failed or partial parse never leaves earlier support flags
        // set.
        icapSupported = false;
        ticapSupported = false;

        final String[] icodStatCmd = new String[2];
        icodStatCmd[0] = icodstatusPath;
        icodStatCmd[1] = "-M";

        // The PlatformException path decrements this only once per failure, after the earlier zero
        // check, so the first check ends the loop after four total attempts.
        int icodRetry = 3;
        String pString;
        StopWatch icodStatWatch = new StopWatch();
        // See if we can successfully run icod_stat. On failure retry 3 times
        // with a one second sleep between each try.
        while (true) {
            try {
                icodStatWatch.start();
                pString = Util.runCmd(icodStatCmd);
                icodStatWatch.stop();
                icodStatTimes.logElapsedTime(icodStatWatch.getElapsedTime());
                break;
            } catch (NoSuchCommandPlatformException e) {
            	 // Do not warn for missing commands
                return icapStatusValid;
            } catch (PlatformException e) {
                // Exit status 2 means ICAP is unsupported; this returns without retrying or
                // warning.
                if (e.getExitStatus() == 2) {
                    // The platform tool returns 2 to indicate that ICAP is not supported.
                    return icapStatusValid;
                }
                if (icodRetry <= 0) {
                    Log.warning(
                            Utils.getMessageText(MessageKey.ICOD_STAT_GIVE_UP, null) +
                            "  " + e.getLocalizedMessage());
                    return icapStatusValid;
                }
                // It's probably worth warning about this after we exhaust the retry
                // count- see above.
                Log.fine(e.getLocalizedMessage());

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ee) {
                    // Ignore sleep interruption.
                }
                // The post-decrement compares the old value, and the check above has already
                // returned at zero, so this branch is never taken.
                if (icodRetry-- <= 0) {
                    Log.warning(Utils.getMessageText(MessageKey.ICOD_STAT_GIVE_UP, null));
                    return icapStatusValid;
                }
            }
        }

        // Regex for global ICAP info
        final String globalRE = new String(
                "^global:" +                // global row
                        "(.*):" +            //('versionString')
                        "(\\d+):" +          // total CPUs
                        "(\\d+):" +          // ICAP CPUs
                        "(\\d+):" +          // inactive CPUs
                        ".*:.*:.*:.*:" +     // unparsed fields
                        "(\\d+):" +          // active TiCOD CPUs
                        "(-?\\d+):" +        // allocated time
                        ".*:$"                 // unused and MSCW pwd
        );

        // Matcher to search for the given regex without requiring a match.
        final Matcher globalMatcher = Pattern.compile(globalRE, Pattern.MULTILINE).matcher(pString);

        // find takes the first global line anywhere in the output, thanks to MULTILINE.
        if (globalMatcher.find()) {
            // The first field must be exactly "y"; any other text marks ICAP unsupported.
            icapSupported = globalMatcher.group(1).equals("y");
            Log.finest("icapStatus icapSupported: " + icapSupported);
            totalCpus = Integer.parseInt(globalMatcher.group(2));
            Log.finest("icapStatus totalCpus: " + totalCpus);
            icapCpus = Integer.parseInt(globalMatcher.group(3));
            Log.finest("icapStatus icapCpus: " + icapCpus);
            inactiveCpus = Integer.parseInt(globalMatcher.group(4));
            Log.finest("icapStatus inactiveCpus: " + inactiveCpus);
            activeTiCpus = Integer.parseInt(globalMatcher.group(5));
            Log.finest("icapStatus activeTiCpus: " + activeTiCpus);
            // Allocated time may be negative; only a positive balance with ICAP CPUs enables
            // TiCAP.
            ticapSeconds = Long.parseLong(globalMatcher.group(6));
            Log.finest("icapStatus ticapSeconds: " + ticapSeconds);
            ticapSupported = (icapCpus > 0 && ticapSeconds > 0);
        } else {
            Log.warning(Utils.getMessageText(MessageKey.ICOD_STAT_NO_GLOBAL_INFO,
                    new Object[] {pString}));
            return icapStatusValid;
        }

        localVparPartition = -1;
        // Check the vpars line to see if we're running in a vpar (which
        // may be in an npar or may be stand-alone).
        Matcher vparMatcher =
                Pattern.compile(
                        "^vpar:" +              // vpar row
                                "(.*):" +		 // ('vparName')
                                "(\\d+):" +	     // Containing npar ID ('nparId')
                                "y:.*:.*:.*:.*:.*:.*:.*:.*:.*:.*:.*:.*:" +
                                // isLocal, then ICAP CPU Cnt,... irrelevant data

                                // After the last ':', there shouldn't be anything
                                // else on the line.
                                "$",
                        Pattern.MULTILINE).matcher(pString);

        // Only a vpar line whose isLocal field is "y" matches; its npar id lets the npar loop
        // below pick the containing npar even though that npar line is not marked local.
        if (vparMatcher.find()) {
            localVparPartition = Integer.parseInt(vparMatcher.group(2));
            Log.finest(
                    "Local vpar " + vparMatcher.group(1) + " is contained in npar #" + localVparPartition
            );
        }

        String localNpar = null;

        // Now check the npar line to see if it's the local N-partition
        final String nparRE= new String(
                "^npar:" +              // npar row
                        "(.*):" +            // NPAR name
                        "(\\d+):" +          // [partition ID]
                        "(.*):" +            // isLocal
                        "(\\d+):" +          // Maximum # CPUs
                        "(\\d+):" +          // Current # CPUs
                        "(\\d+):" +          // Minimum # CPUs
                        ".*:.*:.*:.*:.*:.*:.*:.*:.*:" +  // remaining fields unparsed
                        "$");
        final Matcher nparMatcher =
                Pattern.compile(nparRE, Pattern.MULTILINE).matcher(pString);

        while (nparMatcher.find()) {
            int line_id = Integer.parseInt(nparMatcher.group(2));
            // Takes the first npar line that is either marked local or contains the local vpar.
            if (!nparMatcher.group(3).equals("y") && line_id != localVparPartition) {
                continue;
            }

            localNpar = nparMatcher.group(1);
            nparId = line_id;
            nparMaxCpus = Integer.parseInt(nparMatcher.group(4));
            int nparCurCpus = Integer.parseInt(nparMatcher.group(5));
            nparMinCpus = Integer.parseInt(nparMatcher.group(6));

            Log.finest(
                    "Local npar " + localNpar + " in partition " + line_id +
                            " Max: " + nparMaxCpus + " Cur: " + nparCurCpus + " Min: " + nparMinCpus
            );

            break;
        }

        // ICAP is potentially supported at this point, but if the CIM ICAP
        // provider is incompatible with this module, we can't use it.
        if (! isCimIcapSupported()) {
            icapSupported = false;
            ticapSupported = false;
        }

        // Without a local npar the status stays invalid, so the next call reparses the command
        // output.
        if (localNpar == null) {
            Log.warning(Utils.getMessageText(
                    MessageKey.ICOD_STAT_NO_LOCAL_NPAR,
                    new Object[] {pString}));
        } else {
            // Mark status as valid.
            icapStatusValid = true;
        }

        return icapStatusValid;
    }

    /**
     * Checks whether the CimIcapStat data returned by the CIM server is
     * what this version of this module expects.
     * @return true iff the data format version matches the
     * version that this module expects.
     */
    protected boolean isCimIcapSupported() {
        try {
            CimIcapStat cis = new CimIcapStat();
            if (cis.getDataFormatVersion() != CimIcapStat.REQUIRED_DATA_FORMAT_VERSION) {
                Log.severe(Utils.getMessageText(
                        MessageKey.CIM_DATA_FORMAT_MISMATCH,
                        new Object[] {cis.getIcapVersion(), new Integer(CimIcapStat.REQUIRED_DATA_FORMAT_VERSION),
                                new Integer(cis.getDataFormatVersion())}));
                return false;
            }
            return true;
        } catch (CIMException e) {
            Log.severe(Utils.getMessageText(
                    MessageKey.CIM_UNABLE_TO_ACCESS,
                    new Object[] {e.toString()}));
            return false;
        }
    }

    /**
     * Marks the ICAP status invalid.
     */
    synchronized void invalidateIcapStatus() {
        icapStatusValid = false;
    }

    /**
     * Checks whether ICAP is supported on this system.
     *
     * @return True if ICAP is supported, false if it's not.
     */
    synchronized boolean isIcapSupported() {
        // Calling this may run icod_stat and a CIM query when the cached status is invalid.
        return isIcapStatusValid() && this.icapSupported;
    }

    synchronized boolean isTicapSupported() {
        return isIcapStatusValid() && ticapSupported;
    }


    /**
     * Tells you whether this is running in vpar on an npar.
     * @return true iff running in a vpar in an npar
     */
    synchronized boolean inVparInNpar() {
        return isIcapStatusValid() && localVparPartition >= 0;
    }

    /**
     * These getters return 0 whenever ICAP is unsupported or the status cannot be loaded, so 0 is
     * ambiguous.
     */
    long getTicapSeconds() {
	if (isIcapSupported()) {
        	return ticapSeconds;
	} else {
		return 0;
	}
    }

    int getIcapCpus() {
  	if (isIcapSupported()) {
        	return icapCpus;
	} else {
		return 0;
	}
    }

    int getInactiveCpus() {
    	if (isIcapSupported()) {
        	return inactiveCpus;
	} else {
		return 0;
	}
    }

    int getActiveTiCpus() {
   	if (isIcapSupported()) {
        	return activeTiCpus;
	} else {
		return 0;
	}
    }

    int getTotalCpus() {
   	if (isIcapSupported()) {
        	return totalCpus;
	} else {
		return 0;
	}
    }

    int getNparMaxCpus() {
 	if (isIcapSupported()) {
        	return nparMaxCpus;
	} else {
		return 0;
	}
    }

    int getNparMinCpus() {
    	if (isIcapSupported()) {
        	return nparMinCpus;
	} else {
		return 0;
	}
    }

    // Reads the intended active CPU count of the local npar from the CIM ICAP provider
    int getNparCurCpus() throws PlatformException {
    	if (isIcapSupported()) {
            try {
                CimIcapStat cis = new CimIcapStat();
                int retval = cis.getPartitionIntendedActive(nparId);
                Log.finest("CimIcapStat says nPar " + nparId + " size is " + retval);
                return retval;
            } catch (CIMException e) {
                throw new PlatformException(
                        MessageKey.PLATFORM_COMMAND_FAILED,
                        new Object[] {"CimIcapStat", e.toString()});
            }
        } else {
            return 0;
        }
    }

    /**
     * Performs ICAP-related modifications.
     *
     * @param modifier the modifier to be used in the command line, for example, "-b".
     * @param numCpus the number of CPUs.
     * @throws PlatformException if the command fails.
     */
    void icodModify(String modifier, int numCpus) throws PlatformException {
        if ( ! isIcapSupported()) {
            Log.warning("Icap modify attempted without icod support: " + numCpus);
        } else {
            // Use the well-known hpux icap credentials.
            final String credentials = "gWLM:gWLM";
            // Arguments are path, modifier, count, then two credential slots.
            String commandLine[] = new String[5];
            commandLine[0] = icodmodifyPath;
            commandLine[1] = modifier;
            commandLine[2] = Integer.toString(numCpus);
            commandLine[3] = credentials;
            commandLine[4] = credentials;
            // With TiCAP the command is "-t credentials"; otherwise it is credentials followed by
            // an empty argument.
            if (ticapSupported) {
                commandLine[3] = "-t";
            } else {
                commandLine[4] = "";
            }
            StopWatch sw = new StopWatch();
            sw.start();
            String output = Util.runCmd(commandLine);
            sw.stop();
            // Logs only the first four arguments, so the trailing credential slot is not written.
            Log.finest(
                    commandLine[0] + " " +
                            commandLine[1] + " " +
                            commandLine[2] + " " +
                            commandLine[3] + "; output: " +
                            output
            );
            icodModifyTimes.logElapsedTime(sw.getElapsedTime());
        }
    }

    /**
     * major release, e.g. 16, 17, 18
     *
     * @return 0 if cannot read from WBEM
     */
    int getVersionMajor() {
        if (isIcapSupported()) {
            try {
                CimIcapStat cis = new CimIcapStat();
                String versionMaxMin= cis.getIcapVersion();
                Log.finest("CimIcapStat says version is " + versionMaxMin);
                Matcher matcher =
                        Pattern.compile("[A-Z]\\.(\\d+)\\.(\\d+)").matcher(versionMaxMin);
                if (matcher.find()
                        && (matcher.group(1) != null)) {
                    return Integer.valueOf(matcher.group(1));
                } else {
                    return 0;
                }
            } catch (CIMException e) {
                Log.fine(e.getLocalizedMessage());
                return 0;
            }
        } else {
            return 0;
        }
    }
}
