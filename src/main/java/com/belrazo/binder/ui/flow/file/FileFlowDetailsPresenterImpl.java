/*
 * Presenter for a flow whose base object is a file. share asks the file interactor for public
 * URLs, shows progress until either answer arrives, and hands the answer to the view. The event
 * bus handler copies the shown file when an action event 119 with module 4 arrives. copyTo is
 * static and takes its interactor as an argument, so the page presenter reuses it for a page's
 * file. File update and delete lists reach the view only when they contain the shown file, and
 * page events are ignored.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.List;

/**
 * Presenter of a file's flow: shares the file, copies it where the chooser says (event 119,
 * module 4) and closes the screen when the file is deleted.
 */
public class FileFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderFile> {
    private static final String TAG = FileFlowDetailsPresenterImpl.class.getSimpleName();

    @Override
    public void share(final BinderFile file) {
        // With no interactor or file, nothing is requested and no progress is shown.
        if (mFileInteractor == null || file == null) {
            return;
        }
        showProgress();
        mFileInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                // Progress is hidden in both answers, before the view check, so the spinner ends
                // even when the view has gone.
                hideProgress();
                if (mView != null) {
                    mView.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                hideProgress();
                if (mView != null) {
                    mView.onResourcePublicViewUrlRequestFailed(errorCode, message);
                }
            }
        });
    }

    /** Otto hears only the methods the registered class declares, so the base's handler is declared again here. */
    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent event) {
        // The base handler runs first, so the base presenter's own handling of the event is kept.
        super.onSubscribeEvent(event);
        // Bundle.getInt returns 0 for a missing key, so an event without "action_module" never
        // matches module 4.
        if (event.getId() == 119 && event.getArguments() != null && event.getArguments().getInt("action_module") == 4) {
            copyTo(mFileInteractor, Collections.singletonList(mBaseObject), event);
        }
    }

    /** Copies the files into the binder (the event's source) and folder the chooser picked. */
    public static void copyTo(BinderFileFolderInteractor interactor, List<BinderFile> files, ActionEvent event) {
        Bundle args = event.getArguments();
        // The folder is read before the checks. With no "BinderFolderVO" the folder passed on is
        // null.
        BinderFolderVO folderVO = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
        BinderFolder folder = folderVO == null ? null : folderVO.toBinderFolder();
        // Only the first file is checked for null. An event whose source is not a UserBinder
        // copies nothing.
        if (interactor == null || files.get(0) == null || !(event.getSource() instanceof UserBinder)) {
            return;
        }
        // The outcome is only logged. The view is not told whether the copy worked.
        interactor.copyFiles(files, (UserBinder) event.getSource(), folder, false, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> copies) {
                Log.i(TAG, "copyTo: {} copied", copies.size());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "copyTo: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        // contains compares with equals, so the update is reported only when the list holds an
        // entry equal to the shown file.
        if (mView != null && files.contains(mBaseObject)) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (mView != null && files.contains(mBaseObject)) {
            mView.notifyBaseObjectDelete();
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }
}
