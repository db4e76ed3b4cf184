/*
 * Shows a BinderComment in a flow header: the commenter's full name and the rendered comment text.
 * The rich text view's click callbacks are registered once in the constructor, and only two of
 * them do anything. A bot-button press is forwarded to the listener stored by
 * setOnButtonClickListener, and a long press on the text is re-fired as a long click of the whole
 * item view. Toggling the header's switch passes the checked state to the owning fragment's
 * makeTodo.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

/**
 * The header of a flow about a comment (a message or a comment at a position of a page): who wrote
 * it and its text, whose bot buttons go to the button listener.
 */
public class TextMessageFlowViewHolder extends BaseFlowDetailsViewHolder {

    public interface OnButtonClickListener {
        /** A bot button of the message: its label and its value. */
        void onBotButtonClick(String label, String value);
    }

    private final AbsFlowDetailsFragment<?, ?, ?> mFragment;
    private final TextView mCommenter;
    private final FlexibleRichTextView mText;
    /**
     * Not final, because it is set after construction; it may stay null, and then bot-button
     * presses are silently dropped.
     */
    private OnButtonClickListener mButtonListener;

    public TextMessageFlowViewHolder(Context context, View itemView, AbsFlowDetailsFragment<?, ?, ?> fragment) {
        super(context, itemView, fragment);
        mFragment = fragment;
        mCommenter = (TextView) itemView.findViewById(R.id.tv_flow_base_name);
        mText = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        mText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView view) {
            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onQuoteButtonClick(View view, boolean checked) {
            }

            @Override
            public void onMxButtonClick(View view) {
                if (mButtonListener != null) {
                    // The label is read from the button's text and the value from its tag, so the
                    // rich text view must tag each such button with a String; any other tag type
                    // fails the cast.
                    mButtonListener.onBotButtonClick(((TextView) view).getText().toString(), (String) view.getTag());
                }
            }

            @Override
            public void onRootViewClick(View view) {
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                // Re-firing the long press on the row makes a long press inside the text behave
                // like one on the row itself. The row's result tells the text view whether the
                // press was consumed.
                return itemView.performLongClick();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonListener = listener;
    }

    @Override
    protected void bindBaseObject() {
        // The cast means this holder must only be bound to comments; any other base object throws
        // ClassCastException here.
        BinderComment comment = (BinderComment) mBaseObject;
        mCommenter.setText(UserNameUtil.getActorFullName(comment.getCommenter()));
        mText.setText(BinderCommentUtil.getComment(comment));
    }

    @Override
    protected void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        mFragment.makeTodo(isChecked);
    }
}
