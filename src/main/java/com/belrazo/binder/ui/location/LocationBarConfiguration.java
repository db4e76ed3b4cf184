/*
 * Sets up the location picker's action bar with a bold Send button, a plain Cancel button and a
 * localized title, and wires both buttons to one click listener that calls back into the fragment.
 */
package com.belrazo.binder.ui.location;

import android.text.TextUtils;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

class LocationBarConfiguration implements SimpleBarConfiguration {
    final LocationFragment fragment;

    LocationBarConfiguration(LocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
     public void configure(ActionBarView actionBarView) {
        // The fragment keeps this bar so it can hide it in search mode and test its visibility to
        // tell which list is showing.
        fragment.actionBarView = actionBarView;
        String title = null;
        if (TextUtils.isEmpty(title)) {
            title = fragment.getString(R.string.Location);
        }
        actionBarView.showRightButtonAsBold(R.string.Send);
        actionBarView.showLeftButtonAsNormal(R.string.Cancel);
        actionBarView.setTitle(title);
        actionBarView.setOnClickListener(new BarButtonClickListener(this));
    }

}
