/*
 * Badge text view that, each time it is attached to a window, sets its text to white and fills its
 * background with OrgBranding's current branding color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingBadgeTextView extends AppCompatTextView {
    public BrandingBadgeTextView(Context context) {
        super(context);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        Drawable drawable = getBackground();
        // The background must already be a GradientDrawable, such as a shape drawable from XML;
        // any other type throws ClassCastException here. The fill is recolored in place on every
        // attach, so it picks up the branding color current at that moment.
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
    }
}
