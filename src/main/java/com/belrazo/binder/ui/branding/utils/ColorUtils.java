package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Creates a lighter version of this color by the fraction amount.
     *
     * @param fraction the fraction amount.
     * @return  the new lighter color.
     */
    public static int lighter(int color, float fraction) {
        // Blends each channel toward white as c*(1-f) + 255*f. For example, red 100 with f 0.5
        // gives 177. An f of 0 keeps the color, 1 gives white, and alpha is kept.
        float opaque = 1.0f - fraction;

        int red = (int) ((Color.red(color) * opaque / 255 + fraction) * 255);
        int green = (int) ((Color.green(color) * opaque / 255 + fraction) * 255);
        int blue = (int) ((Color.blue(color) * opaque / 255 + fraction) * 255);
        int alpha = Color.alpha(color);


        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Creates a darker version of this color by the fraction amount.
     *
     * @param fraction the fraction amount.
     * @return  the new darker color.
     */
    public static int darker(int c, float fraction) {
        int alpha = Color.alpha(c);
        int red = Color.red(c);
        int green = Color.green(c);
        int blue = Color.blue(c);
        float opaque = 1.0f - fraction;

        // Scales each channel by (1-f), so red 200 with f 0.15 gives 170. The floor at 0 only
        // matters for f above 1. Alpha is kept.
        red = Math.max((int)(red * opaque), 0);
        green = Math.max((int)(green * opaque), 0);
        blue = Math.max((int)(blue * opaque), 0);
        return Color.argb(alpha, red, green, blue);
    }
}
