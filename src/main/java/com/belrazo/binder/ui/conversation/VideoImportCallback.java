/*
 * Ends a video upload: both outcomes close the larger-file alert that createVideoFile may have
 * shown, and a failure also shows an upload error dialog. No pending counter is involved, since
 * video uploads do not use it.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class VideoImportCallback implements Interactor.Callback<BinderFile> {
    final VideoFileCallback videoCallback;

    VideoImportCallback(VideoFileCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    @Override
    public void onCompleted(BinderFile binderFile) {
        if (this.videoCallback.presenter.mView != null) {
            this.videoCallback.presenter.mView.dismissLargerFileAlertDialog();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Nothing reaches the view once the presenter has no view attached.
        Log.e(BinderPresenterImpl.TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
        if (this.videoCallback.presenter.mView != null) {
            this.videoCallback.presenter.mView.dismissLargerFileAlertDialog();
            this.videoCallback.presenter.mView.showUploadFileErrorDialog(errorCode,
                    errorMsg);
        }
    }
}
