/*
 * Swaps an item view's background between a selection-mode drawable and a default drawable as its
 * selectable flag changes. It stores the activated state on the item view itself, which
 * PageViewHolder reads back after a tap. The flag starts false.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SwappingHolder extends MultiSelectorBindingHolder implements SelectableHolder {
    private Drawable selectionModeBackgroundDrawable;
    private Drawable defaultModeBackgroundDrawable;
    private boolean selectable = false;

    public SwappingHolder(View itemView) {
        this(itemView, null);
    }

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView, multiSelector);
    }

    public Drawable getSelectionModeBackgroundDrawable() {
        return selectionModeBackgroundDrawable;
    }

    public void setSelectionModeBackgroundDrawable(Drawable selectionModeBackgroundDrawable) {
        this.selectionModeBackgroundDrawable = selectionModeBackgroundDrawable;
        // A new drawable is applied at once only if it belongs to the mode currently in effect;
        // otherwise it waits for the next mode switch.
        if (selectable) {
            itemView.setBackgroundDrawable(selectionModeBackgroundDrawable);
        }
    }

    public Drawable getDefaultModeBackgroundDrawable() {
        return defaultModeBackgroundDrawable;
    }

    public void setDefaultModeBackgroundDrawable(Drawable defaultModeBackgroundDrawable) {
        this.defaultModeBackgroundDrawable = defaultModeBackgroundDrawable;
        if (!selectable) {
            itemView.setBackgroundDrawable(defaultModeBackgroundDrawable);
        }
    }

    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelectable(boolean selectable) {
        boolean oldVal = this.selectable;
        this.selectable = selectable;
        // The background is replaced only on an actual change, so setting the same mode again
        // leaves the current background alone.
        if (oldVal != selectable) {
            itemView.setBackgroundDrawable(
                    selectable ? selectionModeBackgroundDrawable : defaultModeBackgroundDrawable);
        }
    }
}
