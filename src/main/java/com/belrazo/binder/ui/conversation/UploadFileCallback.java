/*
 * Links the name check to the real upload of one file. UploadResultCallback then lowers the
 * counter once the upload settles.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

/**
 * Runs the upload once the name check allows it. A false answer (cancel) counts as a finished
 * upload and lowers pendingUploadCount.
 */
class UploadFileCallback implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    final BinderFolder folder;
    final String path;
    final String name;

    UploadFileCallback(BinderPresenterImpl presenter, BinderFolder folder, String path, String name) {
        this.presenter = presenter;
        this.folder = folder;
        this.path = path;
        this.name = name;
    }

    @Override
    public void onCompleted(Boolean data) {
        if (data) {
            // After cleanup the interactor is null, and the upload is dropped without touching the
            // counter.
            if (this.presenter.fileImportInteractor == null) {
                return;
            }

            this.presenter.fileImportInteractor.uploadResourceFile(this.folder,
                    this.path,
                    this.name,
                    false,
                    null,
                    new UploadResultCallback(this));
        } else {
            this.presenter.pendingUploadCount = this.presenter.pendingUploadCount - 1;
            // The check is <= 0 rather than == 0, so the alert still closes when the counter was
            // already at zero, as for an upload not started through uploadFiles.
            if (this.presenter.pendingUploadCount <= 0 && this.presenter.mView != null) {
                this.presenter.mView.dismissLargerFileAlertDialog();
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Reached when the folder listing or the replace delete fails. The file counts as
        // finished, and the error is shown after the alert check.
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
        BinderPresenterImpl impl = this.presenter;
        impl.pendingUploadCount = impl.pendingUploadCount - 1;
        if (this.presenter.pendingUploadCount <= 0) {
            if (this.presenter.mView != null) {
                this.presenter.mView.dismissLargerFileAlertDialog();
            }
        }
        if (this.presenter.mView != null) {
            this.presenter.mView.showUploadFileErrorDialog(errorCode, errorMsg);
        }
    }
}
