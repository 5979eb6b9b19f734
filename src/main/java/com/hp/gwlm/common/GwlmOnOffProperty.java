package com.hp.gwlm.common;

/**
 * Handles getting/parsing a gwlm property that is either on or off.
 */
public abstract class GwlmOnOffProperty extends GwlmProperty {
    private boolean value = false;

    /**
       * The default value.
       */
    private final boolean defaultValue;

    /**
     * Constructor.
     * 
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     */
    public GwlmOnOffProperty(String propertyDomain, 
                             String propertyName, 
                             boolean defaultValue) {
        super(propertyDomain, propertyName);

        this.defaultValue = defaultValue;
    }


    /**
     * Return a String representing the expected form of the property.
     * @return A String representing the expected form of the property.
     */
    String getExpectedFormat() {
        return "ON or OFF";
    }

    /**
     * Return a String representing the default value of the property.
     * @return A String representing the default value of the property.
     */
    String getDefaultString() {
        return (getDefault() ? "ON" : "OFF");
    }

    /**
     * Parse a boolean value from the given String and store the value. If it 
     * cannot be parsed as a boolean, then false is returned.
     * 
     * @param aStr The String to parse.
     * @return true iff a boolean could be successfully parsed from the String.
     */
    boolean concreteParseValue(String aStr) {
        // Resets to the default so a rejected string leaves no earlier value behind.
        value = defaultValue;

        // Case does not matter: "off", "Off" and "OFF" are all accepted.
        if (aStr.equalsIgnoreCase("off")) {
            value = false;
            return true;
        } 

        if (aStr.equalsIgnoreCase("on")) {
            value = true;
            return true;
        } 

        // Any other text is rejected, and parseValue then logs a warning and the default is used.
        return false;
    }

    /**
     * Returns the value.
     */
    public boolean getValue() {
        // Reads and parses again on every call; if the text is unrecognised, the default is
        // returned.
        if (parseValue()) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the default value.
     */
    public boolean getDefault() {
        return defaultValue;
    }

}
