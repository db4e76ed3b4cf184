package com.belrazo.binder.model.interactor;

/**
 * Hears the public links of a binder's content: the page to view it, its picture, and the download
 * link, which carries the link's token as its last parameter ("&amp;t=...").
 */
public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
