package com.belrazo.binder.ui.files;

/**
 * A row holder a {@link MultiSelector} can select: its selectable mode and its activated
 * (selected) state, at its adapter position.
 */
public interface SelectableHolder {

    void setSelectable(boolean selectable);

    boolean isSelectable();

    void setActivated(boolean activated);

    boolean isActivated();

    int getPosition();

    long getItemId();
}
