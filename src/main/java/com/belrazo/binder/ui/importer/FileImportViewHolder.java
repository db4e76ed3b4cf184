/*
 * Holds a file-import cell's label and icon views, looked up once by id when the holder is created
 * so each bind can reuse them.
 */
package com.belrazo.binder.ui.importer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class FileImportViewHolder extends RecyclerView.ViewHolder {
    final TextView label;
    final ImageView icon;

    public FileImportViewHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView.findViewById(R.id.item_text);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);
    }
}
