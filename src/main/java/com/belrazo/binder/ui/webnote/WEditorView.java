package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The web note editor as its presenter sees it.
 */
public interface WEditorView extends MvpView {

    /** The note was filed in the chat as this file. */
    void onWebFileCreated(BinderFile file);
}
