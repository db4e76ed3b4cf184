/*
 * One pending answer to a replace prompt. Replace deletes the existing file and then proceeds,
 * keep both proceeds alongside the existing file, and cancel tells the upload callback false.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;

import java.util.Arrays;

class ReplaceChoice implements BinderPresenterImpl.ReplaceFileListener {
    final BinderFile file;
    final ReplaceCheckCallback checkCallback;

    ReplaceChoice(ReplaceCheckCallback checkCallback, BinderFile file) {
        this.checkCallback = checkCallback;
        this.file = file;
    }

    @Override
    public void onReplace() {
        this.checkCallback.presenter.fileFolderInteractor.deleteFiles(Arrays.asList(file), new DeleteFileCallback(this));
    }

    @Override
    public void onKeepBoth() {
        this.checkCallback.callback.onCompleted(true);
    }

    @Override
    public void onCancel() {
        this.checkCallback.callback.onCompleted(false);
    }
}
