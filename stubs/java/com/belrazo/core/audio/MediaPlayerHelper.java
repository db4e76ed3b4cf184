// Stand-in for the core's audio player (com.belrazo.core.audio, not in the project): plays one
// audio file at a time with android.media.MediaPlayer and reports its progress, in milliseconds,
// every 100 ms while it plays.
package com.belrazo.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;

public class MediaPlayerHelper {

    public interface OnAudioPlayListener {
        void onPlayPositionChanged(float totalTime, float currentTime);

        void onPlayCompleted();

        /** Playback ended without completing: the audio could not be played. */
        void showNormal();
    }

    private static MediaPlayerHelper instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnAudioPlayListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onPlayPositionChanged(player.getDuration(), player.getCurrentPosition());
                }
                handler.postDelayed(this, 100);
            }
        }
    };

    private MediaPlayerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaPlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHelper(context);
        }
        return instance;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        this.listener = listener;
    }

    public void playAudio(String path) {
        reset();
        if (player == null) {
            player = new MediaPlayer();
        }
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            if (listener != null) {
                listener.onPlayCompleted();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            reset();
            if (listener != null) {
                listener.showNormal();
            }
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            handler.post(tick);
        } catch (IOException | RuntimeException e) {
            reset();
            if (listener != null) {
                listener.showNormal();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void reset() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.reset();
        }
    }

    /** Releases the player; the next getInstance makes a new helper. */
    public void cleanUp() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
        synchronized (MediaPlayerHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
