package com.belrazo.sdk.chat.repo;

import android.support.annotation.NonNull;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * This class is used to operate File Folders.
 *
 * This class also defined as a repo class that the client can register a onChangedListener to notify the upper layer.
 *
 */
public interface FolderRepo extends BaseRepo<Folder> {
    /**
     * Fetches folders in the specified parent folder
     *
     * @param callback request callback
     */
    void fetchFolders(Folder parent, @NonNull ApiCallback<List<Folder>> callback);

    /**
     * Removes folder
     *
     * @param callback request callback
     */
    void deleteFolder(Folder folder, @NonNull ApiCallback<Void> callback);

    /**
     * This method is used to rename folder
     *
     * @param folder   folder to be renamed
     * @param name     new name of the folder
     * @param callback request callback
     */
    void renameFolder(Folder folder, String name, @NonNull ApiCallback<Void> callback);

    /**
     * This method is used to share multiple folders
     *
     * @param folders  folders to be shared
     * @param callback request callback
     */
    void shareFolders(List<Folder> folders, @NonNull ApiCallback<ShareData> callback);
}
