package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.sdk.R;

public class DurationUtils {

    private DurationUtils() {
    }

    /**
     * A length of time in milliseconds as "1 hr 5 min", "45 min" or, under a minute, "30 sec".
     * Negative lengths count as 0.
     */
    public static String format(Context context, long durationMs) {
        long seconds = Math.max(0, durationMs) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return context.getString(R.string.util_duration_hours_minutes, hours, minutes);
        }
        if (minutes > 0) {
            return context.getString(R.string.util_duration_minutes, minutes);
        }
        return context.getString(R.string.util_duration_seconds, seconds);
    }
}
