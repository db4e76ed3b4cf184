package com.belrazo.binder.model.interactor;

/** What the model's interactors share: the callback through which a request answers. */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
