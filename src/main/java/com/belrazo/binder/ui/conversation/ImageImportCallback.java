/*
 * Reports a failed image creation to the user with an upload error dialog; success needs no
 * action.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class ImageImportCallback implements Interactor.Callback<BinderFile> {
    final ImageFileCallback imageCallback;

    ImageImportCallback(ImageFileCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    @Override
    public void onCompleted(BinderFile binderFile) {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Reaches the view through the image callback's presenter, and shows nothing once that
        // view is gone.
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
        if (this.imageCallback.presenter.mView != null) {
            this.imageCallback.presenter.mView.showUploadFileErrorDialog(errorCode,
                    errorMsg);
        }
    }
}
