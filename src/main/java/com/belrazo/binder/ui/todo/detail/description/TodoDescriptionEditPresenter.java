/*
 * Each save builds a one-off profile interactor with no change callback, and a progress indicator
 * covers the request. On error the screen stays open with the typed text.
 */
package com.belrazo.binder.ui.todo.detail.description;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Saves the note of the to-do, then closes the view; an unchanged note just closes it.
 */
class TodoDescriptionEditPresenter extends MvpPresenterBase<TodoDescriptionEditFragment, BinderTodo> {

    void saveNote(String note) {
        // TextUtils.equals treats two nulls as equal, so an empty-note to-do with null text closes
        // without a request.
        if (TextUtils.equals(note, mTarget.getNote())) {
            mView.close();
            return;
        }
        showProgress();
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(mTarget, null);
        interactor.updateNote(note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
                // The view may have been destroyed while the request was running.
                if (mView != null) {
                    mView.close();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                // On failure the screen stays open, and the edited text can be saved again.
                showError(message);
            }
        });
    }
}
