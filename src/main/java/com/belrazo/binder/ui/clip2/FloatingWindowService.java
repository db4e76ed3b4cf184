package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * The bound service of the floating camera picture shown during a clip: it opens the camera named
 * by the "cameraId" extra, switches and stops it, and tells its listener when the picture is
 * brought back to full size.
 */
public class FloatingWindowService extends Service {

    public interface OnFloatingWindowListener {
        void onFloatingWindowMaximized(View sourceView, int facing);
    }

    public class FloatingWindowBinder extends Binder {
        public FloatingWindowService getFloatingWindowService() {
            return FloatingWindowService.this;
        }
    }

    private final IBinder binder = new FloatingWindowBinder();
    private CameraView cameraView;
    private OnFloatingWindowListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        cameraView = new CameraView(this);
        cameraView.setFacing(intent.getIntExtra("cameraId", CameraView.FACING_FRONT));
        cameraView.start();
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFloatingWindowMaximized(v, cameraView.getFacing());
                }
            }
        });
        return binder;
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        this.listener = listener;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public boolean isCameraOpened() {
        return cameraView != null && cameraView.isCameraOpened();
    }

    public int getCameraFacing() {
        return cameraView.getFacing();
    }

    public void setFacing(int facing) {
        cameraView.setFacing(facing);
    }

    public void stopCamera() {
        if (cameraView != null) {
            cameraView.stop();
        }
    }
}
