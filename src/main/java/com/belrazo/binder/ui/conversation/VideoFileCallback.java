/*
 * Receives the duplicate-name check answer for a video. On true, it creates the video file from
 * the captured path, size, background, thumbnail and length, with VideoImportCallback watching the
 * result. A false answer does nothing, and the larger-file alert from createVideoFile is closed
 * here only on error.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import java.io.File;

class VideoFileCallback implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    final BinderFolder folder;
    final File file;
    final ImageProcessor.VideoInfo info;

    VideoFileCallback(BinderPresenterImpl presenter, BinderFolder folder, File file, ImageProcessor.VideoInfo info) {
        this.presenter = presenter;
        this.folder = folder;
        this.file = file;
        this.info = info;
    }

    @Override
    public void onCompleted(Boolean data) {
        if (data) {
            if (this.presenter.fileImportInteractor == null) {
                // After cleanup the interactor is null and the video is dropped.
                return;
            }
            this.presenter.fileImportInteractor.createVideoFile(this.folder,
                    this.file.getAbsolutePath(),
                    null,
                    this.info.width,
                    this.info.height,
                    this.info.backgroupPath,
                    this.info.thumbnailPath,
                    this.info.length,
                    false, null, new VideoImportCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Called when the name check or the replace delete fails; it closes the alert and shows
        // the error.
        Log.e(BinderPresenterImpl.TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
        if (this.presenter.mView != null) {
            this.presenter.mView.dismissLargerFileAlertDialog();
            this.presenter.mView.showUploadFileErrorDialog(errorCode, errorMsg);
        }
    }
}
