/*
 * Shared base of a chat's file and folder repos. It ties one file/folder interactor to the chat's
 * binder and relays the interactor's change callbacks to the repo listener. The constructor inits
 * the interactor with no callback, and setOnChangedListener re-inits it with this object as the
 * callback only while a listener is set. All callbacks are empty here; each subclass overrides
 * those for its own kind, so page and order changes are ignored by both subclasses. cleanup clears
 * the listener and cleans up the interactor.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.List;

/**
 * What the file and folder repos of a chat share: the chat's file interactor, its changes for the
 * repo's listener (the subclass hands on its own kind) and sharing.
 */
abstract class FileFolderRepo<T> implements BaseRepo<T>, BinderFileFolderInteractor.OnBinderFileFolderCallback {
    final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
    /**
     * Both ids given to ref are the chat id.
     */
    final BinderObject binder;
    /**
     * Subclasses call this without a null check and rely on setOnChangedListener passing this as
     * the callback only when the listener is non-null.
     */
    BaseRepo.OnRepoChangedListener<T> listener;

    FileFolderRepo(Chat chat) {
        binder = EntityBase.ref(chat.getId(), chat.getId(), BinderObject.class);
        interactor.init(binder, null, null);
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<T> listener) {
        this.listener = listener;
        // Re-initing with a null callback detaches this repo when the listener is removed.
        interactor.init(binder, listener == null ? null : this, null);
    }

    @Override
    public void cleanup() {
        listener = null;
        interactor.cleanup();
    }

    /** Hands the public link to callback: the view link and the download link. */
    static OnRequestPublicViewUrlCallback shareTo(final ApiCallback<ShareData> callback) {
        // pictureUrl is dropped, and a failure reaches the callback by error code only, without
        // the message.
        return new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                callback.onCompleted(new ShareData(viewUrl, downloadUrl));
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                ApiCalls.fail(callback, errorCode);
            }
        };
    }

    /**
     * The default callbacks are no-ops; each subclass overrides only the ones for its own kind.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }
}
