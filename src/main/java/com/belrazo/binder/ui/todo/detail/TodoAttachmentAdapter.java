/*
 * Positions below the number of references map to attachment rows, and the one position past them
 * maps to the button. Because getCount asks the listener for isCompleted on every call, the button
 * can come and go without new data. Two view types keep recycled buttons and recycled rows apart,
 * and each bound row gets a click listener over its own first file.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a to-do, one row each, then an "Add File" button while files may be added
 * (the to-do is open and the list not read-only). getItem gives the attachment, null for the
 * button. A tap on a row opens its first file or page; a long press opens the list's context menu.
 */
public class TodoAttachmentAdapter extends BaseAdapter {

    public interface OnActionsListener {
        void onAddFileClick(View view);

        boolean isCompleted();

        void onItemClicked(BinderPage page);

        void onItemClicked(BinderFile file);
    }

    public static class FileViewHolder {
        public ImageView fileThumbImageView;
        TextView fileNameTextView;
    }

    /**
     * Besides taking clicks, this listener decides whether the button is shown: isCompleted is
     * asked on every getCount.
     */
    private final OnActionsListener listener;
    private final List<BinderReference> references = new ArrayList<>();
    /**
     * Changing this does not refresh the list by itself; the new row count is seen when the list
     * next asks for it, for example after addAll.
     */
    private boolean readOnly;

    public TodoAttachmentAdapter(OnActionsListener listener) {
        this.listener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Replaces the rows with the list.
     */
    public void addAll(List<BinderReference> list) {
        // Clearing first makes this a replace rather than an append; a null list leaves no
        // attachment rows, only the button if it is allowed.
        references.clear();
        if (list != null) {
            references.addAll(list);
        }
        notifyDataSetChanged();
    }

    private boolean canAddFile() {
        return !readOnly && !listener.isCompleted();
    }

    @Override
    public int getCount() {
        // Example: with 3 attachments on an open, writable to-do the count is 4, and position 3 is
        // the button; once the to-do is completed the count is 3.
        return references.size() + (canAddFile() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The button position, equal to references.size(), has no item.
        return position < references.size() ? references.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an attachment across addAll.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an attachment row and type 1 the button, so a recycled Button is never handed
        // to an attachment row, whose holder cast would fail.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < references.size() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The button row is disabled as a list item, so the list's own item handling skips it and
        // only the Button's own click listener acts.
        return position < references.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                // The text and click listener are set once, when the Button is made; a recycled
                // one already has them, and the listener field never changes.
                convertView = new Button(parent.getContext());
                ((Button) convertView).setText(R.string.Add_File);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddFileClick(v);
                    }
                });
            }
            return convertView;
        }

        FileViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it yet, which the list does itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_attachment, parent, false);
            holder = new FileViewHolder();
            holder.fileThumbImageView = (ImageView) convertView.findViewById(R.id.iv_attachment);
            holder.fileNameTextView = (TextView) convertView.findViewById(R.id.tv_attachment_name);
            convertView.setTag(holder);
            // This lets a long press on the row reach the list's context menu.
            convertView.setLongClickable(true);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // Only reached for positions below references.size(), because type 0 means exactly that.
        BinderReference reference = references.get(position);
        holder.fileNameTextView.setText(BinderReferenceUtil.getFileName(reference));
        List<EntityBase> files = reference.getFiles();
        // When the reference has no files, file is null: no thumbnail is loaded and a tap does
        // nothing.
        final EntityBase file = files.isEmpty() ? null : files.get(0);
        if (file instanceof BinderPage) {
            MXImageLoader.loadPageThumbnail((BinderPage) file, holder.fileThumbImageView);
        } else if (file instanceof BinderFile) {
            // A file shows the thumbnail of its first page.
            MXImageLoader.loadPageThumbnail(((BinderFile) file).getFirstPage(), holder.fileThumbImageView);
        }
        // The listener is set on every bind, not only when the row is inflated, because it holds
        // this row's file; a recycled row would otherwise open the file of the row it last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file instanceof BinderPage) {
                    listener.onItemClicked((BinderPage) file);
                } else if (file instanceof BinderFile) {
                    listener.onItemClicked((BinderFile) file);
                }
            }
        });
        return convertView;
    }
}
