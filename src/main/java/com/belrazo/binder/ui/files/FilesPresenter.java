/*
 * Declares the operations a folder and file browsing view can ask of its presenter, which is bound
 * to a FilesView and a BinderObject through MvpPresenter. The operations cover folder navigation,
 * creating, renaming, deleting, sharing and rotating files, folders and pages, to-do items, copy
 * and move selections, download URLs and signing. Boolean queries at the end report permissions
 * and which options are available.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {
    void createFolder(String name);
    void openFolder(BinderFolder folder);
    /**
     * Returns nothing, so the created BinderTodo reaches the caller only through the supplied
     * callback.
     */
    void addTodoItem(final String text, final List<String> tags, final Interactor.Callback<BinderTodo> callback);
    void addTodoAttachments(final BinderTodo item, List<EntityBase> attachments);
    void deleteFolder(BinderFolder folder);
    void deleteFiles(List<BinderFile> files);

    void backToParentFolder();

    void renameFile(BinderFile file, String finaltext);

    void renameFolder(BinderFolder folder, String finaltext);

    void shareFolder(BinderFolder folder);

    void shareFile(BinderFile file);

    void shareFiles(List<BinderFile> files);

    void sharePages(List<BinderPage> pages);

    void rotateFile(BinderFile file);

    void rotatePages(List<BinderPage> pages);

    void rotateFiles(List<BinderFile> files);

    void setCopiedFiles(List<BinderFile> copiedFiles);

    void setMovedFiles(List<BinderFile> movedFiles);

    /**
     * The single-resource overload; the overload below takes a list of pages with an audio flag
     * instead.
     */
    void requestDownloadUrl(String id, BinderResource resources);

    void requestDownloadUrl(String id, List<BinderPage> pages, boolean isAudio);

    /**
     * Share handling reports its outcome as a boolean rather than through the view.
     */
    boolean handleShareResource(String shareToken, String srcId, String fileName);

    boolean handleShareResourceFailed(int code, String message);

    /**
     * Permission and option queries follow; each returns a plain boolean.
     */
    boolean canWrite();

    void cancelUploadingFile(BinderFile file);

    void reloadCurrentFolder();

    void declineSign(SignatureFile file, String reason);

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    boolean hasCopyMoveToAnotherBinder();

    boolean hasShareOption();

    boolean hasTodo();
}
