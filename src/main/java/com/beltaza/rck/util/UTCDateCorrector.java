package com.beltaza.rck.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates go to the host formatted in local time with a literal 'Z', so a Date is shifted by the
 * local offset to make that text the real UTC time; host texts are read back the same way.
 */
public final class UTCDateCorrector {
    private UTCDateCorrector() {}

    /** The given date, or now when null, shifted so that its local wall-clock time is UTC's. */
    public static Date getUTCDateTimeAsDate(Date date) {
        long time = date == null ? System.currentTimeMillis() : date.getTime();
        return new Date(time - TimeZone.getDefault().getOffset(time));
    }

    /** Reads "yyyy-MM-dd HH:mm:ss[.SSS]" (UTC wall-clock time) as such a shifted Date; null if unreadable. */
    public static Date stringDateToDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
