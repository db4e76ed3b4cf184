package com.belrazo.binder.ui.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * The "(edited)" tag of changed comments, and web links in comment text.
 */
public class EditTagUtil {

    private EditTagUtil() {
    }

    /**
     * Appends the grey " (edited)" tag to the text and returns it.
     */
    public static SpannableStringBuilder getEditTagString(SpannableStringBuilder text) {
        int start = text.length();
        text.append(" ").append(ApplicationDelegate.getString(R.string.util_edited));
        text.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey60)), start + 1,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Makes the web addresses in the text links (addresses without a scheme open as http) and
     * returns it.
     */
    public static SpannableStringBuilder setUrlSpan(SpannableStringBuilder text) {
        addWebLinks(text);
        return text;
    }

    /**
     * Adds web links to what the view shows (text's content), keeping the links already on it,
     * and makes them clickable.
     */
    public static void addMXWebLinks(TextView view, SpannableStringBuilder text) {
        if (view == null) {
            return;
        }
        CharSequence shown = view.getText();
        if (shown == null || shown.length() == 0) {
            shown = text;
        }
        if (shown == null) {
            return;
        }
        Spannable spannable = shown instanceof Spannable ? (Spannable) shown : new SpannableString(shown);
        if (addWebLinks(spannable)) {
            view.setText(spannable);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static boolean addWebLinks(Spannable text) {
        boolean added = false;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (text.getSpans(start, end, URLSpan.class).length > 0) {
                continue;
            }
            String url = matcher.group();
            if (!url.toLowerCase(Locale.US).matches("^[a-z][a-z0-9+.-]*://.*")) {
                url = "http://" + url;
            }
            text.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            added = true;
        }
        return added;
    }
}
