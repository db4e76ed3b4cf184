/*
 * Fetches the thumbnail of a single entry and turns the entry's three-callback download listener
 * into a simpler success-or-failure listener. execute asks the entry for its thumbnail path. On
 * completion the local path goes to onGetThumbnailSuccess. On error the entry's id is added to the
 * code and message, because the download callback itself only carries a request id. Progress
 * reports are dropped, and each call to execute asks the entry again.
 */
package com.belrazo.binder.ui.transfer;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;

/**
 * Gets the thumbnail of an entry offered for transfer (a file of an agent). Glide loads it as a
 * model (see EntryThumbModelLoader).
 */
public class TransferGetThumbnailTask {

    public interface OnGetThumbnailTaskListener {
        void onGetThumbnailSuccess(String path);

        void onGetThumbnailFailed(String entryId, int errCode, String errMsg);
    }

    private final Entry mEntry;

    public TransferGetThumbnailTask(Entry entry) {
        mEntry = entry;
    }

    public void execute(final OnGetThumbnailTaskListener listener) {
        mEntry.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                listener.onGetThumbnailSuccess(path);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                listener.onGetThumbnailFailed(mEntry.getId(), errorCode, message);
            }

            // Progress is ignored; the listener only learns of the final outcome.
            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }
}
