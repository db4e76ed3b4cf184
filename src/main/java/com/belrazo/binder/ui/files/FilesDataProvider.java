package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * Gives the folder the files screen has open (null: the binder's top level).
 */
public interface FilesDataProvider {
    BinderFolder getCurrentFolder();
}
