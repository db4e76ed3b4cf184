/*
 * Keeps UserBinder rows that match the filter by a case-insensitive substring of their display
 * title, and orders them with the binder whose id equals currentBinderId ahead of the rest, then
 * by title ignoring case. FilterableArrayAdapter calls isMatched and getComparator. A binder with
 * a null title is treated as having an empty one.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.Comparator;

/**
 * The binders of the chooser, filtered and sorted by title, the binder the user comes from first.
 * The rows are the subclass's; while the list scrolls, changes wait for the next refresh.
 */
public abstract class BindersAdapter extends FilterableArrayAdapter<UserBinder> {

    /**
     * Read on every comparison, so a new value changes the order only when the list is next
     * sorted.
     */
    private String currentBinderId;

    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView text;
        public ImageView accessory;
        public ImageView extIndicator;
    }

    public BindersAdapter(Context context) {
        super(context);
    }

    public void setCurrentBinderId(String binderId) {
        currentBinderId = binderId;
    }

    public void setScrolling(boolean scrolling) {
        setNotifyOnChange(!scrolling);
    }

    @Override
    public boolean isMatched(UserBinder binder, String filterText) {
        // An empty or null filter keeps every row. Example: filter "Ta" and title "Team Plans"
        // become "ta" and "team plans", which match.
        return TextUtils.isEmpty(filterText)
                || titleOf(binder).toLowerCase().contains(filterText.toLowerCase());
    }

    @Override
    protected Comparator<? super UserBinder> getComparator() {
        return new Comparator<UserBinder>() {
            @Override
            public int compare(UserBinder a, UserBinder b) {
                // If exactly one of the two is the current binder, it goes first. If both or
                // neither are, the titles decide.
                boolean aCurrent = TextUtils.equals(a.getBinderId(), currentBinderId);
                if (aCurrent != TextUtils.equals(b.getBinderId(), currentBinderId)) {
                    return aCurrent ? -1 : 1;
                }
                return titleOf(a).compareToIgnoreCase(titleOf(b));
            }
        };
    }

    /**
     * With the null-to-empty mapping, toLowerCase and compareToIgnoreCase never see null, and
     * untitled binders sort before titled ones.
     */
    private static String titleOf(UserBinder binder) {
        String title = BinderUtil.getDisplayTitle(binder);
        return title == null ? "" : title;
    }
}
