package com.belrazo.binder.ui.pageview;

/**
 * What the action panel asks of its host besides the panel events.
 */
public interface ActionPanelCallback {
    void showRecIndicator(boolean show);
}
