/*
 * Glide module that registers the app's two thumbnail model loaders and sets the view tag id Glide
 * uses.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;
import com.belrazo.sdk.R;

import java.io.InputStream;

public class MXGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on each target view under this tag id instead of the default
        // tag, which leaves setTag(Object) free for other use.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        PageThumbModelLoader.Factory factory = new PageThumbModelLoader.Factory();
        // append places these loaders after any already registered for the same model and data
        // types.
        registry.append(BinderPage.class, InputStream.class, factory);
        EntryThumbModelLoader.Factory enterFac = new EntryThumbModelLoader.Factory();
        registry.append(TransferGetThumbnailTask.class, InputStream.class, enterFac);
    }
}
