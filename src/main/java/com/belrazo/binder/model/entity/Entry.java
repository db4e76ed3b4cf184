package com.belrazo.binder.model.entity;

/**
 * A file offered by an agent to import: an item of type "entry" of the agent's binder, with a
 * file's values and "thumbnail_path".
 */
public class Entry extends EntityBase {

    public void downloadThumbnailPath(OnDownloadListener listener) {
        deliver(getString("thumbnail_path"), listener);
    }
}
