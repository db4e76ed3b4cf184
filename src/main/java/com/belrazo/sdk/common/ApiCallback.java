package com.belrazo.sdk.common;

/**
 * Hears how a call of the SDK's API ends: with its result, or with an SDK error code and its text.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMsg);
}
