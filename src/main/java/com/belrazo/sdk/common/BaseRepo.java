package com.belrazo.sdk.common;

import java.util.List;

/**
 * A list of things the SDK keeps for the host, and the changes to it.
 *
 * @param <T> the things listed
 */
public interface BaseRepo<T> {

    /**
     * Hears what was created, updated or deleted in a repo.
     */
    interface OnRepoChangedListener<T> {
        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }

    /**
     * @return the things in the repo now
     */
    List<T> getList();

    /**
     * Sets the one listener of the repo's changes; null stops them.
     */
    void setOnChangedListener(OnRepoChangedListener<T> listener);

    /**
     * Stops the changes and releases the repo.
     */
    void cleanup();
}
