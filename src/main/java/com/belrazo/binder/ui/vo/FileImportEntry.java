package com.belrazo.binder.ui.vo;

/**
 * An entry of the add-file menu, by its id (see AddFileManager; 500 is "More"). The colour filter
 * flag tells whether its icon takes the theme tint.
 */
public class FileImportEntry {
    public static final FileImportEntry MORE = new FileImportEntry(500, true);

    private final int id;
    private boolean colorFilter;

    public FileImportEntry(int id, boolean colorFilter) {
        this.id = id;
        this.colorFilter = colorFilter;
    }

    public int getId() {
        return id;
    }

    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }
}
