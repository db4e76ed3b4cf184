/*
 * Gives the files of one chat through FileFolderRepo's interactor and converts between model
 * BinderFile and FileImpl in both directions. Fetches subscribe to a folder's files, with null
 * meaning the top level, and relay the converted list to the callback. Delete, rename and share
 * pass the unwrapped model files to the interactor. The three file callbacks pass created, updated
 * and deleted files on to the listener.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a chat.
 */
public class FileRepoImpl extends FileFolderRepo<File> implements FileRepo {

    public FileRepoImpl(Chat chat) {
        super(chat);
    }

    /**
     * An empty input gives an empty list.
     */
    static List<File> toFiles(List<BinderFile> binderFiles) {
        List<File> files = new ArrayList<>();
        for (BinderFile file : binderFiles) {
            files.add(new FileImpl(file));
        }
        return files;
    }

    /**
     * Only FileImpl instances work; any other File fails the cast.
     */
    private static List<BinderFile> toBinderFiles(List<File> files) {
        List<BinderFile> binderFiles = new ArrayList<>();
        for (File file : files) {
            binderFiles.add(((FileImpl) file).getBinderFile());
        }
        return binderFiles;
    }

    /** The files at the top level of the chat. */
    @Override
    public List<File> getList() {
        // Returns whatever the callback has added by the time fetchFiles returns. Errors are
        // swallowed, so a failure gives an empty list.
        final List<File> files = new ArrayList<>();
        fetchFiles(null, new ApiCallback<List<File>>() {
            @Override
            public void onCompleted(List<File> result) {
                files.addAll(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        return files;
    }

    @Override
    public void fetchFiles(Folder parent, @NonNull ApiCallback<List<File>> callback) {
        // The Relay converts the model list with toFiles before the callback sees it.
        interactor.subscribeSubFiles(FolderImpl.binderFolderOf(parent), new ApiCalls.Relay<List<BinderFile>, List<File>>(callback) {
            @Override
            protected List<File> convert(List<BinderFile> response) {
                return toFiles(response);
            }
        });
    }

    @Override
    public void deleteFiles(List<File> files, @NonNull ApiCallback<Void> callback) {
        interactor.deleteFiles(toBinderFiles(files), ApiCalls.relay(callback));
    }

    @Override
    public void renameFile(File file, String name, @NonNull ApiCallback<Void> callback) {
        interactor.renameFile(((FileImpl) file).getBinderFile(), name, ApiCalls.relay(callback));
    }

    @Override
    public void shareFiles(List<File> files, @NonNull ApiCallback<ShareData> callback) {
        // All the files go in one request, which yields a single ShareData.
        interactor.requestPublicViewUrl(toBinderFiles(files), null, shareTo(callback));
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        // Runs only as the interactor callback, which setOnChangedListener registers only with a
        // non-null listener.
        listener.onCreated(toFiles(files));
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        listener.onUpdated(toFiles(files));
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        listener.onDeleted(toFiles(files));
    }
}
