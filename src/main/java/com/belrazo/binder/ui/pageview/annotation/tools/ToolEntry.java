package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * One annotation tool of the tray: its id (0 to 11, the bit id + 1 of the tool mask), the button
 * it is shown on, and whether it is offered.
 */
public class ToolEntry {
    private final int id;
    private int viewId = -1;
    private final boolean active;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public boolean isActive() {
        return active;
    }
}
