package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.List;

/**
 * The files and folders of a binder: listing, creating, renaming, moving, copying, deleting,
 * rotating and sharing them, and its signature files.
 */
public interface BinderFileFolderInteractor {

    /** Hears the changes of the binder's files, folders and pages, from init until cleanup. */
    interface OnBinderFileFolderCallback {
        void onBinderFilesCreated(List<BinderFile> files);

        void onBinderFilesUpdated(List<BinderFile> files);

        void onBinderFilesDeleted(List<BinderFile> files);

        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderFoldersCreated(List<BinderFolder> folders);

        void onBinderFoldersUpdated(List<BinderFolder> folders);

        void onBinderFoldersDeleted(List<BinderFolder> folders);

        void onBinderPagesCreated(List<BinderPage> pages);

        void onBinderPagesUpdated(List<BinderPage> pages);

        void onBinderPagesDeleted(List<BinderPage> pages);

        void onBinderPageOrderUpdated();
    }

    /** Hears the changes of the binder's signature files, once subscribeSignatureFiles ran. */
    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }

    /**
     * fileFolderCallback: an OnBinderFileFolderCallback to hear file, folder and page changes;
     * anything else (null, a bare Interactor.Callback) hears none.
     */
    void init(BinderObject binder, Object fileFolderCallback, OnSignatureFileCallback signatureFileCallback);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /** The folders in parent (null: the top level). */
    void subscribeSubFolders(BinderFolder parent, Interactor.Callback<List<BinderFolder>> callback);

    /** The files in parent (null: the top level). */
    void subscribeSubFiles(BinderFolder parent, Interactor.Callback<List<BinderFile>> callback);

    void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback);

    void createFolder(String name, BinderFolder parent, Interactor.Callback<BinderFolder> callback);

    void renameFolder(BinderFolder folder, String name, Interactor.Callback<Void> callback);

    /** recursive: its folders and files go too; else only an empty folder may go. */
    void deleteFolder(BinderFolder folder, boolean recursive, Interactor.Callback<Void> callback);

    void renameFile(BinderFile file, String name, Interactor.Callback<Void> callback);

    void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> callback);

    /** Moves the files into folder (null: the top level) of binder (null: this binder). */
    void moveFiles(List<BinderFile> files, BinderFolder folder, UserBinder binder, Interactor.Callback<Void> callback);

    void copyFiles(List<BinderFile> files, UserBinder binder, BinderFolder folder, boolean suppressFeed,
                   Interactor.Callback<List<BinderFile>> callback);

    /**
     * Copies the files into folder (null: the top level) of binder; when binder is the files' own
     * binder (or null), into the binder this interactor was made for. suppressFeed: no "added a
     * file" entry in the chat. suppressSocketNotification and extra: the core keeps no use for them.
     */
    void copyFiles(List<BinderFile> files, UserBinder binder, BinderFolder folder, boolean suppressFeed,
                   boolean suppressSocketNotification, Object extra, Interactor.Callback<List<BinderFile>> callback);

    /** A signature file (sign status 0, the user its creator) made of a copy of the file's pages. */
    void createSignatureFile(BinderFile file, Interactor.Callback<SignatureFile> callback);

    /** Turns each page of the file by degrees. */
    void rotateFile(BinderFile file, long degrees);

    void rotatePages(List<BinderPage> pages, long degrees);

    /** Bookmarks the file or page ("bookmarked"), or takes the bookmark off. */
    void setBookmarked(EntityBase fileOrPage, boolean bookmarked, Interactor.Callback<Void> callback);

    void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(BinderFile file, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback callback);

    /** Makes a public link to the items and has it e-mailed to emails; extra: unused. */
    void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                            List<String> emails, Object extra, Interactor.Callback<Void> callback);

    /** Stops a file that is still uploading: it is removed. */
    void cancelUploadingFile(BinderFile file, Interactor.Callback<Void> callback);

    void cleanup();
}
