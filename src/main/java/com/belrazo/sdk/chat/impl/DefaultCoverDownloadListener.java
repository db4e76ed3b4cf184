package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * The default cover download listener.
 * Deal with the downloading result for default cover.
 */
class DefaultCoverDownloadListener implements EntityBase.OnDownloadListener {

    final CoverDownloadListener downloadListener;

    final String fallbackPath;

    DefaultCoverDownloadListener(CoverDownloadListener downloadListener, String fallbackPath) {
        this.downloadListener = downloadListener;
        this.fallbackPath = fallbackPath;
    }

    @Override
    public void onComplete(String entityId, String path) {
        // An empty branding path falls back to the bundled image, so a completed download always
        // delivers a path.
        if (TextUtils.isEmpty(path)) {
            //No download path for default branding cover, use the bundled default cover.
            path = downloadListener.chat.getDefaultCoverPath();
        }
        downloadListener.callback.onCompleted(path);
    }

    @Override
    public void onProgressUpdate(String entityId, long current, long total) {

    }

    @Override
    public void onError(String entityId, int errorCode, String errorMessage) {
        // A branding failure does not report an error; the original callback completes with
        // fallbackPath.
        downloadListener.callback.onCompleted(fallbackPath);
    }
}
