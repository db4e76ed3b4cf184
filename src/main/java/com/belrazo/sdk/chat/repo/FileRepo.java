package com.belrazo.sdk.chat.repo;

import android.support.annotation.NonNull;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * This class is used to operate Files.
 *
 */
public interface FileRepo extends BaseRepo<File> {
    /**
     * Fetches files in the specific folder
     *
     * @param callback request callback
     */
    void fetchFiles(Folder parent, @NonNull ApiCallback<List<File>> callback);

    /**
     * Removes files from server
     * 
     * @param callback request callback
     */
    void deleteFiles(List<File> files, @NonNull ApiCallback<Void> callback);

    /**
     * This method is used to rename file
     * 
     * @param file  file to be renamed
     * @param name  new name of the file
     * @param callback request callback
     */
    void renameFile(File file, String name, @NonNull ApiCallback<Void> callback);

    /**
     * This method is used to share multiple files
     * 
     * @param files  files to be shared
     * @param callback request callback
     */
    void shareFiles(List<File> files, @NonNull ApiCallback<ShareData> callback);
}
