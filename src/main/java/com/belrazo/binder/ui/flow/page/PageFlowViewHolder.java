/*
 * Header of a page's flow. bindBaseObject shows the name of the page's file, thumbnail clicks go
 * to the OnPageFlowItemListener with the flow and page, switch changes are passed on to that
 * listener, and every other click is left to BaseFlowDetailsViewHolder.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.sdk.R;

/**
 * The header of a page's flow: the name of the page's file and the page's thumbnail, which opens
 * the page.
 */
public class PageFlowViewHolder extends BaseFlowDetailsViewHolder {

    public interface OnPageFlowItemListener {
        void onThumbnailClick(View view, BinderFlow flow, BinderPage page);

        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    private OnPageFlowItemListener mPageListener;
    private final TextView mName;

    public PageFlowViewHolder(Context context, View itemView, OnItemClickListener listener, OnPageFlowItemListener pageListener) {
        super(context, itemView, listener);
        mPageListener = pageListener;
        mName = (TextView) itemView.findViewById(R.id.tv_flow_base_name);
        // The thumbnail is wired to this holder so that onClick can tell it apart by id from the
        // clicks the base class handles.
        itemView.findViewById(R.id.iv_flow_thumbnail).setOnClickListener(this);
    }

    public void setOnPageFlowItemListener(OnPageFlowItemListener listener) {
        mPageListener = listener;
    }

    @Override
    protected void bindBaseObject() {
        // The cast assumes this holder is bound only to a BinderPage base object.
        BinderFile file = ((BinderPage) mBaseObject).getFile();
        // A page with no file shows an empty name, not null text.
        mName.setText(file == null ? "" : file.getName());
    }

    @Override
    protected void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        if (mPageListener != null) {
            mPageListener.onSwitchCheckedChange(buttonView, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_flow_thumbnail) {
            if (mPageListener != null) {
                // With no page listener a thumbnail click is dropped, not passed to the base
                // class.
                mPageListener.onThumbnailClick(v, mFlow, (BinderPage) mBaseObject);
            }
        } else {
            super.onClick(v);
        }
    }
}
