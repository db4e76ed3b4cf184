package com.belrazo.binder.ui.importer;

import android.view.View;

/**
 * One entry of the add-file picker as it is shown: its label, icon and what a tap does. Entries a
 * host adds have no id (-1).
 */
public class AddFileEntry {
    private final int id;
    private final String label;
    private final int iconResId;
    private final View.OnClickListener onClickListener;

    public AddFileEntry(int id, String label, int iconResId, View.OnClickListener onClickListener) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.onClickListener = onClickListener;
    }

    public AddFileEntry(String label, int iconResId, View.OnClickListener onClickListener) {
        this(-1, label, iconResId, onClickListener);
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
