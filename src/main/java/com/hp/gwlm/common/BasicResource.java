package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/**
 * Purpose: An amount of each resource type, kept as a map from the type name ("CPU", "MEM") to a
 * Double. All operations except put work component-wise and return a new object, leaving this one
 * unchanged, so they can be chained.
 */
public class BasicResource extends HashMap implements Serializable {

    private static final long serialVersionUID = -3457717553406185146L;

    /**
     * Only these types take part in the operations. Other keys stored in the map are ignored.
     */
    private static final String[] TYPES = { "CPU", "MEM" };

    // Below this, floating point noise is not taken for a difference.
    private static final double EPSILON = 1e-9;

    private static final int SUM = 0, SUBTRACT = 1, MULTIPLY = 2, DIVIDE = 3, MAX = 4, MIN = 5;

    /** Every type 0. */
    public BasicResource() {
        this(0.0);
    }

    /** Every type v. */
    public BasicResource(double v) {
        for (int i = 0; i < TYPES.length; i++)
            put(TYPES[i], v);
    }

    /** The two types in listTypes() order. */
    public BasicResource(double first, double second) {
        put(TYPES[0], first);
        put(TYPES[1], second);
    }

    public BasicResource(BasicResource other) {
        for (int i = 0; i < TYPES.length; i++)
            put(TYPES[i], other.get(TYPES[i]));
    }

    /**
     * @return the resource type names
     */
    public static String[] listTypes() {
        // A copy, so callers cannot change the order of TYPES that the two-value constructor
        // relies on.
        return TYPES.clone();
    }

    public static BasicResource[] toArray(Collection c) {
        return (BasicResource[]) c.toArray(new BasicResource[c.size()]);
    }

    public static BasicResource abs(BasicResource r) {
        BasicResource ret = new BasicResource();
        for (int i = 0; i < TYPES.length; i++)
            ret.put(TYPES[i], Math.abs(r.get(TYPES[i])));
        return ret;
    }

    /**
     * @return the amount of the type, 0 if it is not set
     */
    public double get(String type) {
        Object v = super.get(type);
        // Missing types read as 0, so two objects can be combined even when one lacks a type.
        return (v == null) ? 0.0 : ((Number) v).doubleValue();
    }

    public void put(String type, double v) {
        super.put(type, Double.valueOf(v));
    }

    public BasicResource sum(BasicResource o) {
        return combine(o, SUM);
    }

    public BasicResource subtract(BasicResource o) {
        return combine(o, SUBTRACT);
    }

    public BasicResource multiply(BasicResource o) {
        return combine(o, MULTIPLY);
    }

    /** Component-wise quotient; a zero divisor gives 0. */
    public BasicResource divideBy(BasicResource o) {
        return combine(o, DIVIDE);
    }

    /** The same as divideBy: each component relative to the other's. */
    public BasicResource normalizeBy(BasicResource o) {
        return combine(o, DIVIDE);
    }

    public BasicResource max(BasicResource o) {
        return combine(o, MAX);
    }

    public BasicResource min(BasicResource o) {
        return combine(o, MIN);
    }

    /** Rounds each component up to a whole number (a value a hair above one is not rounded up). */
    public BasicResource ceil() {
        BasicResource ret = new BasicResource();
        for (int i = 0; i < TYPES.length; i++)
            ret.put(TYPES[i], Math.ceil(get(TYPES[i]) - EPSILON));
        return ret;
    }

    /**
     * @return true if any component of this is greater than the one of o
     */
    public boolean hasResourceGreaterThan(BasicResource o) {
        for (int i = 0; i < TYPES.length; i++)
            if (get(TYPES[i]) > o.get(TYPES[i]))
                return true;
        return false;
    }

    /**
     * @return true if any component of this exceeds the one of o by at least one granule; smaller
     *         differences do not count
     */
    public boolean hasResourceGreaterThan(BasicResource o, BasicResource granularity) {
        for (int i = 0; i < TYPES.length; i++) {
            double diff = get(TYPES[i]) - o.get(TYPES[i]);
            // For example, with a granule of 0.5, a difference of 0.4999999999 counts and 0.3 does
            // not. A granule of 0 lets any positive difference count.
            if (diff > 0 && diff + EPSILON >= granularity.get(TYPES[i]))
                return true;
        }
        return false;
    }

    private BasicResource combine(BasicResource o, int op) {
        BasicResource ret = new BasicResource();
        for (int i = 0; i < TYPES.length; i++) {
            double a = get(TYPES[i]);
            double b = o.get(TYPES[i]);
            double v;
            switch (op) {
            case SUM:      v = a + b; break;
            case SUBTRACT: v = a - b; break;
            case MULTIPLY: v = a * b; break;
            // A zero divisor gives 0 instead of an infinity or NaN, so later sums stay finite.
            case DIVIDE:   v = (b == 0) ? 0.0 : a / b; break;
            case MAX:      v = Math.max(a, b); break;
            // MIN falls through to the default branch.
            default:       v = Math.min(a, b); break;
            }
            ret.put(TYPES[i], v);
        }
        return ret;
    }
}
