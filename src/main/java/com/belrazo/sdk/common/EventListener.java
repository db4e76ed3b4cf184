package com.belrazo.sdk.common;

/**
 * A host's listener for something that happened in the SDK.
 *
 * @param <T> what happened
 */
public interface EventListener<T> {
    void onEvent(T event);
}
