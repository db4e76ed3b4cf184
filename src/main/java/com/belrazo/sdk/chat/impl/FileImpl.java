/*
 * Wraps one model file for the public File API and reads each value from the model on every call
 * instead of storing it. The updated time comes from FolderImpl.itemTime, the parent and chat are
 * wrapped fresh on each call, and the thumbnail is downloaded from the first page. Equality and
 * hash follow the wrapped file. Parceling writes only the object id and the id, and the creator
 * rebuilds a reference from them with EntityBase.ref.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

/**
 * A file of a chat; its values are the model's live ones.
 */
public class FileImpl implements File {
    private final BinderFile file;

    public FileImpl(BinderFile file) {
        this.file = file;
    }

    /**
     * Lets the repos hand the model file back to the interactor.
     */
    public BinderFile getBinderFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long getUpdatedTime() {
        // Sends one READ_ITEM per call and falls back to created_time when updated_time is 0.
        return FolderImpl.itemTime(file, true);
    }

    @Override
    public long getCreatedTime() {
        // Unlike getUpdatedTime, this reads the model entity and not the READ_ITEM data.
        return file.getCreatedTime();
    }

    @Override
    public Folder getParentFolder() {
        BinderFolder parent = file.getParent();
        return parent == null ? null : new FolderImpl(parent);
    }

    @Override
    public Chat getChat() {
        // A new ChatImpl on each call, looked up by the file's binder id.
        return new ChatImpl(UserBinder.of(file.getBinderId()));
    }

    /** The thumbnail of the file's first page. */
    @Override
    public void fetchThumbnail(@NonNull final ApiCallback<String> callback) {
        BinderPage page = file.getFirstPage();
        // A file with no pages fails with ERROR_NOT_FOUND, and no download is started.
        if (page == null) {
            ApiCalls.fail(callback, MxBinderSdk.ERROR_NOT_FOUND);
            return;
        }
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                // The download's path is handed on as is. Progress updates are ignored.
                callback.onCompleted(path);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                ApiCalls.fail(callback, errorCode);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal exactly when their BinderFile objects are equal.
        return o instanceof FileImpl && file.equals(((FileImpl) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "File{" + file + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matters: the creator reads the object id first, then the id.
        dest.writeString(file.getObjectId());
        dest.writeString(file.getId());
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel in) {
            // Read into a local first, so the two readString calls run in the order they were
            // written.
            String objectId = in.readString();
            return new FileImpl(EntityBase.ref(objectId, in.readString(), BinderFile.class));
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
