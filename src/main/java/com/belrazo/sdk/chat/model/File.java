package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;

/**
 * <p>
 * Class holding File information.
 *
 * This interface is used to define the abstracted File.
 * </p>
 */
public interface File extends Parcelable {
    /**
     * Returns the name of the file
     *
     * @return File name
     */
    String getName();

    /**
     * Returns latest update timestamp
     *
     * @return UpdateTime timestamp
     */
    long getUpdatedTime();

    /**
     * Returns the create time of file
     *
     * @return CreateTime timestamp
     */
    long getCreatedTime();

    /**
     * Returns the parent folder
     *
     * @return Folder
     */
    Folder getParentFolder();

    /**
     * Returns the chat that the file belongs to
     *
     * @return chat
     */
    Chat getChat();

    /**
     * Returns thumbnail url of the file
     *
     * @param callback callback to return the thumbnail url
     */
    void fetchThumbnail(@NonNull ApiCallback<String> callback);
}
