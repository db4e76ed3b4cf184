/*
 * Keeps one MediaProjection for its clients: binding returns a binder whose getRecordService gives
 * the service itself, so callers store the projection with setMediaProject and read it back later.
 * When the service is destroyed it stops and drops that projection.
 */
package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

/**
 * The bound service that holds the screen capture (MediaProjection) of a full-screen clip while it
 * is recorded.
 */
public class RecordService extends Service {

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    /**
     * The same binder object goes to every client that binds.
     */
    private final IBinder binder = new RecordBinder();
    private MediaProjection mediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setMediaProject(MediaProjection projection) {
        mediaProjection = projection;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    @Override
    public void onDestroy() {
        // Null when no projection was ever set.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        // The projection is stopped before the base class tears the service down.
        super.onDestroy();
    }
}
