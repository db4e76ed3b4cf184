package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Files clipped web content in a chat; each file made is posted on the bus as ActionEvent 122
 * with the file as its tag.
 */
public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    void createUrlFile(String url, BinderFolder folder, String title);

    /**
     * The image at filePath, named fileName (null: the file's name); thumbnailPath and originalPath
     * as the file import takes them (null for none).
     */
    void createImageFile(BinderFolder folder, String fileName, String filePath, long width, long height,
                         String thumbnailPath, String originalPath);
}
