package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class CopyTodoCallback implements Interactor.Callback<Void> {
    final TodoDetailsPresenterImpl presenter;

    CopyTodoCallback(TodoDetailsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoDetailsPresenterImpl.TAG, "copyTodo: success");
        // isMove is read when the copy completes, so it reflects the most recent copyOrMoveTo
        // call.
        if (presenter.isMove) {
            // a move is a copy followed by deleting the original
            presenter.interactor.deleteTodo(new MoveDeleteCallback(this));
        } else {
            presenter.hideProgress();
            if (presenter.mView != null) {
                presenter.mView.showCopySuccessMessage();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoDetailsPresenterImpl.TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
        presenter.hideProgress();
        presenter.showError(message);
    }

}
