package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Second step of a move: the delete of the original. It reaches the presenter through the copy
 * callback.
 */
class MoveDeleteCallback implements Interactor.Callback<Void> {
    final CopyTodoCallback copyCallback;

    MoveDeleteCallback(CopyTodoCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.mView != null) {
            copyCallback.presenter.mView.closeView();
            copyCallback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(message);
    }

}
