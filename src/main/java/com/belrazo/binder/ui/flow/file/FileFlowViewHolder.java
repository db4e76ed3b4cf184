/*
 * Header of a file's flow. bindBaseObject writes the file's name, thumbnail clicks go to the
 * OnFileFlowItemListener with the flow and file, switch changes are passed on to that listener,
 * and every other click is left to BaseFlowDetailsViewHolder.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.sdk.R;

/**
 * The header of a file's flow: the file's name and thumbnail, which opens the file.
 */
public class FileFlowViewHolder extends BaseFlowDetailsViewHolder {

    public interface OnFileFlowItemListener {
        void onThumbnailClick(View view, BinderFlow flow, BinderFile file);

        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    private OnFileFlowItemListener mFileListener;
    private final TextView mName;

    public FileFlowViewHolder(Context context, View itemView, OnItemClickListener listener, OnFileFlowItemListener fileListener) {
        super(context, itemView, listener);
        mFileListener = fileListener;
        mName = (TextView) itemView.findViewById(R.id.tv_flow_base_name);
        // The thumbnail is wired to this holder so that onClick can tell it apart by id from the
        // clicks the base class handles.
        itemView.findViewById(R.id.iv_flow_thumbnail).setOnClickListener(this);
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener listener) {
        mFileListener = listener;
    }

    @Override
    protected void bindBaseObject() {
        // The cast assumes this holder is bound only to a BinderFile base object.
        mName.setText(((BinderFile) mBaseObject).getName());
    }

    @Override
    protected void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        if (mFileListener != null) {
            mFileListener.onSwitchCheckedChange(buttonView, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_flow_thumbnail) {
            if (mFileListener != null) {
                // With no file listener a thumbnail click is dropped, not passed to the base
                // class.
                mFileListener.onThumbnailClick(v, mFlow, (BinderFile) mBaseObject);
            }
        } else {
            super.onClick(v);
        }
    }
}
