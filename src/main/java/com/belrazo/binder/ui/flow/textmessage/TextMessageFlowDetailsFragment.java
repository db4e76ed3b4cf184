/*
 * Detail fragment for a message flow. When the flow data arrives it gives the presenter the flow's
 * original feed and subscribes to feeds. Long-press items in menu group 20 copy the text, open the
 * forward chooser, open the edit screen, or delete through the presenter. Edit and Delete are
 * offered only for the user's own message when writing is allowed. Edited text comes back through
 * updateBaseObjectComment and is saved offline with its mentions. Bot buttons either request a web
 * app token or post their value back to the bot.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

/**
 * The flow of a message: the message in the header, with Copy, Forward, Edit and Delete on a long
 * press, and its bot buttons (a web address opens the bot's web app, any other value is posted
 * back to the bot).
 */
public class TextMessageFlowDetailsFragment extends AbsFlowDetailsFragment<TextMessageFlowDetailsPresenterImpl, BinderComment, TextMessageFlowViewHolder>
        implements TextMessageFlowDetailsView, TextMessageFlowViewHolder.OnButtonClickListener {
    public static final String TAG = TextMessageFlowDetailsFragment.class.getSimpleName();

    /**
     * Item ids in group 20. The menu shows items in the order they are added (Copy, Forward, Edit,
     * Delete), not in the order of these numbers.
     */
    private static final int MENU_COPY = 1003;
    private static final int MENU_FORWARD = 1004;
    private static final int MENU_EDIT = 1001;
    private static final int MENU_DELETE = 1002;

    @Override
    protected TextMessageFlowDetailsPresenterImpl getPresenter() {
        return new TextMessageFlowDetailsPresenterImpl();
    }

    @Override
    protected TextMessageFlowViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mx_flow_header_comment, null, false);
        TextMessageFlowViewHolder holder = new TextMessageFlowViewHolder(getContext(), view, this);
        holder.setShownBaseObject(isShowBaseObject());
        // Bot buttons in the header report to onBotButtonClick.
        holder.setOnButtonClickListener(this);
        return holder;
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        if (mPresenter != null && flow != null) {
            // The presenter gets the feed before it subscribes, so the subscription and later
            // edits, deletes and bot calls act on this flow's original feed.
            mPresenter.setFeed(flow.getOriginalFeed());
            mPresenter.subscribeFeeds();
        }
    }

    private boolean isMine() {
        // True only when the message, its commenter and the commenter's own-user flag are all
        // present and set.
        return mBaseObject != null && mBaseObject.getCommenter() != null && mBaseObject.getCommenter().isMyself();
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mBaseObject == null) {
            return;
        }
        menu.add(20, MENU_COPY, Menu.NONE, getString(R.string.Copy));
        menu.add(20, MENU_FORWARD, Menu.NONE, getString(R.string.Forward));
        // Edit and Delete need both authorship and write access. Anyone else gets only Copy and
        // Forward.
        if (isMine() && canWrite()) {
            menu.add(20, MENU_EDIT, Menu.NONE, getString(R.string.Edit));
            menu.add(20, MENU_DELETE, Menu.NONE, getString(R.string.Delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 20 separates these items from other context menus. super is still called for every
        // item, and its result is returned.
        if (item.getGroupId() == 20 && mBaseObject != null) {
            String text = BinderCommentUtil.getComment(mBaseObject);
            switch (item.getItemId()) {
                case MENU_COPY:
                    ClipboardUtil.copyToClipboard(getActivity(), text);
                    break;
                case MENU_FORWARD: {
                    Bundle args = new Bundle();
                    // The forward chooser gets action 179, the message text and the flow's binder
                    // id as its source.
                    args.putInt("action_id", 179);
                    args.putString("data", text);
                    args.putString("sourceBoardId", mFlow.getBinderId());
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args,
                            ForwardBinderFragment.TAG);
                    break;
                }
                case MENU_EDIT: {
                    TextMessageFlowEditFragment edit = new TextMessageFlowEditFragment();
                    // This fragment is set as the edit screen's target, with request code 0.
                    edit.setTargetFragment(this, 0);
                    Bundle args = new Bundle();
                    args.putString(TextMessageFlowEditFragment.ARG_MESSAGE, text);
                    args.putInt(TextMessageFlowEditFragment.ARG_EDIT_TYPE, TextMessageFlowEditFragment.TYPE_EDIT_BASE_OBJECT_FEED);
                    UIDevice.pushFragment(getActivity(), edit, args, true, TextMessageFlowEditFragment.TAG);
                    break;
                }
                case MENU_DELETE:
                    mPresenter.deleteComment();
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /** The new text of the message, from the edit screen. */
    public void updateBaseObjectComment(String text) {
        BinderFeed feed = mFlow == null ? null : mFlow.getOriginalFeed();
        if (mPresenter != null && feed != null) {
            // Nothing is saved without a presenter or an original feed. The mentions are taken
            // from the new text.
            mPresenter.updateCommentOffline(feed, text, getMentionedUserIds(text));
        }
    }

    @Override
    public void onBotButtonClick(String label, String value) {
        BinderFeed feed = mFlow == null ? null : mFlow.getOriginalFeed();
        if (mPresenter == null || feed == null || value == null) {
            return;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            mPresenter.createWebAppToken(feed);
        } else {
            mPresenter.botPostBack(feed, label, value, null, ApplicationDelegate.getInstance().getDomainUrl());
        }
    }
}
