package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A filterable adapter that, like an ArrayAdapter, shows its changes at once unless told
 * otherwise ({@link #setNotifyOnChange(boolean)}), and keeps the filter text it was given. An
 * item matches when its text contains the filter text, ignoring case.
 */
public abstract class FilterableArrayAdapter<T> extends FilterableDynamicArrayAdapter<T> {

    private boolean mNotifyOnChange = true;
    private String mFilterString;

    public FilterableArrayAdapter(Context context) {
        super(context);
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Filters the items by the text.
     */
    public void setFilterString(String filterString) {
        mFilterString = filterString;
        filter(filterString);
    }

    /**
     * Filters the items again by the last filter text.
     */
    public void filter() {
        filter(mFilterString);
    }

    /**
     * @return all items, matching the filter or not
     */
    public ArrayList<T> getOriginalValues() {
        return new ArrayList<>(mOriginalValues);
    }

    @Override
    public boolean isMatched(T item, String filterText) {
        return TextUtils.isEmpty(filterText)
                || String.valueOf(item).toLowerCase().contains(filterText.toLowerCase());
    }

    @Override
    protected Comparator<? super T> getComparator() {
        return null;
    }

    @Override
    public void add(T item) {
        super.add(item);
        changed();
    }

    @Override
    public void addAll(Collection<? extends T> items) {
        for (T item : items) {
            super.add(item);
        }
        changed();
    }

    @Override
    public void remove(T item) {
        super.remove(item);
        changed();
    }

    @Override
    public void clear() {
        super.clear();
        changed();
    }

    private void changed() {
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }
}
