/*
 * Adapts an array of AddFileEntry rows for a RecyclerView, binding each row's icon, label and
 * click listener. The view type picks one of two cell layouts, the plain one or one without a
 * colour filter, depending on whether the entry id is a cloud storage entry.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.sdk.R;

class FileImportListAdapter extends RecyclerView.Adapter<FileImportViewHolder> {
    private final Context context;
    /**
     * Starts empty, so getItemCount is zero until setEntries; setEntries does not notify, so
     * callers must refresh the view themselves.
     */
    private AddFileEntry[] entries = new AddFileEntry[0];

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FileImportListAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(AddFileEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public FileImportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_file_import_recycleview_cell_no_colorfilter, viewGroup, false);
        }
        FileImportViewHolder vh = new FileImportViewHolder(view);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Cloud storage ids get type 1, the no-colour-filter layout; all other ids get type 0.
        if (!AddFileManager.isCloudStorageEntry(entries[position].getId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(FileImportViewHolder holder, final int position) {
        AddFileEntry entry = entries[position];
        holder.icon.setImageResource(entry.getIconResId());
        holder.label.setText(entry.getLabel());

        // Each bind replaces the row's listener, so a recycled view always clicks through to its
        // current entry.
        holder.itemView.setOnClickListener(entry.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }
}
