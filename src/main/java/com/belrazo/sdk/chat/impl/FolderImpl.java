/*
 * Wraps one model folder for the public Folder API and reads its values from the model on each
 * call. It also holds two helpers that the file classes share: binderFolderOf unwraps a Folder,
 * with null meaning the top level, and itemTime reads an item's times with a READ_ITEM request.
 * Parceling writes the object id and the id, and the creator rebuilds a reference to the same
 * model folder from them.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.ApiCalls;

/**
 * A folder of a chat; its values are the model's live ones.
 */
public class FolderImpl implements Folder {
    private final BinderFolder folder;

    public FolderImpl(BinderFolder folder) {
        this.folder = folder;
    }

    public BinderFolder getBinderFolder() {
        return folder;
    }

    /** The folder's model entity, or null for none (the top level). */
    static BinderFolder binderFolderOf(Folder folder) {
        // Any Folder not built by FolderImpl fails the cast.
        return folder == null ? null : ((FolderImpl) folder).folder;
    }

    /**
     * The item's "created_time", or its "updated_time" when updated (else the creation time), as
     * the core holds them.
     */
    static long itemTime(EntityBase entity, boolean updated) {
        // Each call sends a READ_ITEM for the entity's own id within its object.
        JsonResponseData item = ApiCalls.send("READ_ITEM", entity.getObjectId(), "item_id", entity.getId()).getDatas();
        // With updated=true and updated_time 0, the result is created_time. With updated=false,
        // updated_time is never read.
        long time = updated ? item.longValueWithKey("updated_time") : 0;
        return time != 0 ? time : item.longValueWithKey("created_time");
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    @Override
    public long getUpdatedTime() {
        return itemTime(folder, true);
    }

    @Override
    public long getCreatedTime() {
        // Unlike FileImpl.getCreatedTime, this comes from the READ_ITEM data.
        return itemTime(folder, false);
    }

    @Override
    public Folder getParentFolder() {
        BinderFolder parent = folder.getParent();
        return parent == null ? null : new FolderImpl(parent);
    }

    @Override
    public Chat getChat() {
        // Looked up by the folder's object id, whereas FileImpl uses the file's binder id.
        return new ChatImpl(UserBinder.of(folder.getObjectId()));
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal exactly when their BinderFolder objects are equal.
        return o instanceof FolderImpl && folder.equals(((FolderImpl) o).folder);
    }

    @Override
    public int hashCode() {
        return folder.hashCode();
    }

    @Override
    public String toString() {
        return "Folder{" + folder + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the creator, which reads the object id first, then the id.
        dest.writeString(folder.getObjectId());
        dest.writeString(folder.getId());
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            String objectId = in.readString();
            return new FolderImpl(EntityBase.ref(objectId, in.readString(), BinderFolder.class));
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
