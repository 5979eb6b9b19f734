package com.hp.gwlm.node;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Purpose: writes the map of the deployed workloads to this host's
 * containers, for tools outside the agent. The file is
 * <var>/respar.map, a properties file: "srd" and "cms" name the deployed
 * domain and its CMS, and each workload with a container on this host
 * maps to "type:nativeId:host". No domain deployed means no file.
 */
class ResParMap {

    static final String FILE_NAME = "respar.map";

    ResParMap() {
    }

    static String getFileName() {
        return Utils.getGwlmVar() + File.separator + FILE_NAME;
    }

    /**
     * Writes the map; null arguments delete it.
     */
    void write(ResourceDomainDescriptor rdd, Workload[] wkls, String cmsHost) {
        File file = new File(getFileName());
        // The result of delete is ignored, so a missing file is not an error.
        if (rdd == null || wkls == null) {
            file.delete();
            return;
        }
        Properties props = new Properties();
        props.setProperty("srd", rdd.getName());
        if (cmsHost != null) {
            props.setProperty("cms", cmsHost);
        }
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        FileOutputStream out = null;
        try {
            // UnknownHostException is an IOException, so a failure here writes nothing and leaves
            // any earlier file as it was.
            InetAddress local = InetAddress.getLocalHost();
            for (int i = 0; i < cds.length; i++) {
                // Only containers on this host are mapped; a container host name that does not
                // resolve counts as not local.
                if (!isLocal(cds[i].getHostName(), local)) {
                    continue;
                }
                for (int j = 0; j < wkls.length; j++) {
                    // Keys are workload names, so a workload linked to several local containers
                    // keeps only the last one.
                    if (cds[i].isLinked(wkls[j])) {
                        props.setProperty(wkls[j].getName(), cds[i].getType() + ":"
                            + cds[i].getNativeId() + ":" + cds[i].getHostName());
                    }
                }
            }
            // The file is opened, and so truncated, only after the whole map has been built.
            out = new FileOutputStream(file);
            props.store(out, " Workloads deployed on this host: type:nativeId:host");
        } catch (IOException e) {
            Log.warning("Unable to write " + file + ": " + e);
            Log.log(Level.FINE, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.log(Level.FINE, e);
            }
        }
    }

    private static boolean isLocal(String host, InetAddress local) {
        try {
            return InetAddress.getByName(host).equals(local);
        } catch (IOException e) {
            return false;
        }
    }
}
