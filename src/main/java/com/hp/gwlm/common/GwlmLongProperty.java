package com.hp.gwlm.common;

/**
 * Handles getting/parsing a gwlm property that represents a long.
 */
public abstract class GwlmLongProperty extends GwlmProperty {
    private long value = 0L;

    /**
       * The default value.
       */
    private final long defaultValue;

    /**
     * The minimum allowed value.
     */
    private final long minValue;

    /**
     * The maximum allowed value.
     */
    private final long maxValue;
    
    /**
     * Constructor.
     * 
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     * @param minValue The minimum allowed value of the property.
     * @param maxValue The maximum allowed value of the property.
     */
    public GwlmLongProperty(String propertyDomain, 
                            String propertyName, 
                            long defaultValue, 
                            long minValue, 
                            long maxValue) {
        super(propertyDomain, propertyName);

        // Make sure that the default value is within the min and max values.
        this.defaultValue = Math.max(Math.min(defaultValue, maxValue), 
                                     minValue);

        this.minValue = minValue;
        this.maxValue = maxValue;
    }


    /**
     * Constructor. The range of allowed values is the range of values of long.
     *
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     */
    public GwlmLongProperty(String propertyDomain, 
                            String propertyName, 
                            long defaultValue) {

        this(propertyDomain, propertyName, defaultValue, Long.MIN_VALUE, 
             Long.MAX_VALUE);
    }

    /**
     * Return a String representing the expected form of the property.
     * @return A String representing the expected form of the property.
     */
    String getExpectedFormat() {
        return "a long integer";
    }

    /**
     * Return a String representing the default value of the property.
     * @return A String representing the default value of the property.
     */
    String getDefaultString() {
         return new Long(getDefault()).toString();
    }

    /**
     * Parse a Long from the given String and store the value, clamped to the
     * allowed range. A String that is not a long makes Long.parseLong throw
     * a NumberFormatException.
     * 
     * @param aStr The String to parse.
     * @return true once a long was parsed from the String.
     */
    boolean concreteParseValue(String aStr) {
        // Starts from the default so a parse exception leaves value at the default.
        value = defaultValue;

        // Text outside the long range, or that is not an integer, throws NumberFormatException.
        value = Long.parseLong(aStr);
        // Clamps, e.g. with range 1..10, "0" gives 1 and "50" gives 10.
        value = Math.min(value, maxValue);
        value = Math.max(value, minValue);
                
        return true;
    }

    /**
     * Returns the value.
     */
    public long getValue() {
        // Reads and parses the property again on every call.
        if (parseValue()) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the default value.
     */
    public long getDefault() {
        return defaultValue;
    }

    /**
     * Returns the min value.
     */
    public long getMin() {
        return minValue;
    }

    /**
     * Returns the max value.
     */
    public long getMax() {
        return maxValue;
    }
}
