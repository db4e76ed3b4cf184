package com.belrazo.sdk.common;

import android.view.View;

/**
 * A host's handler for a user's action; set on a controller, it replaces what the SDK would do.
 *
 * @param <T> what the action is about
 */
public interface ActionListener<T> {
    /**
     * @param view the view the user acted on, or null
     * @param data what the action is about
     */
    void onAction(View view, T data);
}
