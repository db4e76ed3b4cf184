/*
 * Holds one grid cell for a BinderPage. It loads the page thumbnail and, for media pages, shows a
 * play button. It shows a selection checkbox while the shared MultiSelector is in selectable mode
 * and labels the cell with its 1-based position. A tap goes to the selector first, and only when
 * the selector does not take it does the listener receive a preview click.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.sdk.R;

public class PageViewHolder extends SwappingHolder implements View.OnClickListener {
    private final ImageView thumbnailView;
    private final ImageView mediaPlayButton;
    private final ImageView mediaIconView;
    private final TextView pageInfoText;
    private final CheckBox selectedCheckBox;
    private BinderPage page;
    private final MultiPagesAdapter.OnPreviewClickListener previewClickListener;

    public PageViewHolder(View itemView,
                          MultiSelector multiSelector,
                          MultiPagesAdapter.OnPreviewClickListener listener) {
        // The four page layouts do not all contain the same views, so every lookup below may yield
        // null and is checked before use.
        super(itemView, multiSelector);

        previewClickListener = listener;
        itemView.setOnClickListener(this);
        pageInfoText = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheckBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        TextView pageCommentText = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        ImageView webIndicator = (ImageView)itemView.findViewById(R.id.web_indicator);
        mediaPlayButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        // Hidden by default. Only media pages turn it on, in showMediaControls.
        if (mediaPlayButton != null) {
            mediaPlayButton.setVisibility(View.GONE);
        }
        mediaIconView = (ImageView) itemView.findViewById(R.id.media_icon);
        ProgressBar pbUpload = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        if (pbUpload != null) {
            pbUpload.setVisibility(View.GONE);
        }
    }

    private void showMediaControls() {
        loadThumbnail();
        if (mediaPlayButton != null) {
            // Tags the button with the page so a handler of the button can recover which page it
            // belongs to.
            mediaPlayButton.setTag(page);
            mediaPlayButton.setImageResource(R.drawable.play_button);
            mediaPlayButton.setVisibility(View.VISIBLE);
        }
        if (mediaIconView != null) {
            mediaIconView.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        if (page == null) return;
        if (thumbnailView != null) {
            MXImageLoader.loadPageThumbnail(page, thumbnailView);
        }
    }

    @Override
    public void onClick(View view) {
        // When the selector takes the tap, the checkbox and listener are given the item view's
        // activated state as the new selection.
        if (mMultiSelector.tapSelection(this)) {
            if (selectedCheckBox != null) {
                selectedCheckBox.setChecked(super.isActivated());
            }

            if (previewClickListener != null) {
                previewClickListener.onPreviewSelected(page, super.isActivated());
            }
        } else if (previewClickListener != null) {
            previewClickListener.onPreviewClick(page);
        }
    }

    public void bind(BinderPage page) {
        this.page = page;
        // The view type is the one MultiPagesAdapter chose from the page's type code, so it
        // matches the inflated layout.
        switch (getItemViewType()) {
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WHITEBOARD:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_IMAGE:
            case MultiPagesAdapter.ITEM_VIEW_TYPE_WEB:
                loadThumbnail();
                break;
            case MultiPagesAdapter.ITEM_VIEW_TYPE_MEDIA:
                showMediaControls();
                break;
        }

        // set selected status
        if (selectedCheckBox != null) {
            selectedCheckBox.setVisibility(mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            // Looks selection up by position with item id 0.
            selectedCheckBox.setChecked(mMultiSelector.isSelected(getPosition(), 0));
        }

        // set page info
        if (pageInfoText != null) {
            // Position 0 is shown as page 1.
            pageInfoText.setText(String.valueOf(getPosition() + 1));
        }
    }
}
