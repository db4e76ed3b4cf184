package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps adapter positions to holders. Weak references keep the cache from holding recycled or
 * detached views alive.
 */
class SelectableHolderCache {

    private SparseArray<WeakReference<SelectableHolder>> holders = new SparseArray<>();

    public SelectableHolder getHolder(int position) {
        WeakReference<SelectableHolder> weakReference = holders.get(position);
        if (weakReference == null) {
            return null;
        }

        SelectableHolder holder = weakReference.get();

        // Verify the holder still represents the same data set object which was bound
        // when it was cached.  Objects can get re-used or moved to a different position
        // and we need to make sure we aren't referring to a stale holder.
        if (holder != null && holder.getPosition() == position) {
            return holder;
        }

        // Either we lost the strong reference or our holder is out
        // of date, so remove it from the cache and continue.
        holders.remove(position);
        return null;
    }

    public void putHolder(SelectableHolder holder, int position) {
        // A later put at the same position replaces the earlier holder.
        holders.put(position, new WeakReference<>(holder));
    }

    public List<SelectableHolder> getAllHolders() {
        List<SelectableHolder> allHolders = new ArrayList<>();

        //noinspection ForLoopReplaceableByForEach
        for (int i = holders.size() - 1; i >= 0; i--) {
            int key = holders.keyAt(i);
            SelectableHolder holder = getHolder(key);
            if (holder != null) {
                allHolders.add(0, holder);
            }
        }

        return allHolders;
    }

}
