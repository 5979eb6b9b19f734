package com.hp.gwlm.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a date range.
 * 
 */
public class DateRange implements Serializable {
    private Date start = null;
    private Date stop = null;
    private static final long serialVersionUID = -1422747464264658127L;

    /**
     * Class constructor
     * 
     * @param start date Java Date object
     * @param stop date Java Date object
     * @throws IllegalArgumentException if stop date is before start date
     */
    public DateRange(Date start, Date stop) throws IllegalArgumentException {
        // A start equal to stop is allowed. A null start or stop throws a NullPointerException.
        if (!stop.before(start)) {
            this.start = start;
            this.stop = stop;
        } else {
            throw new IllegalArgumentException("Invalid date range.");
        }
    }

    /**
     * Construct a range between the given milliseconds
     */
    public DateRange(long beginMillis, long endMillis) {
        this(new Date(beginMillis), new Date(endMillis));
    }

    /**
     * Returns the start date.
     * 
     * @return date as java Date
     */
    public Date getStartDate() {
        return start;
    }

    /**
     * The setters skip the ordering check, so a range can be left with stop before start.
     */
    public void setStartDate(Date d) {
        start = d;
    }

    /**
     * Returns the stop date.
     * 
     * @return date as java Date
     */
    public Date getStopDate() {
        return stop;
    }

    public void setStopDate(Date d) {
        stop = d;
    }

    /**
     * Returns true if the given date is between the range start and stop dates; inclusive.
     * 
     * @param date date as java Date
     * @returns true or false
     */
    public boolean inRange(Date date) {
        // Both endpoints are inclusive.
        if ((date.equals(start) || date.after(start))
                && (date.equals(stop) || date.before(stop)))
            return true;
        return false;
    }

    /**
     * Returns the range of the date in milliseconds. (Same units are returned by
     * Date.getTime().)
     * 
     * @return elapsed time in milliseconds.
     */
    public long length() {
        // This value is negative if the setters have put stop before start.
        return stop.getTime() - start.getTime();
    }

    public int hashCode() {
        // This hashCode is consistent with equals, which compares both dates.
        return start.hashCode() + 1123 * stop.hashCode();
    }

    /**
     * Equals method returns true only if exactly the same type and the stop and start dates are
     * equal.
     * 
     * @param obj object we are comparing to
     * @returns true or false
     */
    public boolean equals(Object obj) {
        if (obj instanceof DateRange) {
            DateRange dateRangeObj = (DateRange) obj;
            if (start.equals(dateRangeObj.getStartDate())
                    && stop.equals(dateRangeObj.getStopDate()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    public String toString() {
        return "[" + start + ", " + stop + "]";
    }
}
