package com.belrazo.binder.ui.clip2;

import android.content.Context;

import com.belrazo.binder.ui.clip.BelrazoClipClient;

/**
 * The full-screen clip client: records with the screen capture that the record service holds.
 */
public class VideoClipClientImpl extends BelrazoClipClient {
    private final int densityDpi;
    private RecordService recordService;

    public VideoClipClientImpl(Context context, int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setRecordService(RecordService service) {
        recordService = service;
    }
}
