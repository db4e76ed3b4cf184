/*
 * Ends a move once the source to-do has been deleted after a successful copy. Progress is hidden,
 * and an attached view is closed and shows a move success message. A failed delete hides progress
 * and shows the error.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class TodoMoveCleanupCallback implements Interactor.Callback<Void> {
    final TodoCopyCallback copyCallback;

    TodoMoveCleanupCallback(TodoCopyCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoFlowEditorPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        // This progress was shown in processEvent when the target binder was picked.
        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.mView != null) {
            copyCallback.presenter.mView.closeView();
            copyCallback.presenter.mView.showMoveSuccessMessage();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoFlowEditorPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showError(message);
    }
}
