/*
 * An immutable value that carries one sample: four IDs, a DateRange and six BasicResource
 * measures. The constructor is the only place the fields are set, and the getters only read them
 * back. toArray turns a raw List of samples into a typed array, and toString renders every field
 * on one line, labelling the four IDs as workload, SRD, container and policy.
 */
package com.hp.gwlm.storage.utils;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.DateRange;

import java.io.Serializable;
import java.util.List;

/**
 * Purpose: one aggregated sample of a workload's policy in a container over a time range.
 * The agent writes it to its history file and sends it to the management server's
 * HistoryManager, so its serialized form must stay stable.
 */
public class SampleTransport implements Serializable
{
    /**
     * The value is fixed so that samples written by one build can still be deserialized by
     * another. If it changes, reading a previously serialized sample fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6106346917452712207L;

    private long          wkldID;
    private long          rdID;
    private long          cdID;
    private long          pdID;
    private DateRange     range;
    private BasicResource entitlement;
    private BasicResource utilization;
    private BasicResource size;
    private BasicResource target;
    private BasicResource reading;
    private BasicResource request;

    /**
     * Each argument is stored as given, with no null checks. A null resource later prints as
     * "null" in toString.
     */
    public SampleTransport(long wkldID, long rdID, long cdID, long pdID, DateRange range,
                           BasicResource entitlement, BasicResource utilization,
                           BasicResource size, BasicResource target,
                           BasicResource reading, BasicResource request)
    {
        this.wkldID      = wkldID;
        this.rdID        = rdID;
        this.cdID        = cdID;
        this.pdID        = pdID;
        this.range       = range;
        this.entitlement = entitlement;
        this.utilization = utilization;
        this.size        = size;
        this.target      = target;
        this.reading     = reading;
        this.request     = request;
    }

    public long getWkldID() { return wkldID; }
    public long getRDID() { return rdID; }
    public long getCDID() { return cdID; }
    public long getPDID() { return pdID; }
    public DateRange getRange() { return range; }
    public BasicResource getEntitlement() { return entitlement; }
    public BasicResource getUtilization() { return utilization; }
    public BasicResource getSize() { return size; }
    public BasicResource getTarget() { return target; }
    public BasicResource getReading() { return reading; }
    public BasicResource getRequest() { return request; }

    /**
     * The typed array handed to List.toArray gives the result the runtime type SampleTransport[],
     * so the cast cannot fail. Any element that is not a SampleTransport makes toArray throw
     * ArrayStoreException. An empty list gives a zero-length array.
     */
    public static SampleTransport[] toArray(List list)
    {
        return (SampleTransport[]) list.toArray(new SampleTransport[list.size()]);
    }

    public String toString()
    {
        return "workload " + wkldID + ", SRD " + rdID + ", container " + cdID
            + ", policy " + pdID + ", " + range
            + ": entitlement " + entitlement + ", utilization " + utilization
            + ", size " + size + ", target " + target
            + ", reading " + reading + ", request " + request;
    }
}
