package com.hp.gwlm.ui.configure;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Purpose: One row of the SRD editor: a workload and the compartment it runs in. A primary row
 * stands for a host (its whole-OS container, or the default compartment of the host's
 * compartment type) and knows all compartments discovered on the host for that type (the
 * potential containers); the host's other compartments are secondary rows, which follow their
 * primary row.
 */
public class UiWorkload {

    /**
     * Shared by all rows. It is raised under the class lock so that concurrent constructors never
     * hand out the same row ID.
     */
    private static int rowCounter = 0;

    private final String rowID;
    private Workload workload;
    private ContainerDescriptor cd;
    private String compartmentType;
    private ArrayList potentialCds = new ArrayList();
    private ArrayList potentialWorkloads = new ArrayList();
    private boolean isDefault = false;
    private boolean isSecondary = false;
    private boolean newWorkload;
    private boolean removable = true;
    private boolean markedForTypeChange = false;
    private boolean markedForRemoval = false;
    private boolean markedForDelete = false;
    private boolean assigned = false;
    private String name;
    private String newPolicy;
    private BasicResource compartmentSize;

    /**
     * A row for workload w in container cd. The workload counts as new while the repository has
     * not given it an ID.
     */
    public UiWorkload(Workload w, ContainerDescriptor cd) {
        synchronized (UiWorkload.class) {
            // IDs start at row1 and are never reused while this class stays loaded.
            rowID = "row" + (++rowCounter);
        }
        this.workload = w;
        this.cd = cd;
        this.compartmentType = cd.getType();
        // A negative ID means the repository has not stored the workload yet.
        this.newWorkload = w.getID() < 0;
        // The row's own container is always its first potential container.
        potentialCds.add(cd);
    }

    public String getWorkloadTableRowID() { return rowID; }

    /**
     * Primary and secondary exclude each other: each setter clears the other flag.
     */
    public void setDefault() {
        isDefault = true;
        isSecondary = false;
    }

    public boolean isDefault() { return isDefault; }

    public void setSecondary() {
        isSecondary = true;
        isDefault = false;
    }

    public boolean isSecondary() { return isSecondary; }

    /** An existing workload of the host that the user may assign to a row. */
    public void addPotentialWorkload(Workload w) {
        potentialWorkloads.add(w);
    }

    /**
     * Makes cd's type the row's compartment type and cd one of the host's potential containers.
     * On a type change, containers not stored yet are forgotten, stored ones stay listed so that
     * the save can replace them (the row is then marked for type change), and a default or
     * whole-OS container of the new type becomes the row's container.
     */
    public void enableType(ContainerDescriptor newCd) {
        if (!newCd.getType().equals(compartmentType)) {
            compartmentType = newCd.getType();
            for (Iterator it = potentialCds.iterator(); it.hasNext();) {
                // A negative ID marks a container that is not stored yet. Only those are dropped;
                // stored ones stay so that the save can replace them.
                if (((ContainerDescriptor) it.next()).getID() < 0)
                    it.remove();
            }
            // True only when stored containers of the old type remain.
            markedForTypeChange = !potentialCds.isEmpty();
        }
        // Nothing with the same unique id is added twice. findCd checks the row's own container
        // too.
        if (findCd(newCd) == null)
            potentialCds.add(newCd);
        // The row's container changes only while it is still of the old type, and only to a
        // default or whole-OS container. Other new-type containers stay potential.
        if (!cd.getType().equals(compartmentType)
            && (newCd.isDefault() || ContainerTypes.isWholeOS(compartmentType)))
            cd = newCd;
    }

    public Workload getWorkload() { return workload; }

    /** Replaces the row's workload, e.g. by the stored workload assigned to it. */
    public void setWorkload(Workload w) {
        workload = w;
        // Clears a pending rename or assignment, so the new workload's own name applies.
        name = null;
        assigned = false;
    }

    public ContainerDescriptor getCd() { return cd; }

    /**
     * @return the row's own or potential container with the unique id of c, else null
     */
    public ContainerDescriptor findCd(ContainerDescriptor c) {
        String id = c.getUniqueIdString();
        if (cd.uniqueIdStringMatch(id))
            return cd;
        for (Iterator it = potentialCds.iterator(); it.hasNext();) {
            ContainerDescriptor pcd = (ContainerDescriptor) it.next();
            if (pcd.uniqueIdStringMatch(id))
                return pcd;
        }
        return null;
    }

    public String getCompartmentType() { return compartmentType; }

    public Collection getPotentialCds() { return potentialCds; }

    public boolean isNewWorkload() { return newWorkload; }

    public void setNewWorkload(boolean b) { newWorkload = b; }

    /**
     * Names the row's workload. A workload not stored yet takes the name; a row without a
     * workload of its own (an added compartment) is assigned the stored workload of that name,
     * read at save; a stored workload is renamed at save.
     */
    public void setName(String name) {
        // An unstored workload on a row not marked new is one to be assigned by name, so its name
        // is kept aside rather than set.
        if (workload.getID() < 0 && newWorkload) {
            workload.setName(name);
        } else {
            this.name = name;
            assigned = workload.getID() < 0;
        }
    }

    /** @return the name the row's workload is to have */
    public String getName() {
        return name != null ? name : workload.getName();
    }

    /** @return the workload's current name */
    public String getWorkloadName() { return workload.getName(); }

    public boolean isRenamed() {
        // An assigned name is never a rename, and neither is a name equal to the current one.
        return !assigned && name != null && !name.equals(workload.getName());
    }

    public boolean isAssigned() { return assigned; }

    /** The name of the policy chosen for the row; "-1" means none was chosen. */
    public void setNewPolicy(String policyName) { newPolicy = policyName; }

    public String getNewPolicy() { return newPolicy; }

    public boolean isMarkedforTypeChange() { return markedForTypeChange; }

    /** @return true if the row's container is not stored yet */
    public boolean isNewCompartment() { return cd.getID() < 0; }

    public void markForRemoval() { markedForRemoval = true; }

    public void markForDeletion() { markedForDelete = true; }

    /** @return true if the row is removed and its workload is to be deleted too */
    public boolean isMarkedForDelete() { return markedForRemoval && markedForDelete; }

    public boolean isRemovable() { return removable; }

    public void setRemovable(boolean b) { removable = b; }

    public String getHostname() { return cd.getHostName(); }

    /**
     * For a primary row, one secondary row per potential container of the compartment type that
     * is neither the default nor the row's own, in the order of the potential containers. Its
     * workload is the host's existing workload linked to the container, else a new one.
     */
    public ArrayList generateSecondaryUiWorkloads() {
        ArrayList rows = new ArrayList();
        // Only a primary (default) row generates secondary rows. Any other row gets an empty list.
        if (!isDefault)
            return rows;
        for (Iterator it = potentialCds.iterator(); it.hasNext();) {
            ContainerDescriptor pcd = (ContainerDescriptor) it.next();
            // Skips the row's own container, default compartments, and stored potentials left over
            // from an earlier type.
            if (pcd == cd || pcd.isDefault() || !pcd.getType().equals(compartmentType))
                continue;
            Workload w = findPotentialWorkload(pcd.getWkldID());
            // No stored workload is linked, so the row gets a new unstored workload named after
            // the container.
            if (w == null)
                w = new Workload(UiUtils.getWkldName(pcd));
            UiWorkload row = new UiWorkload(w, pcd);
            row.setSecondary();
            rows.add(row);
        }
        return rows;
    }

    private Workload findPotentialWorkload(long id) {
        // A negative workload ID means no stored workload is linked.
        if (id < 0)
            return null;
        for (Iterator it = potentialWorkloads.iterator(); it.hasNext();) {
            Workload w = (Workload) it.next();
            if (w.getID() == id)
                return w;
        }
        return null;
    }

    public boolean isHpvm() { return "hpvm".equals(cd.getType()); }

    /** Takes the size the editor computed for the row's container (cd.getSize()). */
    public void setCompartmentSize(ContainerDescriptor computed) {
        compartmentSize = computed.getSize();
    }

    /** @return the computed size, or the container's discovered size until one is computed */
    public BasicResource getCompartmentSize() {
        return compartmentSize != null ? compartmentSize : cd.getSize();
    }

    public boolean supportsTiCAP() { return cd.isTicapSupported(); }
}
