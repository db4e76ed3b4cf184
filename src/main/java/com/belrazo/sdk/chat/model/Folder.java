package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * <p>
 * Class holding File Folder information in the Chat.
 *
 * This interface is used to define the abstracted Folder.
 * </p>
 */
public interface Folder extends Parcelable {

    /**
     * Returns the name of the folder
     * @return Folder name
     */
    String getName();

    /**
     * Returns latest update timestamp
     * @return UpdateTime timestamp
     */
    long getUpdatedTime();

    /**
     * Returns the create time of folder
     * @return CreateTime timestamp
     */
    long getCreatedTime();

    /**
     * Returns the parent folder
     * @return Folder
     */
    Folder getParentFolder();

    /**
     * Returns the chat that the folder belongs to
     * @return chat
     */
    Chat getChat();
}
