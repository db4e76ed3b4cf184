/*
 * Supplies Glide with an InputStream for a thumbnail produced by a TransferGetThumbnailTask.
 * loadData starts the task with a listener. A non-empty result path is opened as a file and handed
 * to the callback, while an empty path or a task failure is reported as a GlideException. The
 * opened stream is kept in a field so cleanup can close it after Glide has read it.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Entry thumb fetcher. Runs the thumbnail task of the entry and opens the resulting file.
 */

public class EntryThumbFetcher implements DataFetcher<InputStream> {

    private final TransferGetThumbnailTask thumbnailTask;
    private InputStream stream;

    public EntryThumbFetcher(@Nullable TransferGetThumbnailTask task) {
        thumbnailTask = task;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        do {
            // A null task returns without starting anything and without calling the callback.
            if (thumbnailTask == null) break;

            thumbnailTask.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {
                @Override
                public void onGetThumbnailSuccess(String path) {
                    if (TextUtils.isEmpty(path)) {
                        // An empty path counts as no thumbnail, even though the task reported
                        // success.
                        callback.onLoadFailed(new GlideException("no thumbnail"));
                        return;
                    }

                    try {
                        stream = new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (callback != null)
                        callback.onDataReady(stream);
                }

                @Override
                public void onGetThumbnailFailed(String entryId, int errCode, String errMsg) {
                    if (callback != null)
                        callback.onLoadFailed(new GlideException(errMsg));
                }
            });
        } while (false);
    }

    @Override
    public void cleanup() {
        try {
            // Releases the file handle opened on success; stream stays null if no file was ever
            // opened.
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Reported as local data, which Glide uses when deciding what to write to its disk cache.
        return DataSource.LOCAL;
    }
}
