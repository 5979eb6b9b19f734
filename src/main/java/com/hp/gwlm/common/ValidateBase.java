package com.hp.gwlm.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Purpose: Base of the deploy checks. A subclass declares its checks as public methods without
 * arguments whose names start with "error" or "warn"; doValidation runs them all by reflection.
 * They add message texts to errors and warnings, and errors make the validation fail.
 */
public class ValidateBase {

    protected ResourceDomainDescriptor rdd;
    protected Workload[] wklds;
    protected List errors = new ArrayList();
    protected List warnings = new ArrayList();

    protected ValidateBase(ResourceDomainDescriptor rdd, Workload[] wklds) {
        this.rdd = rdd;
        this.wklds = wklds;
    }

    /**
     * Runs every public no-argument error* and warn* method of c (in name order) on this object.
     *
     * @throws ValidationException if there are errors afterwards, or a check fails
     */
    protected void doValidation(Class c) throws ValidationException {
        Method[] methods = c.getMethods();
        // getMethods() gives no fixed order, so the methods are sorted by name to run the checks
        // in the same order on every run. Overloads that share a name have no set order among
        // themselves.
        Arrays.sort(methods, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Method) a).getName().compareTo(((Method) b).getName());
            }
        });
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String name = m.getName();
            // Methods that take arguments are skipped. Any name with the prefix matches, so
            // "warning" and "errorCount" would run too.
            if (m.getParameterTypes().length != 0
                || !(name.startsWith("error") || name.startsWith("warn")))
                continue;
            try {
                // the class itself may be package-private
                m.setAccessible(true);
                m.invoke(this, new Object[0]);
            } catch (InvocationTargetException e) {
                // A check that throws ends the run. Later checks do not run, and only the cause's
                // text is reported, not the errors gathered so far.
                throw new ValidationException(e.getCause().toString(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new ValidationException(e.toString(), e);
            }
        }
        // Warnings alone never fail a validation; they are thrown only together with errors.
        if (!errors.isEmpty())
            throw new ValidationException(errors, warnings);
    }

    /**
     * Adds the messages to the errors.
     *
     * @return true if there were any
     */
    protected boolean rcdValErrors(List msgs) {
        errors.addAll(msgs);
        // The result depends only on msgs, not on errors recorded earlier.
        return !msgs.isEmpty();
    }

    /**
     * No separator follows the last element, and an empty collection gives an empty string.
     */
    public static String joinStrings(Collection c, String sep) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = c.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext())
                sb.append(sep);
        }
        return sb.toString();
    }
}
