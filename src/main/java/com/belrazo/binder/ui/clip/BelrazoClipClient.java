package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records a "clip" of a view: while recording runs (and is not paused) a frame of the recorded
 * view is taken each second and appended to the clip file, as a PNG. The listener hears the
 * recording start, pause, resume and stop (with the file and the start time) and errors; it may
 * put a watermark on each frame.
 */
public abstract class BelrazoClipClient {
    private static final String TAG = "BelrazoClipClient";
    private static final long FRAME_INTERVAL_MS = 1000;

    public interface OnRecordListener {
        void onRecordStarted();

        void onRecordStopped(String path, long startTime);

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /** @return the frame with the watermark on it, or null for none */
        Bitmap onCreateVideoWatermark(Bitmap frame);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener listener;
    private View recordedView;
    private CameraView cameraView;
    private OutputStream out;
    private String path;
    private long startTime;
    private long size;
    private boolean started;
    private boolean paused;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (started && !paused) {
                writeFrame();
            }
            if (started) {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setRecordedView(View view) {
        recordedView = view;
    }

    /** The camera picture shown over the recorded view (null: none). */
    public void setCameraView(CameraView view) {
        cameraView = view;
    }

    public void startRecording(String filePath) {
        try {
            out = new FileOutputStream(filePath);
        } catch (IOException e) {
            Log.w(TAG, "startRecording: {}", e.toString());
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        path = filePath;
        size = 0;
        startTime = System.currentTimeMillis();
        started = true;
        paused = false;
        if (listener != null) {
            listener.onRecordStarted();
        }
        handler.post(frameTask);
    }

    public void pauseRecording() {
        if (started && !paused) {
            paused = true;
            if (listener != null) {
                listener.onRecordPaused();
            }
        }
    }

    public void resumeRecording() {
        if (started && paused) {
            paused = false;
            if (listener != null) {
                listener.onRecordResumed();
            }
        }
    }

    public void stopRecording() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(frameTask);
        try {
            out.close();
        } catch (IOException e) {
            Log.w(TAG, "stopRecording: {}", e.toString());
        }
        out = null;
        if (listener != null) {
            listener.onRecordStopped(path, startTime);
        }
    }

    public boolean isRecordingStarted() {
        return started;
    }

    /** @return the bytes written to the clip file so far */
    public long getRecordingFileSize() {
        return size;
    }

    private void writeFrame() {
        if (recordedView == null || recordedView.getWidth() == 0 || recordedView.getHeight() == 0) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(recordedView.getWidth(), recordedView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        recordedView.draw(canvas);
        if (cameraView != null && cameraView.isCameraOpened()) {
            canvas.save();
            canvas.translate(cameraView.getX(), cameraView.getY());
            cameraView.draw(canvas);
            canvas.restore();
        }
        Bitmap marked = listener == null ? null : listener.onCreateVideoWatermark(frame);
        if (marked != null) {
            frame = marked;
        }
        CountingStream counting = new CountingStream(out);
        frame.compress(Bitmap.CompressFormat.PNG, 100, counting);
        size += counting.count;
    }

    private static final class CountingStream extends OutputStream {
        private final OutputStream target;
        long count;

        CountingStream(OutputStream target) {
            this.target = target;
        }

        @Override
        public void write(int b) throws IOException {
            target.write(b);
            count++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            target.write(b, off, len);
            count += len;
        }
    }
}
