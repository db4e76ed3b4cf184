package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The files screen as its presenter drives it: the open folder and its rows, their live changes,
 * and the outcome of sharing, copying, moving and downloading.
 */
public interface FilesView extends MvpView {

    void navigateTo(BinderFolder folder);

    void notifyFolderChanged(BinderFolder old, BinderFolder current);

    void showFooter(boolean show);

    void beforeFolderOpened(BinderFolder folder);

    /**
     * @param hasUnfinishedSignatures whether the signature folder is shown
     * @param hasMySignatureTurn      whether a signature waits on the user
     * @param lastSignModifiedTime    the latest signature file change
     */
    void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean hasUnfinishedSignatures,
                      boolean hasMySignatureTurn, long lastSignModifiedTime);

    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void notifyFolderItemsUpdated(List<BinderFolder> folders);

    void notifyFolderItemsDeleted(List<BinderFolder> folders);

    void notifyFilesItemsAdded(List<BinderFile> files);

    void notifyFilesItemsUpdated(List<BinderFile> files);

    void notifyFilesItemsDeleted(List<BinderFile> files);

    void notifyPagesItemsDeleted(List<BinderPage> pages);

    void notifyFilesOrderUpdated();

    /**
     * @param item a folder, a file or a list of them
     */
    <T> void onFileFolderRequestPublicViewUrlSuccess(T item, String viewUrl, String pictureUrl, String downloadUrl);

    <T> void onFileFolderRequestPublicViewUrlFailed(T item, int errorCode, String message);

    void onFileCopySuccess(UserBinder target);

    void onFileCopyFailed();

    void onFileMoveSuccess(UserBinder target);

    void onFileMoveFailed();

    void onRequestDownloadUrlSuccess(String url, String name);

    void onRequestDownloadUrlFailed(int errorCode, String message);

    void addPageButtonClicked();

    void updateViewsAfterRoleChange();

    void cancelButtonPressed();

    void showGenericError();

    void showFileWasDeletedError();

    void onSignatureFilesDeleted(List<SignatureFile> files);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);
}
