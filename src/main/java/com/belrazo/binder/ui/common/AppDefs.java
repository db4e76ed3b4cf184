package com.belrazo.binder.ui.common;

/**
 * Values the screens share.
 */
public final class AppDefs {

    /** The colours that tell the page groups of a file apart, in turn. */
    public static final int[] GROUP_PAGE_COLORS = {
            0xFF4A90E2, 0xFF50E3C2, 0xFFF5A623, 0xFFBD10E0, 0xFF7ED321, 0xFFD0021B,
    };

    private AppDefs() {
    }
}
