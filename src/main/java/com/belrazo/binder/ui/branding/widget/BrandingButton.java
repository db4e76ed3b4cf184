/*
 * Sets the button's text to a two-state colour list, grey when disabled and the branding colour
 * otherwise, built in each constructor and again on each attach so a branding colour set after
 * construction shows up.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * A button whose text is in the branding colour, grey while disabled.
 */
public class BrandingButton extends AppCompatButton {

    public BrandingButton(Context context) {
        super(context);
        updateTextColor();
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTextColor();
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTextColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTextColor();
    }

    private void updateTextColor() {
        // The disabled entry must come first, because a colour list picks the first matching state
        // set and the empty set matches every state.
        setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{ContextCompat.getColor(getContext(), R.color.textview_text_disabled),
                        OrgBranding.getInstance().getBrandingColor()}));
    }
}
