package com.belrazo.binder.model.entity;

/**
 * A comment: an item of type "comment" with its parent's id ("page_id", "todo_id" or "flow_id"),
 * "text", "rich_text", "commenter_id" (a member), "updated_time", "modified", and for a voice
 * comment "has_media", "media_duration" and "path" (its local file). Deleted when gone from the core.
 */
public class BinderComment extends EntityBase {

    public String getBinderId() {
        return mObjectId;
    }

    public String getText() {
        return getString("text");
    }

    public String getRichText() {
        return getString("rich_text");
    }

    public BinderMember getCommenter() {
        return getRef("commenter_id", BinderMember.class);
    }

    public BinderPage getPage() {
        return getRef("page_id", BinderPage.class);
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public boolean isModified() {
        return getBoolean("modified");
    }

    public boolean isDeleted() {
        return !exists();
    }

    public boolean hasMedia() {
        return getBoolean("has_media");
    }

    public int getMediaDuration() {
        return getInt("media_duration");
    }

    public void downloadMediaPath(OnDownloadListener listener) {
        deliver(getString("path"), listener);
    }
}
