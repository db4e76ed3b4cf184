package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mention field of the chat input; emoji are drawn by the system's emoji font.
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {

    public interface OnAutoMentionedListener extends AutoMentionedTextView.OnAutoMentionedListener {
    }

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
