// Stand-in for the video engine's camera helper (com.belrazo.mxvideo, not in the project): the
// device cameras, as android.hardware.Camera reports them; -1 where there is none.
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

public class MXCamerasUtil {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getFrontCameraId() {
        return cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getBackCameraId() {
        return cameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
