package com.hp.gwlm.common;

import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.io.IOException;
import java.util.logging.Level;

/**
 * A GwlmProperty encapsulates a gwlm property. It understands how to parse
 * the value of a configuration property and handle an error.  This is the
 * abstract base class for any property type, eg integer, boolean, etc. Each
 * concrete class that extends this one should define what type of property
 * it represents.
 */
abstract public class GwlmProperty {

    private final String domain;
    private final String propName;

     /**
     * Constructor.
     * @param propertyDomain The domain that the property is located in.
     * @param propertyName The name of the property.
     */
    public GwlmProperty(String propertyDomain, String propertyName) {
        domain = propertyDomain;
        propName = propertyName;
    }

    /**
     * Retrieve the String value of the property.
     * 
     * @return The property String or null if the property could not be 
     *         retrieved.
     */
    String getProperty() {
        String propValue = null;

        try {
            // An IOException counts as an unset property and yields null, which parseValue treats
            // as "use default" with no warning.
            propValue = Utils.getGwlmProperty(domain, propName);
        } catch (IOException ioe) {
            // Property value is undefined, so just return null.
        }

        return propValue;
    }


    /**
     * The order of these values must match the placeholders of the INVALID_PROP_VALUE_USE_DEFAULT
     * message.
     */
    Object[] getInvalidPropMsgArgArray(String badValue) {
        return new Object[] {badValue, getName(), getDomain(), 
                            getExpectedFormat(), getDefaultString()};
    }


    /**
     * Return a String representing the expected form of the property.
     * @return A String representing the expected form of the property.
     */
    abstract String getExpectedFormat();


    /**
     * Return a String representing the default value of the property.
     * @return A String representing the default value of the property.
     */
    abstract String getDefaultString();

    /**
     * Subclasses must store the parsed value and return true, or return false or throw
     * NumberFormatException on bad text.
     */
    abstract boolean concreteParseValue(String aStr);


    /**
     * Parse the property.  If the property is set but cannot be parsed, a
     * WARNING message is logged. 
     * 
     * @return true iff the property value was successfully parsed.
     */
    boolean parseValue() {

        String propValue = "";

        boolean error = false;

        try {
            propValue = getProperty();
            // An unset property is not an error: false is returned and no warning is logged.
            if (propValue != null) {
                if (concreteParseValue(propValue)) {
                    return true;
                }
                error = true;
            }
        } catch (NumberFormatException nfe) {
            // everything handled below
            error = true;
        } catch (IllegalArgumentException iae) {
            // NumberFormatException is caught first even though it extends this type; other
            // IllegalArgumentExceptions are logged but error stays false, so the invalid-value
            // message is not logged for them.
            Log.log(Level.WARNING, iae.toString());

            Log.log(Level.WARNING, iae);
        }
        
        // Generic error handling
        if (error) {
            Log.warning(Utils.getMessageText
                        (MessageKey.INVALID_PROP_VALUE_USE_DEFAULT,
                         getInvalidPropMsgArgArray(propValue)));
        }

        return false;        
    }

    /**
     * Returns the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns the name of the property.
     */
    public String getName() {
        return propName;
    }
}
