package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * What the host customises in the SDK's screens.
 */
public class MXUICustomizer {

    private static ShareResourceCallback shareResourceCallback;
    private static BinderObject uploadBinder;
    private static BinderFolder uploadFolder;

    public static void setShareResourceCallback(ShareResourceCallback callback) {
        shareResourceCallback = callback;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    /**
     * Whether the page clip (recording) button is hidden whatever the user may do; it is not.
     */
    public static boolean isClipForceInvisible() {
        return false;
    }

    /**
     * Where the files the host adds next go: the binder, and the folder in it (null: the top).
     */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        uploadBinder = binder;
        uploadFolder = folder;
    }
}
