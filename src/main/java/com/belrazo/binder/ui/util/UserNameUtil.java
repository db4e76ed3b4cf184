package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;

import java.util.Locale;

/**
 * Names of users as the UI shows them, made from their first and last names, falling back to the
 * e-mail and then to the user's (or team's) name. Never null.
 */
public class UserNameUtil {

    private UserNameUtil() {
    }

    /**
     * "First Last"; the e-mail when both are empty; the name otherwise; "" for null.
     */
    public static String getActorFullName(UserObject user) {
        if (user == null) {
            return "";
        }
        String name = CoreStringUtil.getFullName(user.getFirstName(), user.getLastName(), user.getEmail(), "");
        if (TextUtils.isEmpty(name)) {
            name = user.getName();
        }
        return name == null ? "" : name;
    }

    /**
     * The first name, or the full name when there is none.
     */
    public static String getActorFirstName(UserObject user) {
        if (user == null) {
            return "";
        }
        String first = user.getFirstName();
        return TextUtils.isEmpty(first) ? getActorFullName(user) : first;
    }

    public static String getFirstName(Me me) {
        return getActorFirstName(me);
    }

    /**
     * The name the user goes by (their name as set), else the full name.
     */
    public static String getDisplayName(UserObject user) {
        if (user == null) {
            return "";
        }
        String name = user.getName();
        return TextUtils.isEmpty(name) ? getActorFullName(user) : name;
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        return feed == null ? "" : getActorFullName(feed.getActor());
    }

    /**
     * The full name of the user the feed acts on (an assignee, an invited member, ...).
     */
    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        return feed == null ? "" : getActorFullName(feed.getEffectedUser());
    }

    /**
     * Up to two capital letters: of the first and last names, else the first letter of the name
     * or e-mail; "" for null.
     */
    public static String getInitials(UserObject user) {
        if (user == null) {
            return "";
        }
        String initials = getInitials(user.getFirstName(), user.getLastName());
        if (TextUtils.isEmpty(initials)) {
            initials = getInitials(getActorFullName(user), null);
        }
        return initials;
    }

    /**
     * The first letters of the two names, upper-cased: ("Jane", "Doe") gives "JD", ("Jane", null)
     * gives "J".
     */
    public static String getInitials(CharSequence firstName, CharSequence lastName) {
        StringBuilder initials = new StringBuilder();
        appendInitial(initials, firstName);
        appendInitial(initials, lastName);
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    private static void appendInitial(StringBuilder initials, CharSequence name) {
        if (name == null) {
            return;
        }
        String trimmed = name.toString().trim();
        if (!trimmed.isEmpty()) {
            initials.appendCodePoint(trimmed.codePointAt(0));
        }
    }
}
