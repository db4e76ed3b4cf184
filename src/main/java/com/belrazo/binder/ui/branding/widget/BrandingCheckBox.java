/*
 * Tints the check box's button drawable with a colour list, the branding colour when checked and
 * grey otherwise, set in each constructor and again on each attach so it follows the branding
 * colour current at that time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * A check box whose box is in the branding colour when checked, grey otherwise.
 */
public class BrandingCheckBox extends AppCompatCheckBox {

    public BrandingCheckBox(Context context) {
        super(context);
        updateTint();
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTint();
    }

    private void updateTint() {
        // The checked entry precedes the empty set, which matches any state; reversed, the box
        // would always be grey.
        setSupportButtonTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{OrgBranding.getInstance().getBrandingColor(),
                        ContextCompat.getColor(getContext(), R.color.mxGrey40)}));
    }
}
