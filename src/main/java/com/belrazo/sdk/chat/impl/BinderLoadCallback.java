package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

class BinderLoadCallback implements ApiCallback<BinderObject> {
    final Interactor.Callback callback;
    final TodoRepoImpl impl;

    BinderLoadCallback(TodoRepoImpl todoRepoImpl, Interactor.Callback cb) {
        this.impl = todoRepoImpl;
        this.callback = cb;
    }

    @Override
    public void onCompleted(BinderObject result) {
        Log.e(TodoRepoImpl.TAG, "initBinderTodoListInteractor: loadBinder onComplete()");
        impl.interactor.init(result, new TodoListCallback(this));
        // A non-null callback from fetchTodos always subscribes; the null one from
        // setOnChangedListener subscribes only while the flag is still false.
        if (callback != null || !impl.subscribed) {
            impl.interactor.subscribe(callback);
            impl.subscribed = true;
        }
    }

    @Override
    public void onError(int err, String s) {
        Log.e(TodoRepoImpl.TAG, "initBinderTodoListInteractor: loadBinder onError() called with: " +
                "errorCode = {}, errorMsg = {}", err, s);
        // With a null callback the error is only logged; otherwise the original message is
        // replaced by the one for the converted code.
        if (callback != null) {
            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(err);
            s = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            callback.onError(errorCode, s);
        }
    }

}
