package com.belrazo.binder.model.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of a file: an item of type "page" with "file_id", "page_type" (0 whiteboard, 20/60 web,
 * 30/40/70 media, 90 location), "name", "url", "description", "created_time", "creator_id", "sequence",
 * "width", "height", "rotation", "page_tags" (a map), "original_resource_id", "thumbnail_path" with
 * "thumbnail_sequence", "bookmarked" and "local" (not on the server yet). Its comments are the items of type
 * "comment" with its id under "page_id".
 */
public class BinderPage extends BinderReference {

    public String getBinderId() {
        return mObjectId;
    }

    public int getType() {
        return getInt("page_type");
    }

    public String getName() {
        return getString("name");
    }

    public float getWidth() {
        return getFloat("width");
    }

    public float getHeight() {
        return getFloat("height");
    }

    public long getRotation() {
        return getLong("rotation");
    }

    public String getUrl() {
        return getString("url");
    }

    public String getDescription() {
        return getString("description");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public BinderMember getCreator() {
        return getRef("creator_id", BinderMember.class);
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public BinderFile getFile() {
        return getRef("file_id", BinderFile.class);
    }

    /** The page's file read as a signature file. */
    public SignatureFile getSignatureFile() {
        return getRef("file_id", SignatureFile.class);
    }

    public boolean isBookmarked() {
        return getBoolean("bookmarked");
    }

    public int getCommentCount() {
        return children("comment", "page_id", BinderComment.class).size();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getPageTags() {
        Object tags = props().valueWithKey("page_tags");
        return tags instanceof Map ? new HashMap<>((Map<String, String>) tags) : new HashMap<String, String>();
    }

    public BinderResource getOriginalResource() {
        return getRef("original_resource_id", BinderResource.class);
    }

    public boolean hasOriginalImage() {
        return getOriginalResource() != null;
    }

    /** Whether the original is here as a local file. */
    public boolean existOriginalImage() {
        BinderResource original = getOriginalResource();
        return original != null && original.getString("path") != null;
    }

    public boolean isGif() {
        BinderResource original = getOriginalResource();
        return original != null && "gif".equalsIgnoreCase(original.getString("extension"));
    }

    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    public boolean hasThumbnail() {
        return getThumbnailPath() != null;
    }

    public long getThumbnailSequence() {
        return getLong("thumbnail_sequence");
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        deliver(getThumbnailPath(), listener);
    }

    public boolean isServerPage() {
        return !getBoolean("local");
    }
}
