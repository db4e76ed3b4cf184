package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;

public class BinderCommentUtil {

    /** A BBCode tag such as [b], [/b], [url=...], [color=#ff0000]. */
    private static final String BBCODE_TAG = "\\[/?[a-zA-Z*]+(=[^\\]]*)?\\]";

    private BinderCommentUtil() {
    }

    /**
     * The comment as written (it may hold BBCode): its text, else its rich text; "" for none.
     */
    public static String getComment(BinderComment comment) {
        if (comment == null) {
            return "";
        }
        String text = comment.getText();
        if (TextUtils.isEmpty(text)) {
            text = comment.getRichText();
        }
        return text == null ? "" : text;
    }

    /**
     * The comment as plain text, its BBCode tags taken out.
     */
    public static String getNormalComment(BinderComment comment) {
        return getComment(comment).replaceAll(BBCODE_TAG, "");
    }

    /**
     * A voice comment: one that carries a recording.
     */
    public static boolean isAudioComment(BinderComment comment) {
        return comment != null && comment.hasMedia();
    }
}
