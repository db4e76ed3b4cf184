/*
 * Sets the icon's colour filter to the subclass's normal filter while enabled and to the disabled
 * filter (the org's flat grey unless overridden) otherwise, recomputed on every drawable-state
 * change and on attach.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * An image button whose icon is tinted with the subclass's filter while enabled and with the
 * disabled filter otherwise.
 */
public abstract class BrandableImageButton extends AppCompatImageButton {

    public BrandableImageButton(Context context) {
        super(context);
        updateColorFilter();
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColorFilter();
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColorFilter();
    }

    /**
     * This is also called from the constructors, before subclass fields are initialised.
     */
    protected abstract ColorFilter getNormalColorFilter();

    protected ColorFilter getDisabledColorFilter() {
        return OrgBranding.getInstance().getDisabledColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateColorFilter();
    }

    private void updateColorFilter() {
        // Only enabled is checked, so pressed or activated states do not change the filter.
        setColorFilter(isEnabled() ? getNormalColorFilter() : getDisabledColorFilter());
    }
}
