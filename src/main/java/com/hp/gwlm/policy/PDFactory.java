package com.hp.gwlm.policy;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.repository.ConfigMediator;
import com.hp.gwlm.util.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

/**
 * Purpose: Makes policy descriptors and gets the default policies.
 */
public class PDFactory {

    /**
     * These are the only accepted policy types, matched case-sensitively.
     */
    private static final String[] TYPES = { "Fixed", "OwnBorrow", "Utilization", "Custom" };

    /**
     * Makes a new policy (ID -1, not stored).
     *
     * @throws GwlmException if the type is unknown or the values do not fit together
     */
    public static PolicyDescriptor create(String name, String type, String dataInput,
                                          Integer priority, BasicResource min,
                                          BasicResource owned, BasicResource max,
                                          BasicResource weight, BasicResource target,
                                          BasicResource convRate) throws GwlmException {
        // The type is checked first, so an unknown type is reported even when the values are also
        // wrong. A null priority throws NullPointerException at intValue.
        if (!Arrays.asList(TYPES).contains(type))
            throw new GwlmException(MessageKey.INVALID_POLICY_TYPE, new Object[] { type, name });
        // A new BasicResource is the zero for the sign checks: a value fails when this one has
        // some resource greater than it.
        BasicResource zero = new BasicResource();
        Object[] args = new Object[] { name };
        if (priority.intValue() <= 0)
            throw new GwlmException(MessageKey.VALIDATE_PD_POSITIVE_PRIORITY, args);
        if (zero.hasResourceGreaterThan(min))
            throw new GwlmException(MessageKey.VALIDATE_PD_MIN_NONNEG, args);
        if (zero.hasResourceGreaterThan(max))
            throw new GwlmException(MessageKey.VALIDATE_PD_MAX_NONNEG, args);
        if (zero.hasResourceGreaterThan(owned))
            throw new GwlmException(MessageKey.VALIDATE_PD_OWNED_NONNEG, args);
        if (zero.hasResourceGreaterThan(weight))
            throw new GwlmException(MessageKey.VALIDATE_PD_WEIGHT_NONNEG, args);
        // min must not exceed max for every type. The owned bounds min ≤ owned ≤ max apply only to
        // OwnBorrow.
        if (min.hasResourceGreaterThan(max))
            throw new GwlmException(MessageKey.VALIDATE_PD_MIN_LE_MAX, args);
        if ("OwnBorrow".equals(type) && min.hasResourceGreaterThan(owned))
            throw new GwlmException(MessageKey.VALIDATE_PD_OB_MIN_LE_OWN, args);
        if ("OwnBorrow".equals(type) && owned.hasResourceGreaterThan(max))
            throw new GwlmException(MessageKey.VALIDATE_PD_OB_OWN_LE_MAX, args);
        // ID -1 marks the policy as not yet stored. The timestamp is the time of creation.
        return new PolicyDescriptor(-1, name, type, "", dataInput, priority, min, max, owned,
                                    weight, target, convRate, System.currentTimeMillis());
    }

    /**
     * The policies of the repository in the order of their IDs, so that the default ones stored
     * with the repository (the lowest IDs) come first. Empty if the repository cannot be read.
     */
    public static PolicyDescriptor[] getDefaults() {
        try {
            PolicyDescriptor[] pds = ConfigMediator.listPDs();
            Arrays.sort(pds, new Comparator() {
                public int compare(Object a, Object b) {
                    // The IDs are compared through the sign of a long difference. Casting the
                    // difference to int could wrap, e.g. a difference of 2^32 would become 0.
                    long d = ((PolicyDescriptor) a).getID() - ((PolicyDescriptor) b).getID();
                    return (d < 0) ? -1 : (d > 0) ? 1 : 0;
                }
            });
            return pds;
        } catch (Exception e) {
            Log.log(Level.WARNING, e);
            return new PolicyDescriptor[0];
        }
    }
}
