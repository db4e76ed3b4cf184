package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * String checks used by the UI: e-mail addresses and web links.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The part of an e-mail address before "@"; the whole text when it has none, "" for null.
     */
    public static CharSequence getEmailPrefix(CharSequence email) {
        if (email == null) {
            return "";
        }
        String text = email.toString();
        int at = text.indexOf('@');
        return at < 0 ? text : text.substring(0, at);
    }

    /**
     * An http or https link: a web address that names its scheme ("www.example.com" alone is not
     * one).
     */
    public static boolean isWeblink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
