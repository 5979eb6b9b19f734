/*
 * Builds and holds the one simulated machine. getInstance reads the XML file named by a system
 * property, and parseXML reads its parts in a fixed order: complex, npar, host, psets, shares and
 * memory, FSS groups, MRGs, then HPVM guests. Each part rejects duplicate ids or missing required
 * entries with a SimException, which aborts the whole load. After loading, the pset, FSS, MRG and
 * guest maps are read and changed only through synchronized methods, and resetConfig forces a
 * fresh read on the next getInstance.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerTypes;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The whole simulated machine, loaded once from the XML file named by the system property
 * com.hp.gwlm.os.sim.config. Root &lt;simulator&gt; with, in this order: optional &lt;complex&gt;
 * and &lt;npar&gt;, one &lt;host type="os|hpvmhost|vpar"&gt;, &lt;pset&gt;*, &lt;totalshares&gt;
 * (default 100), &lt;fssgroup&gt;*, &lt;memory&gt; (required with MRGs), &lt;mrg&gt;*,
 * &lt;hpvmguest&gt;*.
 * Pset 0 holds every CPU not given to another pset.
 */
class Simulator {
    static final String CONFIG_PROPERTY = "com.hp.gwlm.os.sim.config";

    /**
     * Null before the first successful load and after resetConfig; it is only touched inside the
     * static synchronized methods.
     */
    private static Simulator instance;

    private Complex complex;
    private Npar npar;
    private Host host;
    /** Long id -> Pset. */
    private TreeMap psets = new TreeMap();
    /** Long id -> FssGroup. */
    private Map fssGroups = new TreeMap();
    /** Long id -> Mrg. */
    private Map mrgs = new TreeMap();
    /** String native id -> Hpvm. */
    private Map hpvms = new TreeMap();
    private long totalShares = 100;
    private long totalMemory = 0;

    private Simulator() {
    }

    /**
     * Loads the configuration on first use. The instance is stored before parsing, because the
     * hpvm guests ask for the host while they are parsed; a failed load leaves no instance.
     */
    static synchronized Simulator getInstance() throws SimException {
        if (instance != null) return instance;

        String path = System.getProperty(CONFIG_PROPERTY);
        if (path == null) {
            throw new SimException("No simulator configuration: " + CONFIG_PROPERTY + " is not set");
        }

        Element root;
        try {
            root = new SAXBuilder().build(new File(path)).getRootElement();
        } catch (JDOMException e) {
            throw new SimException("Cannot parse simulator configuration " + path + ": " + e.getMessage());
        } catch (IOException e) {
            throw new SimException("Cannot read simulator configuration " + path + ": " + e.getMessage());
        }

        boolean loaded = false;
        // If parseXML throws a SimException or a runtime exception, the finally block clears the
        // half-built instance, so the next call reads the file again.
        instance = new Simulator();
        try {
            instance.parseXML(root);
            loaded = true;
        } finally {
            if (!loaded) instance = null;
        }
        return instance;
    }

    /** Drops the loaded machine; the next getInstance reads the file named by the property then. */
    static synchronized void resetConfig() {
        instance = null;
    }

    private void parseXML(Element root) throws SimException {
        Element e = root.getChild("complex");
        if (e != null) {
            complex = new Complex();
            complex.parseXML(e);
        }

        e = root.getChild("npar");
        if (e != null) {
            npar = new Npar();
            npar.parseXML(e);
            try {
                // Optional; by default every CPU up to cpumax is present and those not in use are inactive.
                String s = e.getChildTextTrim("total");
                // Example: with cpumax 8, 6 CPUs in use and neither element given, total becomes 8
                // and inactive becomes 2.
                npar.total = (s != null) ? Integer.parseInt(s) : npar.getCpuMax();
                s = e.getChildTextTrim("inactive");
                npar.inactive = (s != null) ? Integer.parseInt(s) : npar.getCpuMax() - npar.getCpuCount();
            } catch (NumberFormatException nfe) {
                throw new SimException("Invalid integer value in <npar> element");
            }
        }

        e = root.getChild("host");
        if (e == null) {
            throw new SimException("Malformed <simulator> element: no <host>");
        }
        // A host element without a type attribute is a plain OS host.
        String type = e.getAttributeValue("type", "os");
        if (type.equals("os")) {
            host = new Host(npar);
        } else if (type.equals("hpvmhost")) {
            host = new Hpvmhost(npar);
        } else if (type.equals("vpar")) {
            host = new Vpar(npar);
        } else {
            throw new SimException("Unknown host type \"" + type + "\" in <host> element");
        }
        // The host is parsed before the psets because parsePsets needs its CPU count.
        host.parseXML(e);

        parsePsets(root);

        try {
            String s = root.getChildTextTrim("totalshares");
            if (s != null) totalShares = Long.parseLong(s);
            s = root.getChildTextTrim("memory");
            if (s != null) totalMemory = Mrg.strToSize(s);
            else if (host.hasMRG()) throw new SimException("Malformed <simulator> element: MRGs need <memory>");
        } catch (NumberFormatException nfe) {
            throw new SimException("Invalid integer value in <totalshares> element");
        }

        for (Iterator iter = root.getChildren("fssgroup").iterator(); iter.hasNext();) {
            FssGroup g = new FssGroup();
            g.parseXML((Element)iter.next());
            // put returns the earlier entry with the same id, so a non-null result means a
            // duplicate.
            if (fssGroups.put(new Long(g.getID()), g) != null) {
                throw new SimException("Duplicate <fssgroup> id " + g.getID());
            }
        }
        // The system group check runs only after every fssgroup element has been read.
        if (host.hasFSS() && !fssGroups.containsKey(new Long(0))) {
            throw new SimException("FSS needs the system group <fssgroup id=\"0\">");
        }

        for (Iterator iter = root.getChildren("mrg").iterator(); iter.hasNext();) {
            Mrg m = new Mrg();
            m.parseXML((Element)iter.next());
            if (mrgs.put(new Long(m.getID()), m) != null) {
                throw new SimException("Duplicate <mrg> id " + m.getID());
            }
        }

        for (Iterator iter = root.getChildren("hpvmguest").iterator(); iter.hasNext();) {
            Hpvm g = new Hpvm(host);
            g.parseXML((Element)iter.next());
            if (hpvms.put(g.getNativeId(), g) != null) {
                throw new SimException("Duplicate <hpvmguest> nativeid " + g.getNativeId());
            }
        }
        // An HPVM host must list a guest whose id is the default HPVM container native id.
        String nonvm = ContainerTypes.getDefaultNativeID(ContainerTypes.HPVM);
        if (host instanceof Hpvmhost && !hpvms.containsKey(nonvm)) {
            throw new SimException("An HPVM host needs the <hpvmguest> " + nonvm);
        }
    }

    /** Puts every CPU in pset 0, then moves each configured pset's CPUs out of it. */
    private void parsePsets(Element root) throws SimException {
        for (Iterator iter = root.getChildren("pset").iterator(); iter.hasNext();) {
            Pset p = new Pset();
            p.parseXML((Element)iter.next());
            if (psets.put(new Long(p.getID()), p) != null) {
                throw new SimException("Duplicate <pset> id " + p.getID());
            }
        }

        // Pset 0 is taken from the configuration if present, else created empty.
        Pset swi = (Pset)psets.get(new Long(0));
        if (swi == null) {
            swi = new Pset(0);
            psets.put(new Long(0), swi);
        }
        // CPUs are numbered 0 to cpus-1 and all start in pset 0.
        for (int i = 0; i < host.getCpuCount(); i++) {
            swi.add(new CPU(i));
        }

        // Psets take their CPUs in ascending id order. Example: with 4 CPUs, pset 1 of size 3 and
        // pset 2 of size 2, pset 1 takes three CPUs and pset 2 takes the last one, leaving pset 0
        // empty. Pset 2 then fails on its second CPU.
        for (Iterator iter = psets.values().iterator(); iter.hasNext();) {
            Pset p = (Pset)iter.next();
            if (p == swi) continue;
            for (long n = p.getInitialSize(); n > 0; n--) {
                if (swi.computeSize() == 0) {
                    throw new SimException("Not enough CPUs for <pset> id " + p.getID());
                }
                p.add(swi.remove());
            }
        }
    }

    Host getHost() {
        return host;
    }

    /** @return the host when it is an HPVM host, else null. */
    Hpvmhost getHpvmhost() {
        // Returns null rather than throwing, so callers can use it to test the host type.
        return (host instanceof Hpvmhost) ? (Hpvmhost)host : null;
    }

    /** @return the host when it is a vPar, else null. */
    Vpar getVpar() {
        return (host instanceof Vpar) ? (Vpar)host : null;
    }

    /** @return the npar, or null when none is configured. */
    Npar getNpar() {
        return npar;
    }

    Complex getComplex() throws SimException {
        // Unlike getNpar, a missing complex is an error here, not null.
        if (complex == null) {
            throw new SimException("No <complex> configured");
        }
        return complex;
    }

    // ---- psets

    synchronized Set getPsetIDs() {
        // Returns a copy, so callers can iterate over the ids while psets are created or
        // destroyed.
        return new TreeSet(psets.keySet());
    }

    synchronized Pset getPset(long id) throws SimException {
        Pset p = (Pset)psets.get(new Long(id));
        if (p == null) {
            throw new SimException("No pset " + id);
        }
        return p;
    }

    /** Creates an empty pset with the next free id. The argument is not used. */
    synchronized long createPset(long swi) throws SimException {
        // The new id is the largest existing id plus one, so ids {0, 2, 5} give 6 and a gap below
        // the largest id is never reused. Pset 0 is always present after loading, so lastKey has a
        // key to return.
        long id = ((Long)psets.lastKey()).longValue() + 1;
        psets.put(new Long(id), new Pset(id));
        return id;
    }

    /** Moves the pset's CPUs back to pset 0 and removes it. */
    synchronized void destroyPset(Pset p) throws SimException {
        long id = p.getID();
        // Pset 0 cannot be removed because it is where freed CPUs go.
        if (id == 0) {
            throw new SimException("Pset 0 cannot be destroyed");
        }
        Pset swi = getPset(0);
        // CPUs are moved back one at a time before the pset is destructed and dropped from the
        // map.
        while (p.computeSize() > 0) {
            swi.add(p.remove());
        }
        p.destruct();
        psets.remove(new Long(id));
    }

    // ---- FSS groups

    synchronized Set getFssIDs() {
        return new TreeSet(fssGroups.keySet());
    }

    synchronized FssGroup getFssGroup(long id) throws SimException {
        FssGroup g = (FssGroup)fssGroups.get(new Long(id));
        if (g == null) {
            throw new SimException("No FSS group " + id);
        }
        return g;
    }

    synchronized void createFssGroup(long id, long size) throws SimException {
        // The new group's share count is the size argument.
        if (fssGroups.containsKey(new Long(id))) {
            throw new SimException("FSS group " + id + " exists");
        }
        fssGroups.put(new Long(id), new FssGroup(id, size));
    }

    synchronized void destroyFssGroup(FssGroup g) throws SimException {
        // Group 0 is the system group, which FSS requires.
        if (g.getID() == 0) {
            throw new SimException("FSS group 0 cannot be destroyed");
        }
        // Removes by the group's id; if no group has that id, nothing changes.
        fssGroups.remove(new Long(g.getID()));
    }

    long getTotalShares() {
        return totalShares;
    }

    // ---- MRGs

    synchronized Set getMrgIDs() {
        return new TreeSet(mrgs.keySet());
    }

    synchronized Mrg getMrg(long id) throws SimException {
        Mrg m = (Mrg)mrgs.get(new Long(id));
        if (m == null) {
            throw new SimException("No MRG " + id);
        }
        return m;
    }

    synchronized void createMrg(long id, long size) throws SimException {
        if (mrgs.containsKey(new Long(id))) {
            throw new SimException("MRG " + id + " exists");
        }
        // Sizes below Mrg.MINIMUM_SIZE are refused before anything is stored.
        if (size < Mrg.MINIMUM_SIZE) {
            throw new SimException("MRG size " + size + " below " + Mrg.MINIMUM_SIZE);
        }
        mrgs.put(new Long(id), new Mrg(id, size));
    }

    synchronized void destroyMrg(Mrg m) throws SimException {
        long id = m.getID();
        // Unlike psets and FSS groups, any MRG id may be destroyed; destruct runs before the map
        // entry is removed.
        m.destruct();
        mrgs.remove(new Long(id));
    }

    /** @return memory in bytes. */
    long getTotalPhysicalMemory() {
        // Zero when the configuration has no memory element, which is only allowed without MRGs.
        return totalMemory;
    }

    // ---- HPVM guests

    synchronized Set getHpvmIDs() {
        return new TreeSet(hpvms.keySet());
    }

    synchronized Hpvm getHpvm(String nativeId) throws SimException {
        // Guests are keyed by their native id string, not by a number.
        Hpvm g = (Hpvm)hpvms.get(nativeId);
        if (g == null) {
            throw new SimException("No HPVM guest " + nativeId);
        }
        return g;
    }
}
