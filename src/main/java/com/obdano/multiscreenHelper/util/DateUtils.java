package com.obdano.multiscreenHelper.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtils {

    /** Today in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd" gives "2026-12-17". */
    public static String getFormatDay(String pattern) {
        return format(new Date(), pattern);
    }

    /** date in the given SimpleDateFormat pattern. */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
