/*
 * Receives the result of the cover download that ChatImpl.fetchCover starts and passes it on to
 * the caller's callback. A non-empty path goes straight through. An empty one starts a lookup of
 * the branding default cover, which DefaultCoverDownloadListener handles by reading this
 * listener's chat and callback fields directly. Download errors are turned into SDK codes before
 * they reach the callback.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

/**
 * The Listener for cover downloading
 * help to deal with downloading results.
 */
class CoverDownloadListener implements EntityBase.OnDownloadListener {

    final ChatImpl chat;

    final ApiCallback callback;

    CoverDownloadListener(ChatImpl chat, ApiCallback callback) {
        this.chat = chat;
        this.callback = callback;
    }

    @Override
    public void onComplete(String entityId, String result) {
        Log.i(ChatImpl.logTag, "fetchCover() completed with result = {}", result);
        // TextUtils.isEmpty treats both null and "" as no cover; that empty result is kept as the
        // fallback path, which is reported if the branding lookup fails.
        if (TextUtils.isEmpty(result)) {
            //no cover downloaded, fall back to the default branding cover.
            Branding.getInstance().getDefaultBrandingCoverPath(
                    new DefaultCoverDownloadListener(CoverDownloadListener.this, result));
        } else {
            //cover downloaded.
            callback.onCompleted(result);
        }
    }

    /**
     * Progress is ignored; only completion or error reaches the callback.
     */
    @Override
    public void onProgressUpdate(String entityId, long current, long total) {}

    @Override
    public void onError(String entityId, int errorCode, String errorMessage) {
        Log.e(ChatImpl.logTag, "fetchCover() failed with errorCode = {}, error message = {}",
                errorCode, errorMessage);

        int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        String convertedErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(convertedErrorCode);
        callback.onError(convertedErrorCode, convertedErrorMessage);
    }
}
