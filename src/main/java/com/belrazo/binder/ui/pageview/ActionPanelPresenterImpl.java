/*
 * Builds the annotation tool list and hands it to the view as soon as the view attaches. The view
 * reference is held only from onViewCreate until onViewDestroy or cleanup, and initialize keeps no
 * state.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers all twelve annotation tools; the panel filters them with the host's tool mask.
 */
public class ActionPanelPresenterImpl implements ActionPanelPresenter {
    /**
     * Ids run from 0 to TOOL_COUNT - 1, so 12 gives the ids 0 to 11 that the interface promises.
     */
    private static final int TOOL_COUNT = 12;
    private ActionPanelView view;

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        this.view = view;
        view.setActiveTools(getActiveTools());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public List<ToolEntry> getActiveTools() {
        List<ToolEntry> tools = new ArrayList<>();
        for (int id = 0; id < TOOL_COUNT; id++) {
            tools.add(new ToolEntry(id, true));
        }
        return tools;
    }
}
