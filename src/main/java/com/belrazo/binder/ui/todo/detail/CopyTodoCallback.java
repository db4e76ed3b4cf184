package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {
    final TodoDetailPresenterImpl presenter;

    CopyTodoCallback(TodoDetailPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void response) {
        Log.d(TodoDetailPresenterImpl.TAG, "onCompleted called with: response = {}", response);
        if (presenter.isMove) {
            // Progress stays visible here because the move finishes in DeleteOriginalCallback once
            // the delete returns.
            presenter.profileInteractor.deleteTodo(new DeleteOriginalCallback(this));
        } else {
            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }
}
