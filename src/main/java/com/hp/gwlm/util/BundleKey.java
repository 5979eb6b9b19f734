package com.hp.gwlm.util;

import java.io.Serializable;

/**
 * Purpose: base of the typed message keys (MessageKey, GuiMessageKey). A key
 * carries its name, which is also the key of its text in the message bundle,
 * and its number in the message catalog. Keys travel inside exceptions over
 * RMI, so two keys are equal when their class and name are.
 */
public class BundleKey implements Serializable {

    private static final long serialVersionUID = -6032451861209785562L;

    private final String name;

    private final int ordinal;

    protected BundleKey(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /** Returns the key name; callers compare keys by it. */
    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        // Comparing classes keeps keys of different kinds apart when they share a name. The
        // ordinal takes no part in equality.
        return o != null && o.getClass() == getClass() && name.equals(((BundleKey) o).name);
    }

    public int hashCode() {
        // The hash uses the name alone, in line with equals().
        return name.hashCode();
    }
}
