package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.Collection;

/**
 * Purpose: A policy: how a workload's resources are to be sized. The type ("Fixed", "OwnBorrow",
 * "Utilization", "Custom") names the controller that applies it. A policy travels over RMI and
 * into deployed.config; replicate() gives the copy that also carries a sample's time, reading and
 * request.
 */
public class PolicyDescriptor implements Serializable, Cloneable, ResourceRequest {

    private static final long serialVersionUID = 4629147031823005518L;

    public static final int DEFAULT_PRIORITY = 1000;
    /**
     * A zero vector, the same value the constructor puts in place of a null resource.
     */
    public static final BasicResource DEFAULT_MIN = new BasicResource();
    /** No upper bound. */
    public static final BasicResource DEFAULT_MAX = new BasicResource(Double.MAX_VALUE);
    public static final BasicResource DEFAULT_WEIGHT = new BasicResource(1.0);

    private long id;
    private String name;
    private String type;
    private String description;
    private String dataInput;
    private Integer priority;
    private BasicResource min;
    private BasicResource max;
    private BasicResource owned;
    private BasicResource weight;
    private BasicResource target;
    private BasicResource convRate;
    private long timeStamp;
    // run-time values, set by replicate
    private BasicResource reading = new BasicResource();
    private BasicResource request = new BasicResource();

    /**
     * A null resource takes a zero vector.
     */
    public PolicyDescriptor(long id, String name, String type, String description, String dataInput,
                            Integer priority, BasicResource min, BasicResource max,
                            BasicResource owned, BasicResource weight, BasicResource target,
                            BasicResource convRate, long timeStamp) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.dataInput = dataInput;
        this.priority = priority;
        // After construction no resource field is null, so the getters need no null checks. A
        // resource that is passed in is stored as given, not copied.
        this.min = zeroIfNull(min);
        this.max = zeroIfNull(max);
        this.owned = zeroIfNull(owned);
        this.weight = zeroIfNull(weight);
        this.target = zeroIfNull(target);
        this.convRate = zeroIfNull(convRate);
        this.timeStamp = timeStamp;
    }

    private static BasicResource zeroIfNull(BasicResource r) {
        return (r == null) ? new BasicResource() : r;
    }

    /**
     * Every element of c must be a PolicyDescriptor, or toArray throws ArrayStoreException.
     */
    public static PolicyDescriptor[] toArray(Collection c) {
        return (PolicyDescriptor[]) c.toArray(new PolicyDescriptor[c.size()]);
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /** The metric name of a Custom policy. */
    public String getDataInput() {
        return dataInput;
    }

    public Integer getPriority() {
        return priority;
    }

    public BasicResource getMin() {
        return min;
    }

    public BasicResource getMax() {
        return max;
    }

    public BasicResource getOwned() {
        return owned;
    }

    public BasicResource getWeight() {
        return weight;
    }

    public BasicResource getTarget() {
        return target;
    }

    public BasicResource getConvRate() {
        return convRate;
    }

    /**
     * getConvRate, getInternalConvRate and getProportionality all return the one convRate field.
     */
    public BasicResource getInternalConvRate() {
        return convRate;
    }

    public BasicResource getProportionality() {
        return convRate;
    }

    /**
     * @return the target of a Fixed policy, otherwise zero
     */
    public BasicResource getFixed() {
        // The type must match exactly, including case; a null type gives zero. For a Fixed policy
        // the target object itself is returned.
        return "Fixed".equals(type) ? target : new BasicResource();
    }

    public BasicResource getReading() {
        return reading;
    }

    public BasicResource getRequest() {
        return request;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return a copy carrying the given time and run-time values
     */
    public PolicyDescriptor replicate(long timeStamp, BasicResource reading, BasicResource request) {
        // This is a shallow copy. min, max, target and the other resources stay shared with this
        // policy, and only the time, reading and request are replaced.
        PolicyDescriptor pd = (PolicyDescriptor) clone();
        pd.timeStamp = timeStamp;
        pd.reading = reading;
        pd.request = request;
        return pd;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
