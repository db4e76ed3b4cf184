/*
 * Stores int and boolean settings in one private SharedPreferences file, reached through the
 * application context that ApplicationDelegate gives. Each call looks the preferences up again.
 */
package com.belrazo.binder.ui.common;

import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * The user's settings of the SDK's screens, kept across runs.
 */
public final class GlobalSettings {
    private static final String PREFS = "mx_global_settings";

    private GlobalSettings() {
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return ApplicationDelegate.getContext().getSharedPreferences(PREFS, 0);
    }

    public static int read(String key, int defaultValue) {
        // Reading a key saved with a different type throws ClassCastException.
        return prefs().getInt(key, defaultValue);
    }

    public static boolean read(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void write(String key, int value) {
        // apply writes to disk in the background, but read sees the new value at once.
        prefs().edit().putInt(key, value).apply();
    }

    public static void write(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
