package com.hp.gwlm.common;

import com.hp.gwlm.util.Utils;

import java.io.Serializable;
import java.util.Date;

/**
 * License result.
 * 
 */
public class LicenseResult implements Serializable {
    private int status;
    private long expire;
    private String msg;

    public static final int LTU_VALID_EXPIRING = 2;
    public static final int LTU_VALID_TRIAL = 1;
    public static final int LTU_VALID = 0;
    public static final int LTU_INVALID = -1;
    public static final int LTU_INVALID_EXPIRED = -2;
            

    private static final long serialVersionUID = -2978834081266091997L;

    /**
     * Date format to use when turning date into string
     */
    private static final String DATE_FMT = "EEE MMM dd HH:mm:ss yyyy";


    /**
     * Create status object. The expiration is given in seconds.
     */
    public LicenseResult(int status, long expire) {
        this.status = status;
        // Seconds are stored as milliseconds, e.g. 86400 becomes 86400000, because java.util.Date
        // expects milliseconds.
        this.expire = expire * 1000;
    }

    /**
     * Get message. This is a message appropriate for an end user.
     */
    public String getMsg() {
        // msg is never assigned in this class, so this branch is taken only if msg is set
        // somewhere else.
        if (msg != null) {
            return msg;
        } else if (status == LTU_VALID) {
            return Utils.getMessageText(MessageKey.LTU_VALID);
        } else if (status == LTU_INVALID) {
            return Utils.getMessageText(MessageKey.LTU_INVALID);
        } else if (status == LTU_VALID_TRIAL) {
            return Utils.getMessageText
                (MessageKey.LTU_VALID_TRIAL,
                 new Object[] {Utils.getDate(DATE_FMT, 
                                             new Date(expire))});
        } else if (status == LTU_VALID_EXPIRING) {
            
            
            return Utils.getMessageText
                (MessageKey.LTU_VALID_EXPIRING, 
                 new Object[] {Utils.getDate(DATE_FMT, 
                                             new Date(expire))});
        } else if (status == LTU_INVALID_EXPIRED) {
            return Utils.getMessageText
                (MessageKey.LTU_INVALID_EXPIRED, 
                 new Object[] {Utils.getDate(DATE_FMT, 
                                             new Date(expire))});
        } else {
            // Any status outside -2..2 makes getMsg throw instead of returning text.
            throw new IllegalArgumentException("Invalid status value: " + 
                                               status);
        }
    }


    /**
     * Get expiration.
     * 
     * @exception UnsupportedOperationException if this object has a custom
     * message string.
     */
    public Date getExpiration() throws UnsupportedOperationException {
        if (msg != null) {
            throw new UnsupportedOperationException("Unsupported Operation");
        } else {
            return new Date(expire);
        }
    }

    /**
     * Get the severity of the status.
     * 
     * @return the severity of the status.
     */
    public LicenseSeverity getSeverity() {
        // EXPIRING is checked first because it is also valid and would otherwise map to NORMAL.
        if (isExpiring()) {
            return LicenseSeverity.WARNING;
        } else if (isValid()) {
            return LicenseSeverity.NORMAL;
        } else {
            return LicenseSeverity.ERROR;
        }
    }


    /**
     *
     * @return true if valid
     */
    public boolean isValid() {
        // Statuses at or above 0 count as valid, and negative ones as invalid.
        return status == LTU_VALID_EXPIRING || 
            status == LTU_VALID_TRIAL ||
            status == LTU_VALID;
    }

    /**
     * @return true if a trial license (even if expiring)
     */
    public boolean isTrial() {
        return status == LTU_VALID_EXPIRING || 
            status == LTU_VALID_TRIAL;
    }

    /**
     * 
     * @return true if the license is valid but expiring.
     */
    public boolean isExpiring() {
        return status == LTU_VALID_EXPIRING;
    }






}
