package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps which adapter positions are selected, and whether the list is in selectable mode. The
 * holders bound at those positions are told at once when either changes.
 */
public class MultiSelector {

    private final SparseBooleanArray mSelections = new SparseBooleanArray();
    private final SelectableHolderCache mTracker = new SelectableHolderCache();
    private boolean mIsSelectable;

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public void setSelectable(boolean selectable) {
        mIsSelectable = selectable;
        refreshAllHolders();
    }

    /**
     * Files still uploading are never selected here.
     */
    public boolean isUploadingSelectable() {
        return false;
    }

    public boolean isSelected(int position, long id) {
        return mSelections.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        mSelections.put(position, selected);
        refreshHolder(mTracker.getHolder(position));
    }

    public void clearSelections() {
        mSelections.clear();
        refreshAllHolders();
    }

    /**
     * @return the selected positions, in ascending order
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mSelections.size(); i++) {
            if (mSelections.valueAt(i)) {
                positions.add(mSelections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * Remembers the holder now showing position and gives it the current state.
     */
    public void bindHolder(SelectableHolder holder, int position, long id) {
        mTracker.putHolder(holder, position);
        refreshHolder(holder);
    }

    /**
     * In selectable mode a tap flips the holder's selection and is consumed (true); otherwise it
     * is left to the caller.
     */
    public boolean tapSelection(SelectableHolder holder) {
        if (!mIsSelectable) {
            return false;
        }
        int position = holder.getPosition();
        setSelected(position, holder.getItemId(), !isSelected(position, holder.getItemId()));
        return true;
    }

    private void refreshAllHolders() {
        for (SelectableHolder holder : mTracker.getAllHolders()) {
            refreshHolder(holder);
        }
    }

    private void refreshHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectable(mIsSelectable);
        holder.setActivated(mSelections.get(holder.getPosition()));
    }
}
