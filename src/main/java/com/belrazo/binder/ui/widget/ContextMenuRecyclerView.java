/*
 * Builds the context menu info itself, because RecyclerView does not supply one for its rows. When
 * a child asks for a context menu, setMenuInfo() finds the row holding that child and records the
 * row view, its adapter position and its item id. The framework then reads this record back
 * through getContextMenuInfo() while it builds the menu.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * A list whose context menu, opened by a long press on a row, carries an
 * AdapterView.AdapterContextMenuInfo with that row's position and id.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    /**
     * Holds the row of the most recent context menu request; it is not reset afterwards.
     */
    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // The && short-circuits, so no menu opens when the view is not inside a row with a known
        // position. The info is stored before super builds the menu, which reads it.
        return setMenuInfo(originalView) && super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return setMenuInfo(originalView) && super.showContextMenuForChild(originalView, x, y);
    }

    private boolean setMenuInfo(View originalView) {
        View row = findContainingItemView(originalView);
        // getChildAdapterPosition() gives NO_POSITION for a row that is being removed or that the
        // adapter has not bound yet.
        int position = row == null ? NO_POSITION : getChildAdapterPosition(row);
        if (position == NO_POSITION) {
            return false;
        }
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row, position, getAdapter().getItemId(position));
        return true;
    }
}
