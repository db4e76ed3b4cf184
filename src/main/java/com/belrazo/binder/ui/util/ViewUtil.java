package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class ViewUtil {

    private static final int MIN_AUDIO_WIDTH_DP = 80;
    private static final int MAX_AUDIO_WIDTH_DP = 200;
    private static final long MAX_AUDIO_LENGTH_MS = 60 * 1000;

    private ViewUtil() {
    }

    /**
     * Width in pixels of a voice message's progress bar: it grows with the length, from 80 dp for
     * an empty clip to 200 dp for one minute or more.
     */
    public static int getPbAudioProgressWidth(long durationMs) {
        long length = Math.max(0, Math.min(durationMs, MAX_AUDIO_LENGTH_MS));
        float dp = MIN_AUDIO_WIDTH_DP + (MAX_AUDIO_WIDTH_DP - MIN_AUDIO_WIDTH_DP) * length / (float) MAX_AUDIO_LENGTH_MS;
        float density = ApplicationDelegate.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
