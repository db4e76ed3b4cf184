package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The add-file picker as its presenter drives it: the entries to offer.
 */
public interface FileImportView extends MvpView {

    void setListItems(List<FileImportEntry> entries);
}
