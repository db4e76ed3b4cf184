/*
 * Turns the duplicate-name lookup into a go or no-go answer. With no clash the upload callback
 * gets true at once. With a clash, a ReplaceChoice is stored in the presenter's replace map and
 * the view shows the replace prompt, whose answer later arrives through setReplaceFileAction.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;

class ReplaceCheckCallback implements Interactor.Callback<BinderFile> {
    final BinderPresenterImpl presenter;
    final Interactor.Callback callback;
    final String name;

    ReplaceCheckCallback(BinderPresenterImpl presenter, Interactor.Callback callback, String name) {
        this.presenter = presenter;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void onCompleted(BinderFile data) {
        if (null == data) {
            this.callback.onCompleted(true);
        } else {
            ReplaceChoice choice = new ReplaceChoice(this, data);
            if (this.presenter.mView != null) {
                // The key handed to the view is the choice's toString(), and the view passes it
                // back to setReplaceFileAction. Without a view, the choice is neither stored nor
                // answered.
                this.presenter.replaceFileActions.put(choice.toString(), choice);
                this.presenter.mView.showReplaceFileView(this.name, choice.toString());
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        this.callback.onError(errorCode, message);
    }
}
