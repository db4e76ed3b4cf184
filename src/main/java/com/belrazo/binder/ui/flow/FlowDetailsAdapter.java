/*
 * Backs the flow detail list. Position 0 is a header holder supplied from outside, and positions 1
 * to n show items at index minus one, so every position conversion here adds or subtracts one.
 * Feeds are wrapped in DecoratedFeed and matched by their original feed's equals, so a known feed
 * is not added twice and a changed one replaces its row. Each feed type maps to a row kind, which
 * picks the layout and is passed to FlowItemsViewHolder. Holders report clicks to this adapter,
 * which forwards them to the notification.
 */
package com.belrazo.binder.ui.flow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.support.v7.widget.RecyclerView;

/**
 * The list of a flow's detail screen: its header (the flow's base object and to-do) at position 0,
 * then one row per activity, oldest first. Row clicks on a voice button or an attachment go to the
 * notification listener.
 */
public class FlowDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements FlowItemsViewHolder.OnFlowItemListener {

    /**
     * These are the view types returned by getItemViewType. The header is 0, and getDataViewType
     * returns the other kinds, except TYPE_REFERENCE.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 102;
    private static final int TYPE_VOICE = 103;
    private static final int TYPE_REFERENCE = 104;
    private static final int TYPE_OPERATION = 105;
    private static final int TYPE_SIMPLE_OPERATION = 106;
    private static final int TYPE_FEED_TEXT = 107;

    /**
     * Tells the listener which control of a row was clicked.
     */
    public enum FlowDetailsAdapterNotificationType {
        TYPE_BINDER_ITEM_VOICE_BUTTON_CLICKED,
        TYPE_BINDER_ITEM_ATTACHMENTS_CLICKED
    }

    public interface FlowDetailsAdapterNotification {
        void onItemClick(FlowDetailsAdapterNotificationType type, DecoratedFeed feed, View view, Object extra);
    }

    /**
     * May be null, in which case clicks are dropped.
     */
    private final FlowDetailsAdapterNotification notification;
    /**
     * Data rows only, without the header: list position p shows items.get(p - 1).
     */
    private final List<DecoratedFeed> items = new ArrayList<>();
    /**
     * The single header holder, handed back whenever RecyclerView asks for view type 0.
     */
    private BaseViewHolder headerViewHolder;

    public FlowDetailsAdapter(FlowDetailsAdapterNotification notification) {
        this.notification = notification;
    }

    /**
     * The row kind of a feed: 102 a text reply, 103 a voice reply, 106 an attachment with its line,
     * 107 a transaction line, 105 any other activity line.
     */
    public static int getDataViewType(BinderFeed feed) {
        // Switches on the raw feed type, and several types share a row kind. Example: a type 260
        // feed whose comment is audio gives TYPE_VOICE (103), a type 1225 feed gives
        // TYPE_FEED_TEXT (107), and any type not listed falls to TYPE_OPERATION (105).
        switch (feed.getType()) {
            case 102:
            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                // The comment is looked up only for these reply types, where it decides between
                // the voice and text rows.
                return BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed)) ? TYPE_VOICE : TYPE_COMMENT;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                return TYPE_SIMPLE_OPERATION;
            case 1222:
            case 1225:
            case 1227:
                return TYPE_FEED_TEXT;
            default:
                return TYPE_OPERATION;
        }
    }

    /**
     * Must be set before the RecyclerView creates position 0, because onCreateViewHolder returns
     * this field unchanged.
     */
    public void setHeaderViewHolder(BaseViewHolder holder) {
        headerViewHolder = holder;
    }

    /**
     * Replaces all rows with no filter and no notify. addAll is the path that checks support and
     * duplicates and notifies.
     */
    public void setData(List<DecoratedFeed> feeds) {
        items.clear();
        items.addAll(feeds);
    }

    /** Adds the feeds the list supports and does not hold yet. */
    public void addAll(List<BinderFeed> feeds) {
        for (BinderFeed feed : feeds) {
            // Unsupported activities are dropped, and a feed already shown is not added again. New
            // rows go at the end.
            if (BinderFeedUtil.isSupportedFlowActivity(feed) && indexOf(feed) < 0) {
                items.add(DecoratedFeed.wrap(feed));
            }
        }
        // A full refresh, even when nothing was added.
        notifyDataSetChanged();
    }

    /** Shows the feed's change; a feed that has just joined the flow (a voice reply sent) is added. */
    public void update(BinderFeed feed) {
        int index = indexOf(feed);
        if (index >= 0) {
            items.set(index, DecoratedFeed.wrap(feed));
            // The +1 skips the header: items index 0 is list position 1.
            notifyItemChanged(index + 1);
        } else {
            // A feed not yet shown goes through addAll, so it is added only if it is a supported
            // activity, and the whole list refreshes.
            addAll(Collections.singletonList(feed));
        }
    }

    public void remove(BinderFeed feed) {
        int index = indexOf(feed);
        if (index >= 0) {
            items.remove(index);
            // The same +1 header offset as in update.
            notifyItemRemoved(index + 1);
        }
    }

    private int indexOf(BinderFeed feed) {
        for (int i = 0; i < items.size(); i++) {
            // Compares the wrapped original feeds, not the DecoratedFeed objects, so a re-wrapped
            // copy of the same feed is still found.
            if (items.get(i).getOriginalFeed().equals(feed)) {
                return i;
            }
        }
        return -1;
    }

    /** The row at a list position; null for the header. */
    public DecoratedFeed getItem(int position) {
        // Example: with 3 rows, positions 1 to 3 give items 0 to 2, while 0 and 4 give null.
        return position >= 1 && position <= items.size() ? items.get(position - 1) : null;
    }

    public int getPositionByDecoratedFeed(DecoratedFeed feed) {
        // Uses DecoratedFeed equality through List.indexOf. Returns -1 when absent, otherwise the
        // index plus one for the header.
        int index = items.indexOf(feed);
        return index < 0 ? -1 : index + 1;
    }

    /** The row after feed, or null when it is the last one. */
    public DecoratedFeed getNextFeed(DecoratedFeed feed) {
        int index = items.indexOf(feed);
        // Also null when feed is not in the list.
        return index >= 0 && index + 1 < items.size() ? items.get(index + 1) : null;
    }

    @Override
    public int getItemCount() {
        // Always at least 1, because the header shows even with no activities.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : getDataViewType(items.get(position - 1).getOriginalFeed());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Returns the stored header holder instead of inflating one; it is null until
            // setHeaderViewHolder is called.
            return headerViewHolder;
        }
        int layout;
        switch (viewType) {
            case TYPE_COMMENT:
            case TYPE_FEED_TEXT:
                layout = R.layout.mx_item_flow_comment;
                break;
            case TYPE_VOICE:
                layout = R.layout.mx_item_flow_voice;
                break;
            case TYPE_REFERENCE:
            case TYPE_SIMPLE_OPERATION:
                layout = R.layout.mx_item_flow_reference;
                break;
            default:
                layout = R.layout.mx_item_flow_operation;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // This adapter is passed both as the adapter and as the click listener, and viewType tells
        // the holder which row kind it shows.
        return new FlowItemsViewHolder(view, this, this, viewType, 0, false);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder binds itself from the position, the header holder included.
        holder.onBindViewHolder(position);
    }

    @Override
    public void onAudioCommentClick(View v, DecoratedFeed item) {
        // extra is always null when sent from this adapter.
        if (notification != null) {
            notification.onItemClick(FlowDetailsAdapterNotificationType.TYPE_BINDER_ITEM_VOICE_BUTTON_CLICKED, item, v, null);
        }
    }

    @Override
    public void onAttachmentClick(View v, DecoratedFeed item) {
        if (notification != null) {
            notification.onItemClick(FlowDetailsAdapterNotificationType.TYPE_BINDER_ITEM_ATTACHMENTS_CLICKED, item, v, null);
        }
    }
}
