package com.belrazo.binder.ui.branding;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

/**
 * The organisation's branding: the colour that branded buttons, badges, links and icons are
 * painted with. Until one is set, it is the theme's primary colour.
 */
public class OrgBranding {

    private static final OrgBranding INSTANCE = new OrgBranding();

    private Integer brandingColor;

    public static OrgBranding getInstance() {
        return INSTANCE;
    }

    /**
     * Set by the host (or the org's settings) before the branded views are created; views that
     * repaint on attach follow later changes too.
     */
    public void setBrandingColor(int color) {
        brandingColor = color;
    }

    public int getBrandingColor() {
        return brandingColor != null ? brandingColor : ApplicationDelegate.getColor(R.color.mxColorPrimary);
    }

    /**
     * Text and icons drawn on top of the branding colour.
     */
    public int getBrandingForegroundColor() {
        return Color.WHITE;
    }

    public int getNavBgColor() {
        return Color.WHITE;
    }

    public ColorFilter getBrandingColorFilter() {
        return flat(getBrandingColor());
    }

    public ColorFilter getBrandingForegroundColorFilter() {
        return flat(getBrandingForegroundColor());
    }

    /**
     * Meet icons follow the branding colour.
     */
    public ColorFilter getMeetColorFilter() {
        return flat(getBrandingColor());
    }

    public ColorFilter getDisabledColorFilter() {
        return flat(ApplicationDelegate.getColor(R.color.mxGrey40));
    }

    /**
     * The text as the org words it; no org terms are renamed here, so it stays as it is.
     */
    public String getBrandingString(String text) {
        return text;
    }

    /**
     * Paints every pixel in one colour and keeps its alpha, so an icon keeps its shape.
     */
    private static ColorFilter flat(int color) {
        return new LightingColorFilter(0xFF000000, color);
    }
}
