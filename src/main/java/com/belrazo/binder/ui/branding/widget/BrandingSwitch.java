/*
 * Tints the thumb and track through two colour lists that share one state array: both take the
 * branding colour when checked, while unchecked the thumb takes the background colour and the
 * track grey; rebuilt on each attach to follow the current branding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * A switch whose thumb and track are in the branding colour when on.
 */
public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
        updateTint();
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTint();
    }

    private void updateTint() {
        // Checked comes before the empty set, which matches everything and so must be last.
        int[][] states = {{android.R.attr.state_checked}, {}};
        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        setThumbTintList(new ColorStateList(states,
                new int[]{brandingColor, ContextCompat.getColor(getContext(), R.color.mxBg1)}));
        setTrackTintList(new ColorStateList(states,
                new int[]{brandingColor, ContextCompat.getColor(getContext(), R.color.mxGrey40)}));
    }
}
