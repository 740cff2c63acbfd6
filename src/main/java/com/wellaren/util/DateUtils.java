/*
 * Formats a Date as the user's medium date followed by the time, read in a chosen zone.
 */
package com.wellaren.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    /** The date and time in the user's formats, in the given time zone. */
    public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat day = DateFormat.getMediumDateFormat(context);
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        // Both formatters get the same zone so the date part and the time part describe one
        // moment; they are joined by a single space.
        day.setTimeZone(timeZone);
        time.setTimeZone(timeZone);
        return day.format(date) + " " + time.format(date);
    }
}
