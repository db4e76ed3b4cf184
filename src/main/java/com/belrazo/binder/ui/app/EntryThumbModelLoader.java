/*
 * Glide model loader that turns a TransferGetThumbnailTask into a fetch of its thumbnail as an
 * InputStream. The nested Factory is the only way to construct it, and the loader accepts every
 * task model.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

/**
 * Entry model loader, returns a fetcher that loads the entry's thumbnail.
 */

public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new EntryThumbModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

    private EntryThumbModelLoader() {
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(TransferGetThumbnailTask task, int width,
                                               int height, Options options) {
        // The cache key wraps the task object, so loads for tasks that are equal by equals and
        // hashCode share a cache entry; each load gets a new EntryThumbFetcher.
        return new LoadData<>(new ObjectKey(task), new EntryThumbFetcher(task));
    }

    @Override
    public boolean handles(TransferGetThumbnailTask task) {
        // Every task is accepted, whatever the outcome of its fetch.
        return true;
    }
}
