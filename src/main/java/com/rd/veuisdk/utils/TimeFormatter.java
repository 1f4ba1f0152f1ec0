/*
 * Formats milliseconds as minutes and seconds, optionally led by hours and followed by tenths;
 * negative input shows as zero.
 */
package com.rd.veuisdk.utils;

import java.util.Locale;

/**
 * Times in milliseconds as the editor shows them.
 */
public class TimeFormatter {

    /**
     * "mm:ss", e.g. 65 000 gives "01:05".
     */
    public static String format(long ms) {
        return format(ms, false, false);
    }

    /**
     * "mm:ss", led by "h:" when withHours is set and the time reaches an hour, and followed by
     * tenths (".d") when withTenths is set: 3 723 400 with both gives "1:02:03.4".
     */
    public static String format(long ms, boolean withHours, boolean withTenths) {
        // Negative times are clamped to 0, so they format as "00:00".
        long time = Math.max(ms, 0);
        long seconds = time / 1000;
        long hours = seconds / 3600;
        // Without hours, minutes keep counting past 59: 3 723 400 gives "62:03".
        long minutes = withHours ? seconds / 60 % 60 : seconds / 60;
        StringBuilder sb = new StringBuilder();
        if (withHours && hours > 0) {
            sb.append(hours).append(':');
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        sb.append(String.format(Locale.US, "%02d:%02d", minutes, seconds % 60));
        if (withTenths) {
            // Tenths are the hundreds digit of the millisecond part: 3 723 400 % 1000 = 400, and
            // 400 / 100 = 4.
            sb.append('.').append(time % 1000 / 100);
        }
        return sb.toString();
    }
}
