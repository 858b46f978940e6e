package com.daldevik.verificationcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类. The code lives in 5-minute windows aligned to the clock; all times are in
 * milliseconds.
 */
public class DateUtils {

    /** The length of one window, 5 minutes. */
    private static final long WINDOW = 1000 * 60 * 5;

    /** The start of the current window. */
    public static long getTiming() {
        long now = System.currentTimeMillis();
        return now - now % WINDOW;
    }

    /** The start of the current window. */
    public static long getBottomSeconds() {
        return getTiming();
    }

    /** The end of the current window. */
    public static long getTopSeconds() {
        return getTiming() + WINDOW;
    }

    /** What is left of the current window: more than 0, at most 5 minutes. */
    public static long getSeconds() {
        return WINDOW - System.currentTimeMillis() % WINDOW;
    }

    /** A time as HH:mm on the clock the code is computed with. */
    public static String formatDuring(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(time));
    }
}
