package com.hp.gwlm.node;

/**
 * Purpose: a process-wide table of a few values the agent shares with the
 * platform code. Slot 0 is the install id, slot 1 the CMS host name, slot 2
 * the CMS port.
 */
public class AgentGlobals {

    private static final Object[] slots = new Object[3];

    private AgentGlobals() {
    }

    public static synchronized void set(int slot, Object value) {
        // Slot must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        slots[slot] = value;
    }

    public static synchronized Object get(int slot) {
        return slots[slot];
    }

    /**
     * Clears every slot.
     */
    public static synchronized void reset() {
        // After this every get returns null until the slot is set again.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }
}
