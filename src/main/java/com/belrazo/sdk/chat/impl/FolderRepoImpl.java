/*
 * Gives the folders of one chat through FileFolderRepo's interactor and wraps model BinderFolders
 * as FolderImpl. fetchFolders subscribes to the subfolders of a folder, or of the top level when
 * it is null, and relays the converted list. Delete, rename and share unwrap the folder for the
 * interactor. The three folder callbacks pass created, updated and deleted folders on to the
 * listener.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders of a chat.
 */
public class FolderRepoImpl extends FileFolderRepo<Folder> implements FolderRepo {

    public FolderRepoImpl(Chat chat) {
        super(chat);
    }

    /**
     * An empty input gives an empty list.
     */
    static List<Folder> toFolders(List<BinderFolder> binderFolders) {
        List<Folder> folders = new ArrayList<>();
        for (BinderFolder folder : binderFolders) {
            folders.add(new FolderImpl(folder));
        }
        return folders;
    }

    /** The folders at the top level of the chat. */
    @Override
    public List<Folder> getList() {
        // Returns whatever the callback has added by the time fetchFolders returns. Errors are
        // swallowed, so a failure gives an empty list.
        final List<Folder> folders = new ArrayList<>();
        fetchFolders(null, new ApiCallback<List<Folder>>() {
            @Override
            public void onCompleted(List<Folder> result) {
                folders.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        return folders;
    }

    @Override
    public void fetchFolders(Folder parent, @NonNull ApiCallback<List<Folder>> callback) {
        interactor.subscribeSubFolders(FolderImpl.binderFolderOf(parent),
                new ApiCalls.Relay<List<BinderFolder>, List<Folder>>(callback) {
                    @Override
                    protected List<Folder> convert(List<BinderFolder> response) {
                        return toFolders(response);
                    }
                });
    }

    /** Deletes the folder with all it holds. */
    @Override
    public void deleteFolder(Folder folder, @NonNull ApiCallback<Void> callback) {
        interactor.deleteFolder(FolderImpl.binderFolderOf(folder), true, ApiCalls.relay(callback));
    }

    @Override
    public void renameFolder(Folder folder, String name, @NonNull ApiCallback<Void> callback) {
        interactor.renameFolder(FolderImpl.binderFolderOf(folder), name, ApiCalls.relay(callback));
    }

    /** A public link for a folder: the model makes one for one folder at a time. */
    @Override
    public void shareFolders(List<Folder> folders, @NonNull ApiCallback<ShareData> callback) {
        // For example, null, an empty list or two folders all fail with ERROR_BAD_REQUEST before
        // any request is sent.
        if (folders == null || folders.size() != 1) {
            ApiCalls.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST);
            return;
        }
        interactor.requestPublicViewUrl(FolderImpl.binderFolderOf(folders.get(0)), shareTo(callback));
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Runs only as the interactor callback, which setOnChangedListener registers only with a
        // non-null listener.
        listener.onCreated(toFolders(folders));
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        listener.onUpdated(toFolders(folders));
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        listener.onDeleted(toFolders(folders));
    }
}
