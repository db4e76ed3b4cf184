/*
 * Tints the image through a colour filter recomputed on each drawable-state change and each
 * override set, choosing by state: disabled takes precedence over activated, which takes
 * precedence over the plain state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * An icon tinted by its state: activated in the branding colour, disabled and plain in greys.
 * Each of the three colours can be replaced; 0 keeps the default one.
 */
public class BrandingStateImageView extends AppCompatImageView {

    /**
     * Override colours for the three states; 0, the field default, means the built-in grey or
     * branding colour, so fully transparent black cannot serve as an override.
     */
    private int defaultColor;
    private int activateDefaultColor;
    private int disableDefaultColor;

    public BrandingStateImageView(Context context) {
        super(context);
        updateColorFilter();
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColorFilter();
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColorFilter();
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        updateColorFilter();
    }

    public void setActivateDefaultColor(int color) {
        activateDefaultColor = color;
        updateColorFilter();
    }

    public void setDisableDefaultColor(int color) {
        disableDefaultColor = color;
        updateColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    private void updateColorFilter() {
        int color;
        // Enabled is tested first, so a view that is both disabled and activated shows the
        // disabled colour.
        if (!isEnabled()) {
            color = disableDefaultColor != 0 ? disableDefaultColor : ContextCompat.getColor(getContext(), R.color.mxGrey20);
        } else if (isActivated()) {
            color = activateDefaultColor != 0 ? activateDefaultColor : OrgBranding.getInstance().getBrandingColor();
        } else {
            color = defaultColor != 0 ? defaultColor : ContextCompat.getColor(getContext(), R.color.mxGrey40);
        }
        // Multiplying by black zeroes each source RGB channel and adding the colour replaces it,
        // while alpha is kept, so the icon keeps its shape in one flat colour.
        setColorFilter(new LightingColorFilter(0xFF000000, color));
    }
}
