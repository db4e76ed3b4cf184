/*
 * Settles one upload started by UploadFileCallback. Either way the presenter's pending count drops
 * by one, and the larger-file alert closes when the count reaches zero or below; failures also
 * show an error dialog.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class UploadResultCallback implements Interactor.Callback<BinderFile> {
    final UploadFileCallback uploadCallback;

    UploadResultCallback(UploadFileCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onCompleted(BinderFile binderFile) {
        Log.d(BinderPresenterImpl.TAG, "uploadResourceFile onCompleted");
        BinderPresenterImpl impl = this.uploadCallback.presenter;
        // For example, a batch of two leaves the count at 1 after the first result, and the second
        // result brings it to 0 and closes the alert.
        impl.pendingUploadCount--;
        if (this.uploadCallback.presenter.pendingUploadCount <= 0 &&
                this.uploadCallback.presenter.mView != null) {
            this.uploadCallback.presenter.mView.dismissLargerFileAlertDialog();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
        BinderPresenterImpl impl = this.uploadCallback.presenter;
        impl.pendingUploadCount--;
        if (this.uploadCallback.presenter.pendingUploadCount <= 0 &&
                this.uploadCallback.presenter.mView != null) {
            this.uploadCallback.presenter.mView.dismissLargerFileAlertDialog();
        }
        if (this.uploadCallback.presenter.mView != null) {
            this.uploadCallback.presenter.mView.showUploadFileErrorDialog(errorCode,
                    errorMsg);
        }
    }
}
