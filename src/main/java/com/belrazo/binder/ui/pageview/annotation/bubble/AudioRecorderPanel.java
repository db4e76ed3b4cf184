/*
 * Turns its single button into a record toggle. A click with no recorder running starts one
 * writing AAC to a new file in the app's temp folder; the next click stops it and passes the file
 * path to the listener. A recorder still running when the panel leaves the window is released
 * without calling the listener.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice tag: the button starts recording into a temporary file and stops it; the
 * listener gets the file when the recording ends.
 */
public class AudioRecorderPanel extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "AudioRecorderPanel";

    public interface OnEventListener {
        void onRecordFinished(String path);
    }

    private OnEventListener listener;
    /**
     * Non-null exactly while recording, which is what onClick uses to choose between start and
     * stop.
     */
    private MediaRecorder recorder;
    private String path;
    private final Button button;

    public AudioRecorderPanel(Context context) {
        this(context, null);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setText(R.string.Voice_Tag);
        button.setOnClickListener(this);
        addView(button);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        // The millisecond time keeps each recording in its own file.
        path = new File(ApplicationDelegate.getTempFolder(), "voice_" + System.currentTimeMillis() + ".aac")
                .getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            button.setSelected(true);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "start: {}", e.toString());
            recorder.release();
            recorder = null;
        }
    }

    private void stop() {
        boolean recorded = true;
        try {
            // MediaRecorder throws here when stopped before any audio was captured, as with two
            // quick clicks; that case still releases the recorder but sends no path.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stop: {}", e.toString());
            recorded = false;
        }
        recorder.release();
        recorder = null;
        button.setSelected(false);
        if (recorded && listener != null) {
            listener.onRecordFinished(path);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            button.setSelected(false);
        }
        super.onDetachedFromWindow();
    }
}
