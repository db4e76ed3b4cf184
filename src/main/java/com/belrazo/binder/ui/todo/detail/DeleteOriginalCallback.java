package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Second step of a move, run only after the copy succeeded. On error the copy already exists and
 * the original remains. On success the details are hidden, if a view exists.
 */
class DeleteOriginalCallback implements Interactor.Callback<Void> {
    final CopyTodoCallback callback;

    DeleteOriginalCallback(CopyTodoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.d(TodoDetailPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        callback.presenter.hideProgress();
        if (callback.presenter.mView != null) {
            callback.presenter.mView.hideTodoDetails();
            callback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        callback.presenter.hideProgress();
        callback.presenter.showError(message);
    }
}
