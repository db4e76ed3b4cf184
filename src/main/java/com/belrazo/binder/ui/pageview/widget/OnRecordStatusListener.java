package com.belrazo.binder.ui.pageview.widget;

/**
 * Hears the seconds of a running clip recording.
 */
public interface OnRecordStatusListener {
    void onRecordTimeTick(int seconds);
}
