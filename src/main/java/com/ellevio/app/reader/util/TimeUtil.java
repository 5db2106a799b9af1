/*
 * Formats the current time or a given time with a SimpleDateFormat pattern. It also turns a
 * millisecond count into an h:mm:ss.mmm duration string.
 */
package com.ellevio.app.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    private static long MILLI_SECOND = 1000;
    private static long SECOND = 60;
    private static long MINIUTE = 60;
    private static long HOUR = 60;

    public static String getTimeString(String format) {
        // Builds a new formatter on every call, since one SimpleDateFormat must not be shared
        // across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getTimeString(String format, long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    /**
     * For example, 3723045 ms gives milli 45, then 3723 s % 60 = 3 seconds, then 62 min % 60 = 2
     * minutes, then 1 hour, so the result is "1:02:03.045".
     */
    public static String convertMilliTickToTimeString(long milliTick)
    {
        long milli = milliTick % MILLI_SECOND;
        long sec = milliTick / MILLI_SECOND % SECOND;
        long minuit = milliTick / MILLI_SECOND / SECOND % MINIUTE;
        long hour = milliTick / MILLI_SECOND / SECOND / MINIUTE % HOUR;
        return String.format("%d:%02d:%02d.%03d", hour, minuit, sec, milli);
    }


    /**
     * Returns after minus before; the result is negative when after is earlier.
     */
    public static long diffCurrentTime(long before, long after)
    {
        return after - before;
    }
}
