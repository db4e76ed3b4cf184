package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * The action panel as its presenter sees it.
 */
public interface ActionPanelView {
    void setActiveTools(List<ToolEntry> tools);

    void showProgress();

    void hideProgress();

    void showError(String message);
}
