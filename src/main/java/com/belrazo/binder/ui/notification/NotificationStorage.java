package com.belrazo.binder.ui.notification;

import android.content.Context;

/**
 * Remembers which system notification shows a binder's messages, so that it can be cleared once
 * the binder is read. Whoever posts the notification (the host, from the push it receives) saves
 * its id here.
 */
public class NotificationStorage {

    private static final String PREFS = "mx_notifications";

    private NotificationStorage() {
    }

    public static void saveNotificationID(Context context, String binderId, int notificationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(binderId, notificationId).apply();
    }

    /**
     * @return the id of the notification saved for the binder, or -1 when there is none
     */
    public static int getExistingNotificationID(Context context, String binderId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(binderId, -1);
    }
}
