/*
 * Supplies BrandableBgButton with branded rounded-rectangle backgrounds and text colors. The
 * normal fill is OrgBranding's branding color, and the pressed fill is that color darkened by 15%
 * through ColorUtils.darker. Both fills use the brandable_button_corner radius, and both states
 * use the branding foreground color for text.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

/**
 * A Brandable button has background color with branding color.
 */
@SuppressWarnings("unused")
public class BrandingBgButton extends BrandableBgButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // A new drawable is built on each call, reading the branding color at that moment.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(OrgBranding.getInstance().getBrandingColor());
        gd.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gd;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // darker keeps alpha and multiplies each RGB channel by 0.85, so a red channel of 200
        // becomes (int)(200 * 0.85) = 170.
        gd.setColor(ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(),0.15f));
        gd.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gd;
    }

    @Override
    protected int getNormalFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected int getPressedFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }
}
