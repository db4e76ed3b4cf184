package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Works out which add-file entries the picker offers.
 */
public interface FileImportPresenter {

    void initialize(String requestFrom);

    void onViewCreate(FileImportView view);

    void onViewDestroy();

    void cleanup();

    /**
     * @return every entry that may be offered, shown now or not
     */
    List<FileImportEntry> getAvailableEntries();
}
