/*
 * Wraps the Android calendar content provider so that one event is kept per location string.
 * updateEvent looks up an existing event by exact location, deletes it by id, then inserts a fresh
 * event with a 10-minute alert reminder. The location therefore acts as the key that ties repeated
 * updates together. The date helpers convert between epoch milliseconds and year-month-day strings
 * in the default time zone. Provider calls need the calendar read and write permissions granted to
 * the app.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belrazo.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtils {
    private static final String TAG = CalendarUtils.class.getSimpleName();

    /**
     * Fallback calendar id, used by insertEvent when the provider lists no calendars.
     */
    private static long defaultCalendarId = 1;

    /**
     * Column order matters: getGoogleCalendarID reads the id by index 0.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
        CalendarContract.Calendars._ID, // 0
        CalendarContract.Calendars.ACCOUNT_NAME, // 1
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
    };

    private CalendarUtils() {

    }

    /**
     * Returns the _ID of the first calendar whose account type is Google, or 0 when there is none
     * or the query returns null.
     */
    public static long getGoogleCalendarID(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                EVENT_PROJECTION,
                "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)",
                new String[] {
                "com.google"
        }, null);
        long calID = 0;
        if (cursor == null) {
            Log.e(TAG,
                    "getGoogleCalendarID(), query(CalendarContract.Calendars.CONTENT_URI, ...) returns null");
            return calID;
        }
        if (cursor.moveToNext()) {
            calID = cursor.getLong(0);
        }
        cursor.close();
        return calID;
    }

    /**
     * Replaces rather than edits: the most recent event with this location is deleted first, so an
     * update does not leave a second copy beside it. The insert's success is not reported to the
     * caller.
     */
    public static void updateEvent(Context context, long dtstart, long dtend, String eventTitle,
            String eventDesp, String eventLocation, String rrule) {
        long eventID = getEventIDByLocation(context, eventLocation);
        if (eventID != -1) {
            deleteEventById(context, eventID);
        }
        insertEvent(context, dtstart, dtend, eventTitle, eventDesp, eventLocation, rrule);
    }

    /**
     * Queries events whose location equals the argument and takes the last row of the cursor.
     * Returns its _ID, or -1 when there is no match, the query returns null or the _ID column is
     * absent. The equals check repeats the selection in Java on that row.
     */
    public static long getEventIDByLocation(Context context, String eventLocation) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, null,
                "eventLocation = ?",
                new String[] {
                    eventLocation
                }, null);
        if (cursor == null) {
            Log.e(TAG,
                    "getEventIDByLocation(), query(CalendarContract.Events.CONTENT_URI, ...) returns null");
            return -1;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            String location = cursor.getString(cursor
                    .getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            if (eventLocation.equals(location)) {
                int index = cursor.getColumnIndex(CalendarContract.Events._ID);
                if (index != -1) {
                    long id = cursor.getLong(index);
                    cursor.close();
                    return id;
                }
            }
        }
        cursor.close();
        return -1;
    }

    /**
     * Picks the calendar from the last row of the calendars table, inserts the event in the
     * device's default time zone, then adds a reminder. Returns false when the calendars query
     * returns null, the event insert returns null or the reminder insert throws SQLiteException.
     */
    private static boolean insertEvent(Context context, long dtstart, long dtend,
            String eventTitle, String eventDesp, String eventLocation, String rrule) {
        long calID = defaultCalendarId;
        String calenderURL = "content://com.android.calendar/calendars";
        Cursor cursor = context.getContentResolver().query(Uri.parse(calenderURL), null,
                null, null, null);
        if (cursor == null) {
            Log.e(TAG,
                    "getEventIDByLocation(), query(Uri.parse(CalenderURL), ...) returns null");
            return false;
        }
        // The last listed calendar is used, not the one getGoogleCalendarID would pick; with no
        // rows, calID stays at defaultCalendarId.
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            calID = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        cursor.close();

        TimeZone tz = TimeZone.getDefault();

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.DTSTART, dtstart);
        event.put(CalendarContract.Events.DTEND, dtend);
        event.put(CalendarContract.Events.TITLE, eventTitle);
        event.put(CalendarContract.Events.DESCRIPTION, eventDesp);
        event.put(CalendarContract.Events.CALENDAR_ID, calID);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        // Flags the event as having an alarm, matching the reminder inserted below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
        // The recurrence rule is passed through unchanged in the iCalendar syntax the RRULE column
        // uses.
        event.put(CalendarContract.Events.RRULE, rrule);


        Uri newEvent = context.getContentResolver()
                .insert(Uri.parse("content://com.android.calendar/events"), event);
        if (newEvent != null) {
            // add a 10-minute alert reminder for the new event
            try {
                // The new event's id is the last path segment of the returned URI, e.g.
                // .../events/42 gives 42; this is what links the reminder to the event.
                long id = Long.parseLong(newEvent.getLastPathSegment());
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, id);
                values.put(CalendarContract.Reminders.MINUTES, 10);
                values.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT);
                context.getContentResolver().insert(
                        Uri.parse("content://com.android.calendar/reminders"), values);
            } catch (SQLiteException e) {
                Log.e(TAG, "addEvent()", e);
                return false;
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the event URI from the id and deletes that row. Any error is logged and swallowed, so
     * callers get no sign of whether a row was removed.
     */
    private static void deleteEventById(Context context, long id) {
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        int rows = 0;
        try {
            rows = context.getContentResolver().delete(deleteUri, null, null);
            Log.d(TAG, "Rows deleted: " + rows);

        } catch (Throwable e) {
            Log.e(TAG, "deleteEvent()", e);
        }
    }

    /**
     * Deletes whatever getEventIDByLocation finds, using the same last-matching-row rule.
     */
    public static void deleteEventByLocation(Context context, String eventLocation) {
        long eventID = getEventIDByLocation(context, eventLocation);
        deleteEventById(context, eventID);
    }

    /**
     * Formats in the default time zone, with month and day zero-padded and the year left as is.
     * For example, Calendar's month index 2 becomes 3 and is written as 03, and day 5 is written
     * as 05.
     */
    public static String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int month = calendar.get(Calendar.MONTH) + 1;// month 0:Jan,1:Feb....
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
                .append((month < 10) ? "0" + month : month).append("-")
                .append((day < 10) ? "0" + day : day).toString();
    }

    /**
     * Expects the three dash-separated numbers that formatDate produces and returns local midnight
     * of that day. The middle part is shifted to Calendar's 0-based month, so 03 sets MONTH to 2.
     * Milliseconds are cleared separately because set with six fields leaves them untouched. Fewer
     * than three parts or a non-numeric part throws.
     */
    public static Date parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        String values[] = date.split("-");
        calendar.set(Integer.parseInt(values[0]), Integer.parseInt(values[1]) - 1,
                Integer.parseInt(values[2]), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
