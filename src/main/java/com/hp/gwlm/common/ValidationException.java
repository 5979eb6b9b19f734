package com.hp.gwlm.common;

import java.util.Collections;
import java.util.List;

/**
 * Thrown when a validation finds errors. It carries the error texts and the warning texts found
 * with them.
 */
public class ValidationException extends GwlmException {

    private static final long serialVersionUID = -1987113024541823637L;

    private String[] errors;
    private String[] warnings;

    /**
     * A validation that could not run; the text is its one error.
     */
    public ValidationException(String text, Throwable cause) {
        super(MessageKey.UNLOCALIZED_MSG, new Object[] { text }, cause);
        // The errors hold the one text that is also the message, and the warnings are empty, not
        // null.
        errors = new String[] { text };
        warnings = new String[0];
    }

    public ValidationException(List errors, List warnings) {
        // The message lists all errors, one per line. errors must not be null here, because
        // joinStrings iterates it first.
        super(MessageKey.VALIDATION_ERRORS, new Object[] { ValidateBase.joinStrings(errors, "\n") });
        this.errors = toStrings(errors);
        this.warnings = toStrings(warnings);
    }

    private static String[] toStrings(List l) {
        // A null warnings list becomes an empty array, so getWarnings never returns null.
        if (l == null)
            l = Collections.EMPTY_LIST;
        return (String[]) l.toArray(new String[l.size()]);
    }

    public String[] getErrors() {
        return errors;
    }

    public String[] getWarnings() {
        return warnings;
    }
}
