/*
 * Image button that uses OrgBranding's color filter in its normal state and, for the disabled
 * state, a filter built from the optional disableColor XML attribute. Each constructor calls
 * initAttributes after super, so the disabled filter is ready before it is first asked for. When
 * the attribute is absent or zero, the base class's disabled filter is used instead.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;
import com.belrazo.sdk.R;

/**
 * Brandable ImageBUtton
 */
public class BrandingImageButton extends BrandableImageButton {

    /**
     * Null unless a nonzero disableColor was given.
     */
    private LightingColorFilter disabledColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs,
                                int defStyle) {

        // defStyle is passed as the default style attribute and 0 as the default style resource.
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs,
                        R.styleable.BrandingImageButton,
                        defStyle, 0);

        // getIndexCount and getIndex visit only attributes that actually have values, so
        // disableColor stays 0 when the attribute is not set.
        int n = a.getIndexCount();
        int disableColor = 0;
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                disableColor = a.getColor(attr, Color.TRANSPARENT);
            }
        }
        a.recycle();
        // A value of 0 (unset, or explicitly transparent) leaves disabledColorFilter null.
        if (disableColor != 0) {
            // The multiply color's RGB is zero, so each pixel's RGB becomes disableColor's RGB and
            // alpha is kept. For example, 0xFF999999 turns every visible pixel gray while keeping
            // the icon's shape.
            disabledColorFilter = new LightingColorFilter(0xFF000000, disableColor);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        // Falls back to the base class when no disableColor was configured.
        if (disabledColorFilter != null) {
            return disabledColorFilter;
        } else {
            return super.getDisabledColorFilter();
        }
    }
}
