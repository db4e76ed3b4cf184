/*
 * Detail fragment for a comment left at a position on a page. It uses a nested presenter and the
 * comment header layout with TextMessageFlowViewHolder, but without a bot button listener, and its
 * long-press menu is empty. Edited text enters through updatePositionComment, which pulls the
 * mentioned user ids from the text and has the presenter save the change through a page interactor
 * set up for the comment's page.
 */
package com.belrazo.binder.ui.flow.position;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The flow of a comment made at a position of a page: the comment in the header and its replies.
 */
public class PositionFlowDetailsFragment extends AbsFlowDetailsFragment<PositionFlowDetailsFragment.Presenter,
        BinderPositionComment, TextMessageFlowViewHolder> {
    public static final String TAG = PositionFlowDetailsFragment.class.getSimpleName();

    /** The flow's presenter; it also changes the comment itself, on its page. */
    public static class Presenter extends AbsFlowDetailsPresenter<FlowDetailsView, BinderPositionComment> {

        void updatePositionComment(String text, java.util.List<String> mentionedUserIds) {
            // The interactor is set up with the comment's page, so a comment with no page, or no
            // comment yet, cannot be saved and is skipped.
            if (mBaseObject == null || mBaseObject.getPage() == null) {
                return;
            }
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(mBaseObject.getPage(), null);
            // Success is not reported. Only a failure is logged, under the fragment's TAG.
            interactor.updateComment(mBaseObject, text, mentionedUserIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updatePositionComment: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    protected Presenter getPresenter() {
        // A new presenter is returned on each call.
        return new Presenter();
    }

    @Override
    protected TextMessageFlowViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mx_flow_header_comment, null, false);
        TextMessageFlowViewHolder holder = new TextMessageFlowViewHolder(getContext(), view, this);
        // The holder shows or hides the comment itself according to the base class's
        // isShowBaseObject.
        holder.setShownBaseObject(isShowBaseObject());
        return holder;
    }

    /**
     * No items are added, so a long press on the comment offers no actions.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /** The new text of the comment, from the edit screen. */
    public void updatePositionComment(String text) {
        if (mPresenter != null) {
            // The mentioned user ids come from the text itself through the base class's
            // getMentionedUserIds. With no presenter the edit is dropped.
            mPresenter.updatePositionComment(text, getMentionedUserIds(text));
        }
    }
}
