/*
 * Supplies Glide with an InputStream for a BinderPage thumbnail. loadData asks the page to
 * download its thumbnail. On completion a non-empty path is opened as a file and handed to the
 * callback, while an empty path, a file that cannot be opened or a download error is reported as a
 * failure. The stream is kept in a field so cleanup can close it, and progress updates are
 * ignored.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Page thumbnail fetcher. Downloads the thumbnail of the page and opens the resulting file.
 */

public class PageThumbFetcher implements DataFetcher<InputStream> {

    private final BinderPage page;
    private InputStream stream;

    public PageThumbFetcher(@Nullable BinderPage page) {
        this.page = page;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        do {

            // A null page returns without starting a download and without calling the callback.
            if (page == null) break;

            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String oid, String path) {
                    if (TextUtils.isEmpty(path)) {
                        callback.onLoadFailed(new GlideException("no thumbnail"));
                        return;
                    }
                    try {
                        stream = new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        // Unlike an empty path, a missing file is reported with the
                        // FileNotFoundException itself rather than a new GlideException.
                        callback.onLoadFailed(e);
                        return;
                    }
                    if (callback != null) {
                        callback.onDataReady(stream);
                    }
                }

                @Override
                public void onError(String oid, final int errCode, final String errMsg) {
                    if (callback != null)
                        callback.onLoadFailed(new GlideException(errMsg));
                }

                @Override
                public void onProgressUpdate(String oid, long current, long total) {

                }
            });
        } while (false);
    }

    @Override
    public void cleanup() {
        try {
            // Releases the file handle opened in onComplete; stream stays null if no file was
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
        return DataSource.LOCAL;
    }
}
