package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * Gives the action panel the annotation tools it offers.
 */
public interface ActionPanelPresenter {
    void initialize(Context context);

    void onViewCreate(ActionPanelView view);

    void onViewDestroy();

    void cleanup();

    /** @return a new list of the tools, ids 0 to 11, in tray order */
    List<ToolEntry> getActiveTools();
}
