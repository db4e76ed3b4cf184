/*
 * Supplies BrandableBgButton with branded rounded-rectangle backgrounds wrapped in an
 * InsetDrawable, so the visible shape sits inside the view bounds instead of filling them. The
 * normal fill is the branding color, and the pressed fill is that color darkened by 15%. Both
 * states use the branding foreground color for text.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingBgButtonWithInset extends BrandableBgButton {
    public BrandingBgButtonWithInset(Context context) {
        super(context);
    }

    public BrandingBgButtonWithInset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButtonWithInset(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(OrgBranding.getInstance().getBrandingColor());
        gd.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        // The single-value InsetDrawable constructor applies the same inset, here
        // UIDevice.dip2px(getContext(), 3), to all four sides.
        InsetDrawable insetDrawable = new InsetDrawable(gd, UIDevice.dip2px(getContext(), 3));
        return insetDrawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // darker multiplies each RGB channel by 0.85 and keeps alpha; for example, a channel value
        // of 100 becomes 85.
        gd.setColor(ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(),0.15f));
        gd.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        InsetDrawable insetDrawable = new InsetDrawable(gd, UIDevice.dip2px(getContext(), 3));
        return insetDrawable;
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
