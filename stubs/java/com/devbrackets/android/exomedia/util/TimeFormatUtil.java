// Stand-in for ExoMedia's TimeFormatUtil: formats a time in milliseconds as "m:ss" below an hour
// and "h:mm:ss" from an hour on (65000 -> "1:05", 3725000 -> "1:02:05"); negative times count as 0.
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    public static String formatMs(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
