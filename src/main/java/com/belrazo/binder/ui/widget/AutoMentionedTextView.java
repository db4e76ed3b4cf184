package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UserNameUtil;

/**
 * A text field that offers people to mention once "@" is typed: the word after "@" filters the
 * adapter, and picking someone puts their name after the "@". Its listener hears that word before
 * each filtering.
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence constraint);
    }

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        super(context);
        setTokenizer(new MentionTokenizer());
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new MentionTokenizer());
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTokenizer(new MentionTokenizer());
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    /**
     * A bare "@" is enough to list everyone.
     */
    @Override
    public boolean enoughToFilter() {
        int end = getSelectionEnd();
        if (end < 0) {
            return false;
        }
        int start = MentionTokenizer.mentionStart(getText(), end);
        return start > 0;
    }

    /**
     * A picked person is written by their display name.
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) selectedItem);
        }
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        if (listener != null) {
            listener.onPerformFiltering(text.subSequence(start, end));
        }
        super.performFiltering(text, start, end, keyCode);
    }

    /**
     * A mention runs from just after "@" to the next space.
     */
    static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        /**
         * The index just after the "@" that starts the word ending at cursor, or -1.
         */
        static int mentionStart(CharSequence text, int cursor) {
            for (int i = cursor; i > 0; i--) {
                char c = text.charAt(i - 1);
                if (c == '@') {
                    return i;
                }
                if (Character.isWhitespace(c)) {
                    break;
                }
            }
            return -1;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = mentionStart(text, cursor);
            return start < 0 ? cursor : start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            }
            return text + " ";
        }
    }
}
