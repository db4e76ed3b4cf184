package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter over a changing list (mOriginalValues) of which it shows the items that match the
 * last filter text (mShowingObjects), in the order of {@link #getComparator()}. Changes to the
 * list are shown on {@link #notifyDataSetChanged()}.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter implements Filterable {

    protected final List<T> mOriginalValues = new ArrayList<>();
    protected final List<T> mShowingObjects = new ArrayList<>();
    private final Context mContext;
    private String mFilterText;

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString();
            List<T> matched = new ArrayList<>();
            synchronized (mShowingObjects) {
                for (T item : mOriginalValues) {
                    if (isMatched(item, text)) {
                        matched.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mShowingObjects) {
                mShowingObjects.clear();
                mShowingObjects.addAll((List<T>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public FilterableDynamicArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @return whether the item is shown under the filter text
     */
    public abstract boolean isMatched(T item, String filterText);

    /**
     * @return the order of the items, or null for the order they came in
     */
    protected abstract Comparator<? super T> getComparator();

    protected abstract View newView(Context context, int position, ViewGroup parent, int itemViewType);

    protected abstract void bindView(View view, Context context, int position);

    /**
     * Shows the items that match the text, from now on; the result arrives a moment later.
     */
    public void filter(String filterText) {
        mFilterText = filterText;
        getFilter().filter(filterText);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public void add(T item) {
        synchronized (mShowingObjects) {
            mOriginalValues.add(item);
            if (mFilterText == null || isMatched(item, mFilterText)) {
                mShowingObjects.add(item);
            }
        }
    }

    public void addAll(Collection<? extends T> items) {
        for (T item : items) {
            add(item);
        }
    }

    public void remove(T item) {
        synchronized (mShowingObjects) {
            mOriginalValues.remove(item);
            mShowingObjects.remove(item);
        }
    }

    public void clear() {
        synchronized (mShowingObjects) {
            mOriginalValues.clear();
            mShowingObjects.clear();
        }
    }

    /**
     * Puts the items in the order of {@link #getComparator()}.
     */
    public void sort() {
        Comparator<? super T> comparator = getComparator();
        if (comparator != null) {
            synchronized (mShowingObjects) {
                Collections.sort(mOriginalValues, comparator);
                Collections.sort(mShowingObjects, comparator);
            }
        }
    }

    /**
     * @return the position of the item among the shown ones, or -1
     */
    public int getPosition(T item) {
        return mShowingObjects.indexOf(item);
    }

    @Override
    public int getCount() {
        return mShowingObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mShowingObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }
}
