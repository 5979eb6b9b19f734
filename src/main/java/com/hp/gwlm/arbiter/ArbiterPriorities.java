package com.hp.gwlm.arbiter;

import java.util.Comparator;

/**
 * The ArbiterPriorities class defines configuration time constants for the
 * Arbiter
 */

public class ArbiterPriorities {

  /**
   * The square root of the smallest positive double: a floor on weights, so the ratio quotient
   * stays finite.
   */
  static final double ARB_MIN_WEIGHT = Math.sqrt(Double.MIN_VALUE);

  static final Comparator HIGHEST_PRIORITY = new Comparator() {
    public int compare(Object o1, Object o2) {
      // Natural Integer order, so lower values are served first. Keys must be Integer.
      return ((Comparable) (Integer) o1).compareTo(o2);
    }
  };

  /*  Priority = 1 is the lowest priority that the user may utilize.
   *  Priority = 32767 is the highest priority that the user may utilize.
   *  User priorities in that range are scaled into the arbitration
   *  priority range by convertPriority.
   */
  public static final int MIN_USER_PRIORITY = 0;
  public static final int MAX_USER_PRIORITY = Short.MAX_VALUE;
  /**
   * For example, user priority 3 becomes 3 × 32768 = 98304. The largest user value, 32767, gives
   * 1073709056, which fits in an int.
   */
  private static final int USER_PRIORITY_MULTIPLIER = MAX_USER_PRIORITY + 1;

  /*  Here is how priority bands are interpreted. 
  *
  *   Lower values are processed first.  The highest priority forces values
  *   for containers and for activities to their fixed values.  This
  *   represents the task of reserving resource up front.
  */
  static final int MAXIMUM_PRIORITY = Integer.MIN_VALUE;
  /**
   * Equal to MAXIMUM_PRIORITY and to Integer.MIN_VALUE.
   */
  static final int CONTAINER_MIN_SIZE_PRIORITY = -Integer.MAX_VALUE - 1;
  static final int TICAP_MIN_SIZE_PRIORITY = -Integer.MAX_VALUE;
  static final int POLICY_FIXED_SIZE_PRIORITY = TICAP_MIN_SIZE_PRIORITY + 1;
  static final int POLICY_MIN_SIZE_PRIORITY = POLICY_FIXED_SIZE_PRIORITY + 1;
  static final int TICAP_POLICY_MIN_PRIORITY = POLICY_MIN_SIZE_PRIORITY + 1;
  static final int POLICY_OWN_REQ_PRIORITY = TICAP_POLICY_MIN_PRIORITY + 1;
  static final int TICAP_OWNED_PRIORITY = POLICY_OWN_REQ_PRIORITY + 1;
  public static final int TICAP_BORROW_PRIORITY = Integer.MAX_VALUE - 3;
  static final int EXCESS_TO_OWNED_PRIORITY = TICAP_BORROW_PRIORITY + 1;
  static final int POLICY_MAX_SIZE_PRIORITY = EXCESS_TO_OWNED_PRIORITY + 1;
  static final int DISTRIBUTE_EXCESS_PRIORITY = POLICY_MAX_SIZE_PRIORITY + 1;
  static final int MINIMUM_PRIORITY = Integer.MAX_VALUE;

/**
 * Static method that converts externally provided priorities to the
 * internal arbiter priority scheme.
 *
 * @param p user provided priority
 * @return arbitration priority
 */
static final int convertPriority(int p) 
{
  // Values of 0 or less, or above 32767, pass through unscaled.
  if (p > MIN_USER_PRIORITY && p <= MAX_USER_PRIORITY)
  {
    p *= USER_PRIORITY_MULTIPLIER;
  }
  return p;
}

static final Integer convertPriority(Integer p)
{
  return new Integer(convertPriority(p.intValue()));
}

};
