/*
 * A text span that draws its run in a fixed colour without underline. It passes each tap to a
 * listener together with the span itself, so one listener can tell its spans apart.
 */
package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable run of text drawn in a colour of its own, without underline.
 */
public class ClickableSpanNoUnderline extends ClickableSpan {

    public interface OnClickListener {
        void onClick(View view, ClickableSpanNoUnderline span);
    }

    private final int mColor;
    private final OnClickListener mListener;

    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        mColor = color;
        mListener = listener;
    }

    /**
     * Does not call the base method, so the link colour and underline that the base span would set
     * never apply.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget, this);
        }
    }
}
