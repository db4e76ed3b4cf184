package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A file of a binder: an item of type "file" with "name", "extension", "created_time",
 * "folder_id" (its folder; none at the top), "original_resource_id", "convert_status" (10 while
 * uploading), "total_progress", "resource_converting", "bookmarked" and "local" (not on the server yet). Its pages
 * are the items of type "page" with its id under "file_id", in the order they were made.
 */
public class BinderFile extends BinderReference {

    public String getBinderId() {
        return mObjectId;
    }

    public String getName() {
        return getString("name");
    }

    public String getExtension() {
        return getString("extension");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public BinderFolder getParent() {
        return getRef("folder_id", BinderFolder.class);
    }

    public BinderResource getOriginalResource() {
        return getRef("original_resource_id", BinderResource.class);
    }

    public boolean isBookmarked() {
        return getBoolean("bookmarked");
    }

    public List<BinderPage> getPages() {
        return children("page", "file_id", BinderPage.class);
    }

    public int getPageCount() {
        return getPages().size();
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    public int getConvertStatus() {
        return getInt("convert_status");
    }

    public int getTotalProgress() {
        return getInt("total_progress");
    }

    public boolean isResourceConverting() {
        return getBoolean("resource_converting");
    }

    public boolean isServerFile() {
        return !getBoolean("local");
    }

    /** This file read as a signature file. */
    public BinderFile toSignatureFile() {
        return ref(mObjectId, mId, SignatureFile.class);
    }
}
