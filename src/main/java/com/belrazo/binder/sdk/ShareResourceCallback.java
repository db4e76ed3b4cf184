package com.belrazo.binder.sdk;

/**
 * Registered by the host to hear that sharing a file or page failed.
 */
public interface ShareResourceCallback {
    void shareResourceFailed(int errorCode, String message);
}
