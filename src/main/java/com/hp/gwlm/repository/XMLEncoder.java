package com.hp.gwlm.repository;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Purpose: Writes an XMLConfigData (policies, workloads and SRDs) to a file as
 * XML. Workloads name their policies, and containers name their workload, so
 * the temporary workload ids of a discovery (-2 - index) need not be resolved
 * by a reader. Layout:
 * <pre>
 * &lt;gwlmConfig&gt;
 *   &lt;policy id name type priority description dataInput&gt; min owned max weight target convRate
 *   &lt;workload id name hostname description uuid wholeOS other vmGuest&gt;
 *     user*, application* (altName*), policyRef*
 *   &lt;srd id name mode ticapMode interval deployed description&gt; container*, ancestor*
 *     (id name host type nativeId parentId managed workload; min max size)
 * </pre>
 * A resource is an element with one attribute per resource type, e.g. &lt;min CPU="1.0" .../&gt;.
 */
public class XMLEncoder {

    private final String fileName;

    public XMLEncoder(String fileName) {
        this.fileName = fileName;
    }

    /** Writes the data; the policies and the other arrays may be null. */
    public void writeObject(XMLConfigData data) throws IOException {
        // Policies, then workloads, then SRDs; each element stands alone, since references are
        // written as names and not as ids.
        Element root = new Element("gwlmConfig");
        PolicyDescriptor[] pds = data.getPDs();
        for (int i = 0; pds != null && i < pds.length; i++)
            root.addContent(policy(pds[i]));
        Workload[] wls = data.getWLs();
        for (int i = 0; wls != null && i < wls.length; i++)
            root.addContent(workload(wls[i]));
        ResourceDomainDescriptor[] rdds = data.getRDDs();
        // SRDs get the same workload array so that a container's workload id can be written as a
        // name; with no workloads, no container gets a workload attribute.
        for (int i = 0; rdds != null && i < rdds.length; i++)
            root.addContent(srd(rdds[i], wls));

        // The file is opened only after the whole tree is built, so an exception from a getter
        // leaves an existing file as it was.
        OutputStream out = new FileOutputStream(fileName);
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        } finally {
            // The stream is closed even when output fails; the file may then hold partial XML.
            out.close();
        }
    }

    private static Element policy(PolicyDescriptor pd) {
        Element e = new Element("policy");
        attr(e, "id", new Long(pd.getID()));
        attr(e, "name", pd.getName());
        attr(e, "type", pd.getType());
        attr(e, "priority", pd.getPriority());
        attr(e, "description", pd.getDescription());
        attr(e, "dataInput", pd.getDataInput());
        e.addContent(resource("min", pd.getMin()));
        e.addContent(resource("owned", pd.getOwned()));
        e.addContent(resource("max", pd.getMax()));
        e.addContent(resource("weight", pd.getWeight()));
        e.addContent(resource("target", pd.getTarget()));
        e.addContent(resource("convRate", pd.getConvRate()));
        return e;
    }

    private static Element workload(Workload w) {
        Element e = new Element("workload");
        attr(e, "id", new Long(w.getID()));
        attr(e, "name", w.getName());
        attr(e, "hostname", w.getHostname());
        attr(e, "description", w.getDescription());
        attr(e, "uuid", w.getUUID());
        attr(e, "wholeOS", Boolean.valueOf(w.isWholeOS()));
        attr(e, "other", Boolean.valueOf(w.isOther()));
        attr(e, "vmGuest", Boolean.valueOf(w.isVMGuest()));
        String[] users = w.getUsers();
        // Only the top-level arrays of writeObject are checked for null; the users, applications,
        // alternate names and policies of a workload must be non-null arrays.
        for (int i = 0; i < users.length; i++)
            e.addContent(new Element("user").setAttribute("name", users[i]));
        Application[] apps = w.getApplications();
        for (int i = 0; i < apps.length; i++) {
            Element a = new Element("application").setAttribute("path", apps[i].getPath());
            String[] alt = apps[i].getAltNames();
            for (int j = 0; j < alt.length; j++)
                a.addContent(new Element("altName").setText(alt[j]));
            e.addContent(a);
        }
        PolicyDescriptor[] pds = w.getPolicyDescriptors();
        for (int i = 0; i < pds.length; i++)
            e.addContent(new Element("policyRef").setAttribute("name", pds[i].getName()));
        return e;
    }

    private static Element srd(ResourceDomainDescriptor rdd, Workload[] wls) {
        Element e = new Element("srd");
        attr(e, "id", new Long(rdd.getID()));
        attr(e, "name", rdd.getName());
        attr(e, "mode", rdd.getMode());
        attr(e, "ticapMode", rdd.getTicapMode());
        attr(e, "interval", new Long(rdd.getInterval()));
        attr(e, "deployed", Boolean.valueOf(rdd.isDeployed()));
        attr(e, "description", rdd.getDescription());
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        for (int i = 0; i < cds.length; i++)
            e.addContent(container("container", cds[i], wls));
        ContainerDescriptor[] ads = rdd.getAncestorDescriptors();
        for (int i = 0; i < ads.length; i++)
            e.addContent(container("ancestor", ads[i], wls));
        return e;
    }

    private static Element container(String tag, ContainerDescriptor cd, Workload[] wls) {
        Element e = new Element(tag);
        attr(e, "id", new Long(cd.getID()));
        attr(e, "name", cd.getName());
        attr(e, "host", cd.getHostName());
        attr(e, "type", cd.getType());
        attr(e, "nativeId", cd.getNativeId());
        attr(e, "parentId", cd.getParentId());
        attr(e, "managed", Boolean.valueOf(cd.isManaged()));
        // An id of -1 or one not found among the workloads gives null, so the attribute is left
        // out.
        attr(e, "workload", wkldName(cd.getWkldID(), wls));
        e.addContent(resource("min", cd.getMinimum()));
        e.addContent(resource("max", cd.getMaximum()));
        e.addContent(resource("size", cd.getSize()));
        return e;
    }

    private static Element resource(String tag, BasicResource r) {
        Element e = new Element(tag);
        String[] types = BasicResource.listTypes();
        for (int i = 0; i < types.length; i++)
            e.setAttribute(types[i], String.valueOf(r.get(types[i])));
        return e;
    }

    /** Sets the attribute unless the value is null. */
    private static void attr(Element e, String name, Object value) {
        // A missing attribute means a null value. Ids and flags are boxed before this call, so
        // they are never null and are always written.
        if (value != null)
            e.setAttribute(name, value.toString());
    }

    /** @return the name of the workload of that id among wls, null if none (-1: no workload) */
    private static String wkldName(long id, Workload[] wls) {
        // An id of -1 ends the loop before any comparison. With duplicate ids, the first workload
        // wins.
        for (int i = 0; id != -1 && wls != null && i < wls.length; i++)
            if (wls[i].getID() == id)
                return wls[i].getName();
        return null;
    }
}
