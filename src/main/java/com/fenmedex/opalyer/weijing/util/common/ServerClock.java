package com.fenmedex.opalyer.weijing.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock readings used for request time stamps, ids and file names.
 */
public class ServerClock {

    /** Milliseconds since the epoch. */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Seconds since the epoch, as the pay requests send in their time field. */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time stamp usable in a file name, e.g. 2016-01-02-03-04-05-678. */
    public static String getTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
    }

    public static String formatTime(Long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }
}
