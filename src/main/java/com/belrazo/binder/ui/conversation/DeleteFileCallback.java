/*
 * Finishes a Replace answer: once the clashing file is deleted, the waiting upload callback is
 * told to proceed with true. A delete error goes straight to that callback's onError.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.interactor.Interactor;

class DeleteFileCallback implements Interactor.Callback<Void> {
    final ReplaceChoice choice;

    DeleteFileCallback(ReplaceChoice choice) {
        this.choice = choice;
    }

    @Override
    public void onCompleted(Void data) {
        this.choice.checkCallback.callback.onCompleted(true);
    }

    @Override
    public void onError(int errorCode, String message) {
        this.choice.checkCallback.callback.onError(errorCode, message);
    }
}
