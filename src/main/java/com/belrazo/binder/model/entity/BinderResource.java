package com.belrazo.binder.model.entity;

/**
 * A stored content of a binder (original of a file or page, recording, attachment): an item of type
 * "resource" with "name", "extension", "content_length", "url", "status", "sequence",
 * "creator_id", "file_id" and "path" (its local copy).
 */
public class BinderResource extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public String getNameWithExt() {
        String ext = getString("extension");
        return ext == null ? getName() : getName() + "." + ext;
    }

    public long getContentLength() {
        return getLong("content_length");
    }

    public String getUrl() {
        return getString("url");
    }

    public int getStatus() {
        return getInt("status");
    }

    public int getSequence() {
        return getInt("sequence");
    }

    public BinderMember getCreator() {
        return getRef("creator_id", BinderMember.class);
    }

    public BinderFile getFile() {
        return getRef("file_id", BinderFile.class);
    }

    public void download(OnDownloadListener listener) {
        deliver(getString("path"), listener);
    }
}
