/*
 * Shows a list of BinderPage items in a grid, choosing one of four layouts from each page's type
 * code and forcing each item to a fixed height. Every holder it creates shares the adapter's
 * single MultiSelector and gets the preview listener that is set at that moment. Selection is
 * therefore tracked by the selector rather than by the pages. The listener should be set before
 * the grid first creates holders, because holders already created keep the listener they were
 * given.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MultiPagesAdapter extends RecyclerView.Adapter<PageViewHolder> {
    public static final int ITEM_VIEW_TYPE_MEDIA      = 1;
    public static final int ITEM_VIEW_TYPE_IMAGE      = 2;
    public static final int ITEM_VIEW_TYPE_WEB        = 3;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 4;

    private List<BinderPage> pages;
    private OnPreviewClickListener previewClickListener;
    private MultiSelector selector = new MultiSelector();

    public interface OnPreviewClickListener {
        public void onPreviewClick(BinderPage page);

        public void onPreviewSelected(BinderPage page, boolean isSelected);
    }

    /**
     * Keeps the caller's list itself, not a copy. A later reload clears and refills that same
     * list, so the caller sees the change.
     */
    public MultiPagesAdapter(List<BinderPage> pages) {
        this.pages = pages;
    }

    /**
     * A null list shows zero items. The first reload then creates a fresh ArrayList.
     */
    public MultiPagesAdapter() {
        this(null);
    }

    // Maps the page type code to the view type used for the grid item
    private int resolveViewType(BinderPage page) {
        // Type codes 0, 20 or 60, and 30, 40 or 70 get the whiteboard, web and media layouts. Any
        // other code falls through to the image layout.
        switch (page.getType()) {
            case 0:
                return ITEM_VIEW_TYPE_WHITEBOARD;

            case 20:
            case 60:
                return ITEM_VIEW_TYPE_WEB;

            case 30:
            case 40:
            case 70:
                return ITEM_VIEW_TYPE_MEDIA;
        }

        return ITEM_VIEW_TYPE_IMAGE;
    }

    private void applyItemHeight(Context context, View itemView) {
        // Height is given in dp and scaled by density. At density 2.0 that is 400 px on a phone or
        // 480 px on a tablet.
        int gridHeight = (int) (200 * UIDevice.getDensity(context));
        if (AndroidUtils.isTablet(context)) {
            gridHeight = (int) ( 240 * UIDevice.getDensity(context));
        }
        // Replaces the inflated layout params, giving full width and the fixed height.
        itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                gridHeight));
    }

    public void setListItems(List<BinderPage> items) {
        pages = items;
        notifyDataSetChanged();
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener){
        previewClickListener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // getItemViewType only ever returns these four constants, so one branch always inflates a
        // view.
        switch (viewType) {
            case ITEM_VIEW_TYPE_WHITEBOARD:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_page_group_whiteboard, parent, false);
                break;

            case ITEM_VIEW_TYPE_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_page_group_image, parent, false);
                break;

            case ITEM_VIEW_TYPE_WEB:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_page_group_web, parent, false);
                break;

            case ITEM_VIEW_TYPE_MEDIA:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_page_group_media, parent, false);
                break;
        }
        applyItemHeight(parent.getContext(), itemView);
        return new PageViewHolder(itemView, selector, previewClickListener);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(pages.get(position));
        // Registers the freshly bound holder with the selector at its current position, so the
        // selector can reach it later.
        holder.bindHolderToSelector();
    }

    @Override
    public int getItemViewType(int position) {
        BinderPage page = pages.get(position);
        // A null entry is drawn with the image layout.
        if (null == page) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        return resolveViewType(page);
    }

    public void setSelectable(boolean isSelectable) {
        // Acts only when the mode actually changes. Leaving selection mode clears every selection
        // first, and the full refresh rebinds each holder so checkbox visibility follows the new
        // mode.
        if (selector != null && selector.isSelectable() != isSelectable) {
            if (!isSelectable) {
                selector.clearSelections();
            }

            selector.setSelectable(isSelectable);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    public void selectAll() {
        int count = getItemCount();
        for (int position = 0; position < count; position++) {
            // getItemId is not overridden, so it returns RecyclerView.NO_ID and each selection is
            // effectively keyed by position.
            long itemId = getItemId(position);
            if (null != selector)
                selector.setSelected(position, itemId, true);
        }
    }

    public void deselect() {
        int count = getItemCount();
        for (int position = 0; position < count; position++) {
            long itemId = getItemId(position);
            if (null != selector)
                selector.setSelected(position, itemId, false);
        }
    }

    public void reload(List<BinderPage> pages) {
        if(pages == null) return;
        if (this.pages == null) {
            this.pages = new ArrayList<>();
        }
        // Locks on the list object during the swap. The notify inside the lock lets the grid
        // rebind from the new contents.
        synchronized (this.pages) {
            this.pages.clear();
            this.pages.addAll(pages);
            notifyDataSetChanged();
        }
    }

    public boolean hasSelectedPages() {
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            return positions != null && !positions.isEmpty();
        }
        return false;
    }

    /**
     * Maps the selector's positions back to pages in the selector's order and skips null entries.
     * An empty list comes back when nothing is selected.
     */
    public List<BinderPage> getSelectedPages() {
        List<BinderPage> selectedPages = new ArrayList<>();
        List<Integer> positions = null;
        if (selector != null && (positions = selector.getSelectedPositions()) != null) {
            for (int position : positions) {
                BinderPage selectedPage = pages.get(position);
                if (selectedPage != null) {
                    selectedPages.add(selectedPage);
                }
            }
        }
        return selectedPages;
    }

    /**
     * Matches pages by equals and does not notify the grid. The caller must refresh afterwards.
     */
    public void removeAll(List<BinderPage> deletedPages) {
        if (pages != null) {
            pages.removeAll(deletedPages);
        }
    }
}
