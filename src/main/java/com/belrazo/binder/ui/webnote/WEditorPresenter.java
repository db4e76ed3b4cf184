package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    /**
     * Files the note (the HTML file at filePath) in folder (null: the top level) as a web note
     * named fileName; the view hears the file.
     */
    void createWebFile(BinderFolder folder, String fileName, String filePath, int width, int height, String fileType);
}
