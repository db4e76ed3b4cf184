package com.belrazo.binder.ui.base;

import android.view.View;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * How a screen wants the bar above it: either the container's own bar, set up by
 * {@link #configure(ActionBarView)}, or (when {@link #hasActionsView()}) a bar in the screen's own
 * view, set up by {@link #setupActionsView(View)}.
 */
public interface SimpleBarConfiguration {

    default void configure(ActionBarView actionBar) {
    }

    default boolean hasActionsView() {
        return false;
    }

    default void setupActionsView(View view) {
    }
}
