package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.NoSuchProcessPlatformException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Element;

/**
 * The simulated OS instance, read from a &lt;host&gt; element: &lt;name&gt; (default: this machine's
 * host name, so that the agent here manages it), &lt;cpus&gt;, &lt;cpumax&gt; (default cpus), the
 * feature flags &lt;psets&gt;, &lt;fss&gt;, &lt;mrg&gt;, &lt;resizedelay&gt; (ms), and its
 * &lt;datasample&gt; and &lt;processsamples&gt; children.
 */
class Host {
    private Npar npar;
    private String hostName;
    /**
     * This is protected because Vpar changes the CPU count after parsing.
     */
    protected int cpus = -1;
    private int cpuMax = -1;
    private boolean psets, fss, mrg;
    private boolean fssState = false;
    private long resizeDelay = 0;
    /** Owner of the PRM (workload management) lock, or null when it is free. */
    private String prmLockOwner = null;
    private ProcessSampleCollection procSamples = new ProcessSampleCollection();
    private DataSampleCollection utilSamples = new DataSampleCollection();

    Host(Npar npar) {
        this.npar = npar;
    }

    /**
     * Boolean.valueOf(null) is false, so a missing feature flag means the feature is off. A
     * missing resizedelay leaves 0, which means no delay. A missing cpus gives
     * NullPointerException and is reported as malformed.
     */
    void parseXML(Element n) throws SimException {
        try {
            Element nameE = n.getChild("name");
            // The local host name is looked up only when no name is configured. Only that lookup
            // can raise UnknownHostException.
            hostName = (nameE != null) ? nameE.getTextTrim() : InetAddress.getLocalHost().getHostName();
            cpus = Integer.parseInt(n.getChild("cpus").getTextTrim());
            String maxS = n.getChildTextTrim("cpumax");
            // An absent cpumax means the host cannot grow, e.g. cpus 4 gives cpuMax 4.
            cpuMax = (maxS != null) ? Integer.parseInt(maxS) : cpus;
            // Only "true", in any case, enables a flag. Any other text turns it off.
            psets = Boolean.valueOf(n.getChildTextTrim("psets")).booleanValue();
            fss = Boolean.valueOf(n.getChildTextTrim("fss")).booleanValue();
            mrg = Boolean.valueOf(n.getChildTextTrim("mrg")).booleanValue();
            String delayS = n.getChildTextTrim("resizedelay");
            if (delayS != null) {
                resizeDelay = Long.parseLong(delayS);
            }
        } catch (NumberFormatException e) {
            throw new SimException("Invalid integer value in <host> element");
        } catch (NullPointerException e) {
            throw new SimException("Malformed <host> element");
        } catch (UnknownHostException e) {
            throw new SimException("No <name> in <host> element and no local host name: " + e.getMessage());
        }

        procSamples.parseXML(n);
        utilSamples.parseXML(n);
    }

    String getHostName() {
        assert hostName != null;
        return hostName;
    }

    int getCpuCount() {
        assert cpus != -1;
        return cpus;
    }

    int getCpuMax() {
        assert cpuMax != -1;
        return cpuMax;
    }

    long getUsefulTicks() {
        return utilSamples.getUsefulTicks();
    }

    long getTotalTicks() {
        return utilSamples.getTotalTicks();
    }

    SimProcess[] getProcs() {
        return procSamples.getProcs();
    }

    void setProcessContainer(long pid, String containerNativeId, String containerType)
        throws NoSuchProcessPlatformException {
        procSamples.setContainer(pid, containerNativeId, containerType);
    }

    /**
     * Takes (newOwner), or releases (null) the PRM lock.
     *
     * @return null if the lock is now held by newOwner or released, else the current owner.
     */
    synchronized String prmLock(String newOwner) {
        if (newOwner == null) {
            prmLockOwner = null;
            return null;
        }
        // The current owner can take the lock again, and nothing is counted. A single call with
        // null frees it whoever holds it.
        if (prmLockOwner == null || prmLockOwner.equals(newOwner)) {
            prmLockOwner = newOwner;
            return null;
        }
        return prmLockOwner;
    }

    synchronized String getPrmLockOwner() {
        return prmLockOwner;
    }

    boolean hasPsets() {
        return psets;
    }

    boolean hasFSS() {
        return fss;
    }

    boolean hasMRG() {
        return mrg;
    }

    synchronized void setFssState(boolean on) {
        fssState = on;
    }

    synchronized boolean getFssState() {
        return fssState;
    }

    /** Simulates the time a platform resize takes. */
    void doResizeDelay() {
        // Zero or a negative delay skips the sleep.
        if (resizeDelay <= 0) return;
        try {
            Thread.sleep(resizeDelay);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it. The delay just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    public String toString() {
        return " Name: " + hostName + "\n CPUs: " + cpus + "\n";
    }
}
