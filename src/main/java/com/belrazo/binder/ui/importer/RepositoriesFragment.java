package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * The cloud repositories a user may add to the picker. The picker hands them on with "More" in
 * this form.
 */
public class RepositoriesFragment {

    private RepositoriesFragment() {
    }

    /**
     * @return the entries' ids, comma-separated (as the user's choice is saved, see
     * AddFileManager.UserConfig)
     */
    public static String entries2String(List<FileImportEntry> entries) {
        StringBuilder ids = new StringBuilder();
        for (FileImportEntry entry : entries) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(entry.getId());
        }
        return ids.toString();
    }
}
