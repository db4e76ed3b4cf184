package com.belrazo.binder.model.util;

import android.text.TextUtils;

/** Text helpers of the model. */
public final class CoreStringUtil {

    private CoreStringUtil() {
    }

    /** "First Last" from the parts there are; else the e-mail; else defaultName. */
    public static String getFullName(CharSequence firstName, CharSequence lastName, CharSequence email, String defaultName) {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        if (!name.isEmpty()) {
            return name;
        }
        return TextUtils.isEmpty(email) ? defaultName : email.toString();
    }
}
