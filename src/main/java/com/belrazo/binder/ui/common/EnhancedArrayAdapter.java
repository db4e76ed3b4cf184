/*
 * Shares one list between the base ArrayAdapter and subclasses through mObjects, so the base
 * class's add and remove methods and the subclass work on the same items. Each row comes from
 * getView, which asks the subclass for a new view only when nothing is recycled and then always
 * hands the row to bindView to fill.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter whose rows the subclass makes ({@link #newView}) and fills ({@link #bindView}).
 * mObjects is the list the adapter shows.
 */
public abstract class EnhancedArrayAdapter<T> extends ArrayAdapter<T> {

    protected final List<T> mObjects;

    public EnhancedArrayAdapter(Context context) {
        // The list starts empty; items come later through the adapter's add methods or mObjects.
        this(context, new ArrayList<T>());
    }

    private EnhancedArrayAdapter(Context context, List<T> objects) {
        // Resource id 0 is passed because getView below makes every row itself.
        super(context, 0, objects);
        mObjects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Only a null convertView costs a new row, built for the item's view type; a recycled
            // row is refilled below.
            view = newView(getContext(), position, parent, getItemViewType(position));
        }
        bindView(view, getContext(), position);
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int itemViewType);

    protected abstract void bindView(View view, Context context, int position);
}
