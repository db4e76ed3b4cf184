package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the UI shows them, in the device's locale, time zone and 12/24-hour setting.
 */
public class DateFormatUtil {

    private static final String[] ISO_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateFormatUtil() {
    }

    private static Context context() {
        return ApplicationDelegate.getContext();
    }

    /**
     * The time of day alone, e.g. "3:05 PM" or "15:05".
     */
    public static String formatOnlyTime(long time) {
        Context context = context();
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context));
    }

    /**
     * The time of day for today's times; the date and time for older ones (with the year when it
     * is not this year).
     */
    public static CharSequence formatTime(long time) {
        Context context = context();
        int flags = DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context);
        if (!isSameDay(time, System.currentTimeMillis())) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * How many days lie between time and now: "Today", "Yesterday", "3 days ago".
     */
    public static CharSequence formatDaysAgo(long now, long time) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The heading of a day in the chat: "Today", "Yesterday", or the weekday and date.
     */
    public static String formatDate(long time) {
        long now = System.currentTimeMillis();
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(time, now) || isSameDay(time, yesterday.getTimeInMillis())) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context(), time, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * A date sent as text (milliseconds since 1970, or an ISO-8601 date) shown as a date with the
     * year; null when the text is empty or not a date.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        Long time = null;
        try {
            time = Long.parseLong(date.trim());
        } catch (NumberFormatException e) {
            for (String pattern : ISO_PATTERNS) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setLenient(false);
                    Date parsed = format.parse(date.trim());
                    time = parsed.getTime();
                    break;
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
        }
        if (time == null) {
            return null;
        }
        return DateUtils.formatDateTime(context(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * The date with the year, and the time of day when showTime is set.
     */
    public static String formatDateTime(long time, boolean showTime) {
        Context context = context();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (showTime) {
            flags |= DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(context);
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * The current local date and time in a form that fits in a file name, e.g. "20240105_150512".
     */
    public static String getLocalDateTimeString(Context context) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Whether the time has gone by.
     */
    public static boolean isPassed(long time) {
        return time < System.currentTimeMillis();
    }

    /**
     * Whether both times fall on the same calendar day in the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
