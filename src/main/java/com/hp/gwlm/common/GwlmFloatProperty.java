package com.hp.gwlm.common;

/**
 * Handles getting/parsing a gwlm property that represents a double.
 */
public abstract class GwlmFloatProperty extends GwlmProperty {
    private double value = 0.0;

    /**
       * The default value.
       */
    private final double defaultValue;

    /**
     * The minimum allowed value.
     */
    private final double minValue;

    /**
     * The maximum allowed value.
     */
    private final double maxValue;

    /**
     * Constructor.
     * 
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     * @param minValue The minimum allowed value of the property.
     * @param maxValue The maximum allowed value of the property.
     */
    public GwlmFloatProperty(String propertyDomain, 
                             String propertyName, 
                             double defaultValue, 
                             double minValue, 
                             double maxValue) {
        super(propertyDomain, propertyName);

        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }


    /**
     * Constructor. The range of allowed values is the range of values of double.
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     */
    public GwlmFloatProperty(String propertyDomain, 
                             String propertyName, 
                             double defaultValue) {
        this(propertyDomain, propertyName, defaultValue, -Double.MAX_VALUE, 
             Double.MAX_VALUE);
    }

    /**
     * Return a String representing the expected form of the property.
     * @return A String representing the expected form of the property.
     */
    String getExpectedFormat() {
        return "a floating point number";
    }

    /**
     * Return a String representing the default value of the property.
     * @return A String representing the default value of the property.
     */
    String getDefaultString() {
         // The default is returned as given; unlike the long property, it is not clamped into the
         // range.
         return new Double(getDefault()).toString();
    }

    /**
     * Parse a double from the given String and store the value, clamped to
     * the allowed range. A String that is not a double makes
     * Double.parseDouble throw a NumberFormatException.
     * 
     * @param aStr The String to parse.
     * @return true once a double was parsed from the String.
     */
    boolean concreteParseValue(String aStr) {
        // The default is stored first, so if parsing throws, value already holds the default.
        value = defaultValue;
        // Throws NumberFormatException on bad text, which parseValue catches and reports.
        value = Double.parseDouble(aStr);
        // Clamps into range, e.g. with min 0.0 and max 1.0, "1.5" becomes 1.0 and "-2" becomes
        // 0.0.
        value = Math.min(value, maxValue);
        value = Math.max(value, minValue);
        
        return true;
    }

    /**
     * Returns the value.
     */
    public double getValue() {
        // The property is read and parsed again on every call; nothing is cached between calls.
        if (parseValue()) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the default value.
     */
    public double getDefault() {
        return defaultValue;
    }

    /**
     * Returns the min value.
     */
    public double getMin() {
        return minValue;
    }

    /**
     * Returns the max value.
     */
    public double getMax() {
        return maxValue;
    }
}
