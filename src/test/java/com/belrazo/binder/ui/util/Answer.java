/*
 * Collects one callback answer for a test, serving both the SDK's API callback and the interactor
 * callback: onCompleted stores the result, onError fails at once, and get asserts completion, so
 * the call must answer before get runs.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;

/** Catches an answer, which must come and be no error. */
public final class Answer<T> implements ApiCallback<T>, Interactor.Callback<T> {
    public T value;
    public boolean completed;

    @Override
    public void onCompleted(T result) {
        value = result;
        completed = true;
    }

    @Override
    public void onError(int code, String message) {
        throw new AssertionError(code + " " + message);
    }

    public T get() {
        assertTrue(completed);
        return value;
    }
}
