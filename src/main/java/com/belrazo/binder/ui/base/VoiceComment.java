package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.vo.AudioFeedState;

/**
 * The playback state of a voice message in a list: its length, whether it plays, how far (0-100)
 * and how much time is left.
 */
public class VoiceComment {
    private final long mMediaDuration;
    private AudioFeedState mAudioState;
    private int mProgress;
    private float mDuration;

    /**
     * @param mediaDuration the length of the recording, in milliseconds
     */
    public VoiceComment(long mediaDuration) {
        mMediaDuration = mediaDuration;
    }

    public long getMediaDuration() {
        return mMediaDuration;
    }

    public AudioFeedState getAudioState() {
        return mAudioState;
    }

    public void setAudioState(AudioFeedState state) {
        mAudioState = state;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * @return the time left to play, in milliseconds
     */
    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }
}
