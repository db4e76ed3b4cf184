package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.security.MessageDigest;

/**
 * Represents page thumbnail key cached by glide.
 */

public class PageThumbKey implements Key {

    private final String cacheKey;

    private PageThumbKey(BinderPage page) {
        // key is object id, page id and thumbnail sequence
        cacheKey = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey.getBytes());
    }
}
