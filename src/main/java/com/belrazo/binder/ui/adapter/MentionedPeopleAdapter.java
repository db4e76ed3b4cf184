/*
 * Lists mention candidates of any type in a filterable list. The constructor adds all the given
 * items, isMatched decides which stay for the filter text, and newView and bindView build and fill
 * each row. Rows are built in code as a horizontal LinearLayout whose first child is the avatar
 * and second the name; bindView finds them by that order. Both matching and display use nameOf, so
 * the text matched is the text shown.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

/**
 * The people (members, team members, bots) offered when "@" is typed: each row shows an avatar and
 * the display name, and the filter text matches within the display name.
 */
public class MentionedPeopleAdapter<T> extends FilterableArrayAdapter<T> {

    public MentionedPeopleAdapter(Context context, List<T> people) {
        super(context);
        addAll(people);
    }

    @Override
    public boolean isMatched(T item, String filterText) {
        // A null or empty filter keeps every item; otherwise the match is a case-insensitive
        // substring of the display name, so "an" matches "Jane Doe".
        return TextUtils.isEmpty(filterText)
                || nameOf(item).toLowerCase().contains(filterText.toLowerCase());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
        // Sizes are given in dp and turned into pixels: at density 2 the padding is 16 px and the
        // avatar 64 px square.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        // The row sits in a list, so it takes AbsListView layout params.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int size = (int) (32 * density);
        // Added first so bindView can find it as child 0; the name view becomes child 1.
        row.addView(new MXAvatarImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setPadding(padding, 0, 0, 0);
        row.addView(name);
        return row;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        T item = getItem(position);
        ViewGroup row = (ViewGroup) view;
        MXAvatarImageView avatar = (MXAvatarImageView) row.getChildAt(0);
        // Only a UserObject has a picture and initials; any other item gets an empty avatar.
        if (item instanceof UserObject) {
            UserObject user = (UserObject) item;
            avatar.setAvatarPicture(user.getPicture(), UserNameUtil.getInitials(user));
        } else {
            avatar.setAvatarPicture(null, null);
        }
        ((TextView) row.getChildAt(1)).setText(nameOf(item));
    }

    /**
     * A UserObject gives its display name; anything else gives String.valueOf, which is "null" for
     * a null item.
     */
    private static String nameOf(Object item) {
        return item instanceof UserObject ? UserNameUtil.getDisplayName((UserObject) item) : String.valueOf(item);
    }
}
