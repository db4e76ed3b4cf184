package com.belrazo.binder.ui.chooser.file;

import android.view.View;

/**
 * What the file rows share with their lists: how files are shown and who hears a row's clicks.
 */
public final class FilesAdapter {

    private FilesAdapter() {
    }

    /** A list of rows, or a grid of tiles. */
    public enum FileViewMode {
        LIST, TILE
    }

    /** Hears the clicks on a file row and on its buttons. */
    public interface OnFileItemClickListener {
        void onFileCellClick(View view, int position, long id);

        void onFileCellSelected(View view, int position, long id, boolean selected);

        void onFileUploadCanceled(View view, int position, long id);

        void onViewModeClick(View view, int position, long id);

        void onFileInfoClick(View view, int position, long id);

        void declineSignFile(int position);

        void signFile(int position);
    }
}
