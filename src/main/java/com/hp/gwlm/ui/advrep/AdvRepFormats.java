package com.hp.gwlm.ui.advrep;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats of the report texts.
 */
public final class AdvRepFormats {

    private AdvRepFormats() { }

    /**
     * @return the date as year/month/day hour:minute:second and time zone, e.g.
     *         "2024/05/01 13:45:10 UTC"
     */
    public static String date2ymdhmszWWS(Date date) {
        // A new SimpleDateFormat on each call, since instances are not thread safe. The zone is
        // the JVM default.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(date);
    }
}
