package com.hp.gwlm.common;

/**
 * Handles getting/parsing a gwlm property that represents a string
 */
public abstract class GwlmStringProperty extends GwlmProperty {
    private String value = "";

    /**
       * The default value.
       */
    private final String defaultValue;

    /**
     * Constructor.
     * 
     * @param propertyDomain The domain that the property is in.
     * @param propertyName The name of the property.
     * @param defaultValue The default value of the property.
     */
    public GwlmStringProperty(String propertyDomain, 
                             String propertyName, 
                             String defaultValue) {
        super(propertyDomain, propertyName);

        this.defaultValue = defaultValue;
    }

    /**
     * Return a String representing the expected form of the property.
     * @return A String representing the expected form of the property.
     */
    String getExpectedFormat() {
        return "a String";
    }

    /**
     * Return a String representing the default value of the property.
     * @return A String representing the default value of the property.
     */
    String getDefaultString() {
         return getDefault();
    }

    /**
     * Only the empty string is rejected; any non-empty text, including whitespace, is accepted as
     * it is.
     */
    boolean concreteParseValue(String aStr) {
        value = defaultValue;
        
        if (aStr.length() > 0) {
            value = aStr;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        if (parseValue()) {
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the default value.
     */
    public String getDefault() {
        return defaultValue;
    }

}
