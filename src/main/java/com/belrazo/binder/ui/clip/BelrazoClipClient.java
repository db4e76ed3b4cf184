/*
 * Runs the recording from a Handler on the main looper. startRecording opens the file, the MP4
 * muxer, a PCM track and the microphone, then posts frameTask, which reposts itself every second
 * while started is true. Each tick that is not paused draws the view, and the camera view if it is
 * open, into a bitmap. The listener may watermark it; the bitmap is then converted to YUV, encoded
 * and added with the sound buffered since the last tick. The video track is created on the first
 * tick where the view has size. stopRecording writes the remaining sound, finishes the muxer,
 * closes the file and releases the microphone.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records a "clip" of a view with the voice: while recording runs (and is not paused) a frame of
 * the recorded view is taken each second and the microphone's sound of that second is read, into
 * an MP4 file (H.264 video at one frame a second, 16-bit mono PCM voice at 44.1 kHz, muxed by
 * jcodec). The listener hears the recording start, pause, resume and stop (with the file and the
 * start time) and errors; it may put a watermark on each frame.
 */
public abstract class BelrazoClipClient {
    private static final String TAG = "BelrazoClipClient";
    /**
     * Also matches the video timing: each frame is stamped one second after the previous one.
     */
    private static final long FRAME_INTERVAL_MS = 1000;
    /**
     * One second of 16-bit mono sound is 2 × 44100 = 88200 bytes, which is the size of voice.
     */
    private static final int VOICE_RATE = 44100;

    public interface OnRecordListener {
        void onRecordStarted();

        void onRecordStopped(String path, long startTime);

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /** @return the frame with the watermark on it, or null for none */
        Bitmap onCreateVideoWatermark(Bitmap frame);
    }

    /**
     * Because the task runs on the main looper, views are drawn on the UI thread, as Android
     * requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener listener;
    private View recordedView;
    private CameraView cameraView;
    private FileChannelWrapper out;
    private MP4Muxer muxer;
    /**
     * Null means no video track yet. The encoder, picture and encoded buffer are created together
     * with the track on the first frame.
     */
    private MuxerTrack videoTrack;
    private H264Encoder encoder;
    private Picture picture;
    private ByteBuffer encoded;
    /**
     * Number of frames written so far. It is also the next frame's timestamp, in seconds.
     */
    private int frames;
    private AudioRecord microphone;
    private PCMMP4MuxerTrack voiceTrack;
    private final byte[] voice = new byte[VOICE_RATE * 2];
    private String path;
    private long startTime;
    private boolean started;
    private boolean paused;

    /**
     * The task reposts only after its work is done, so ticks are about one second plus the work
     * time apart. Paused ticks write nothing but keep reposting, so the paused time leaves no gap
     * in the frame timestamps.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (started && !paused) {
                try {
                    writeFrame();
                    writeVoice();
                } catch (IOException e) {
                    Log.w(TAG, "record: {}", e.toString());
                    if (listener != null) {
                        listener.onRecordError();
                    }
                    // stopRecording clears started, so the check below does not repost the task.
                    stopRecording();
                }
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
            out = NIOUtils.writableChannel(new File(filePath));
            muxer = MP4Muxer.createMP4MuxerToChannel(out);
            voiceTrack = muxer.addPCMAudioTrack(org.jcodec.common.AudioFormat.MONO_44K_S16_LE);
            // The buffer holds at least two seconds of sound (176400 bytes), or the platform
            // minimum if that is larger, so a full second can collect between one-second reads.
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, VOICE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(2 * voice.length, AudioRecord.getMinBufferSize(
                            VOICE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            microphone.startRecording();
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, "startRecording: {}", e.toString());
            if (microphone != null) {
                microphone.release();
                microphone = null;
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                out = null;
            }
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        path = filePath;
        // Clearing the track makes the first tick of this recording build a new track sized to the
        // view at that time. Timestamps restart at 0.
        videoTrack = null;
        frames = 0;
        startTime = System.currentTimeMillis();
        started = true;
        paused = false;
        if (listener != null) {
            listener.onRecordStarted();
        }
        // Posted without delay, so the first frame is taken on the next pass of the main loop.
        handler.post(frameTask);
    }

    public void pauseRecording() {
        if (started && !paused) {
            paused = true;
            // The stopped microphone collects nothing during the pause, so the clip's sound jumps
            // straight from before the pause to after it.
            microphone.stop();
            if (listener != null) {
                listener.onRecordPaused();
            }
        }
    }

    public void resumeRecording() {
        if (started && paused) {
            paused = false;
            microphone.startRecording();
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
        // started is cleared before the removal, so a tick already running does not post itself
        // again.
        handler.removeCallbacks(frameTask);
        try {
            try {
                // A paused microphone was stopped, so there is no pending sound to read.
                if (!paused) {
                    writeVoice();
                }
                muxer.finish();
            } finally {
                // The file is closed even if finish throws. An IOException from either call is
                // only logged: the microphone is still released and onRecordStopped still fires.
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "stopRecording: {}", e.toString());
        }
        microphone.release();
        microphone = null;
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
        // Reads the current length from the file system at path.
        return new File(path).length();
    }

    /** Adds the sound the microphone has heard since the last read, up to a second of it. */
    private void writeVoice() throws IOException {
        // READ_NON_BLOCKING returns at once with whatever is buffered, up to one second's bytes.
        // Zero or a negative error code adds nothing.
        int read = microphone.read(voice, 0, voice.length, AudioRecord.READ_NON_BLOCKING);
        if (read > 0) {
            voiceTrack.addSamples(ByteBuffer.wrap(voice, 0, read));
        }
    }

    private void writeFrame() throws IOException {
        if (videoTrack == null) {
            // The clip's size is the view's (even, as the encoder's colour planes need) when the
            // first frame is taken.
            if (recordedView == null || recordedView.getWidth() < 2 || recordedView.getHeight() < 2) {
                return;
            }
            // Example: a 721×1281 view gives a 720×1280 clip. Later size changes are ignored: the
            // view is drawn at 0,0 into this fixed size and cut off at its edges.
            Size size = new Size(recordedView.getWidth() & ~1, recordedView.getHeight() & ~1);
            encoder = H264Encoder.createH264Encoder();
            picture = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.YUV420J);
            // Sized once from the encoder's estimate and reused for every frame; it is cleared
            // before each encode.
            encoded = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
            videoTrack = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420J));
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        recordedView.draw(canvas);
        if (cameraView != null && cameraView.isCameraOpened()) {
            canvas.save();
            // The canvas is moved by the camera view's X and Y, its position inside its parent,
            // before the camera view is drawn.
            canvas.translate(cameraView.getX(), cameraView.getY());
            cameraView.draw(canvas);
            canvas.restore();
        }
        Bitmap marked = listener == null ? null : listener.onCreateVideoWatermark(frame);
        if (marked != null) {
            // The watermarked bitmap is scaled back to the clip size, so the listener may return a
            // bitmap of any size.
            frame = Bitmap.createScaledBitmap(marked, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        byte[] plane = rgb.getPlaneData(0);
        // The RGB plane is interleaved, three bytes per pixel, and alpha is dropped. Example:
        // 0xFF336699 gives R 51−128 = −77, G 102−128 = −26, B 153−128 = 25.
        for (int i = 0; i < pixels.length; i++) {
            // jcodec keeps each colour byte less 128
            plane[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            plane[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            plane[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, picture);
        encoded.clear();
        VideoEncoder.EncodedFrame encodedFrame = encoder.encodeFrame(picture, encoded);
        // With timescale 1 and duration 1, frame n sits at second n and lasts one second. Example:
        // the fifth frame (frames = 4) starts at 4 s.
        videoTrack.addFrame(Packet.createPacket(encodedFrame.getData(), frames, 1, 1, frames,
                encodedFrame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        frames++;
    }
}
