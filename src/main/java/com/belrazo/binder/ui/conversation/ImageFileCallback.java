/*
 * Receives the duplicate-name check answer for one image. On true, it creates the image file in
 * the folder through the presenter's file import interactor, with ImageImportCallback watching the
 * result. A false answer does nothing further, and images never touch pendingUploadCount.
 */
package com.belrazo.binder.ui.conversation;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

class ImageFileCallback implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    final BinderFolder folder;
    final ImageProcessor.BitmapInfo info;

    ImageFileCallback(BinderPresenterImpl presenter, ImageProcessor.BitmapInfo info, BinderFolder folder) {
        this.presenter = presenter;
        this.info = info;
        this.folder = folder;
    }

    @Override
    public void onCompleted(Boolean data) {
        if (data) {
            if (this.presenter.fileImportInteractor == null) {
                return;
            }
            // For a GIF original, useOriginalSize is forced on, which makes the original path be
            // passed below. Otherwise the original path is passed only if the info already asked
            // for original size.
            if (!TextUtils.isEmpty(this.info.originalPath) &&
                    AndroidUtils.isGif(this.info.originalPath)) {
                this.info.useOriginalSize = true;
            }
            this.presenter.fileImportInteractor.createImageFile(this.folder,
                    this.info.path,
                    null,
                    this.info.outWidth,
                    this.info.outHeight,
                    this.info.thumbnailPath,
                    this.info.useOriginalSize ? this.info.originalPath : null,
                    false,
                    null,
                    new ImageImportCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Reached when the folder listing or the replace delete fails; the user sees an error
        // dialog.
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
        if (this.presenter.mView != null) {
            this.presenter.mView.showUploadFileErrorDialog(errorCode, errorMsg);
        }
    }
}
