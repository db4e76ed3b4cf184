package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class TodoCopyCallback implements Interactor.Callback<Void> {
    final TodoFlowEditorPresenterImpl presenter;

    TodoCopyCallback(TodoFlowEditorPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void aVoid) {
        Log.i(TodoFlowEditorPresenterImpl.TAG, "copyTodo: success");
        if (presenter.moveMode) {
            // The original is deleted only after the copy has succeeded.
            presenter.profileInteractor.deleteTodo(
                    new TodoMoveCleanupCallback(this));
        } else {
            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoFlowEditorPresenterImpl.TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }
}
