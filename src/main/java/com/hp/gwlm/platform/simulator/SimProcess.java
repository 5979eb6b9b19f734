/*
 * Holds one process of a simulated process sample, read from a process element by parseXML or
 * built from all seven values. Only pid, ppid and name are required. nativeId is the one field
 * that changes after construction, through setNativeId.
 */
package com.hp.gwlm.platform.simulator;

import org.jdom.Element;

/**
 * One process of a simulated process sample:
 * &lt;process pid=".." ppid=".." name=".." [uid="0"] [key=pid] [nativeid="0"] [genid="1"]/&gt;.
 * nativeId is the id of the container the process runs in; genId tells a reused pid apart.
 */
class SimProcess {
    private long pid;
    private long ppid;
    private long uid;
    private String name;
    private String key;
    private String nativeId;
    private long genId;

    SimProcess() {
    }

    SimProcess(long pid, long ppid, long uid, String name, String key, String nativeId, long genId) {
        this.pid = pid;
        this.ppid = ppid;
        this.uid = uid;
        this.name = name;
        this.key = key;
        this.nativeId = nativeId;
        this.genId = genId;
    }

    void parseXML(Element n) throws SimException {
        try {
            // The trimmed pid text is kept so that it can also serve as the default key.
            String pidS = n.getAttributeValue("pid").trim();

            pid = Long.parseLong(pidS);
            ppid = Long.parseLong(n.getAttributeValue("ppid").trim());
            // Absent attributes take fixed defaults: uid "0", genid "1", nativeid "0", and key the
            // pid text, so pid=" 42 " with no key gives key "42".
            uid = Long.parseLong(n.getAttributeValue("uid", "0").trim());
            genId = Long.parseLong(n.getAttributeValue("genid", "1").trim());
            name = n.getAttributeValue("name").trim();
            key = n.getAttributeValue("key", pidS).trim();
            nativeId = n.getAttributeValue("nativeid", "0").trim();
        } catch (NumberFormatException e) {
            throw new SimException("Invalid integer value in <process> element");
        } catch (NullPointerException e) {
            throw new SimException("Malformed <process> element");
        }
    }

    long getPid() {
        return pid;
    }

    long getParentPid() {
        return ppid;
    }

    long getUid() {
        return uid;
    }

    long getGenId() {
        return genId;
    }

    String getName() {
        return name;
    }

    String getKey() {
        return key;
    }

    String getNativeId() {
        return nativeId;
    }

    void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String toString() {
        return "Process [pid: " + pid + ", name: " + name + ", container: " + nativeId + "]";
    }
}
