/*
 * Glide model loader that turns a BinderPage into a PageThumbFetcher load; it can be created only
 * through its nested Factory.
 */
package com.belrazo.binder.ui.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

/**
 * Page model loader, returns a fetcher that loads the page's thumbnail.
 */

public class PageThumbModelLoader implements ModelLoader<BinderPage, InputStream> {

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        @Override
        public ModelLoader<BinderPage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PageThumbModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

    private PageThumbModelLoader() {
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(BinderPage page, int width,
                                               int height, Options options) {
        // Every page gets Glide's EmptySignature as its key, so the key itself does not vary with
        // the page; a new PageThumbFetcher is made for each load.
        return new LoadData<>(EmptySignature.obtain(), new PageThumbFetcher(page));
    }

    @Override
    public boolean handles(@NonNull BinderPage page) {
        // Every BinderPage model is accepted, including pages whose fetch later fails.
        return true;
    }
}
