// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project): the video capture
// sources; a source's ordinal and value are the id of the device camera it uses.
package com.belrazo.meetsdk;

public class CameraCapture {

    public enum VideoCaptureSource {
        BACK_CAMERA(0),
        FRONT_CAMERA(1);

        private final int value;

        VideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
