package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * The features and art an organisation's branding turns on or replaces. With no branding of its
 * own, to-dos and sharing are on, clips carry no watermark and binders get the bundled cover.
 */
public class Branding {

    private static final Branding INSTANCE = new Branding();

    public static Branding getInstance() {
        return INSTANCE;
    }

    public boolean hasTodo() {
        return true;
    }

    public boolean hasShareOption() {
        return true;
    }

    public boolean hasClipWatermark() {
        return false;
    }

    public boolean hasClipWatermarkImage() {
        return false;
    }

    public String getClipWatermarkImagePath() {
        return null;
    }

    /**
     * Hands the branded default cover to the listener: no path, so the caller uses its bundled one.
     */
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        listener.onComplete(null, null);
    }
}
