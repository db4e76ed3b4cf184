/*
 * Plays the voice clip of one DecoratedFeed at a time, downloading the feed's media first and then
 * handing the downloaded path to a shared MediaPlayerHelper. Each step writes an AudioFeedState
 * (DOWNLOAD, PLAYING, NORMAL) into the feed's VoiceComment and tells the listener, so the UI can
 * redraw that item. playingFeed links the steps: the download callbacks act only while their feed
 * still equals playingFeed, so a result that arrives after the user has switched to another feed
 * is dropped.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class VoiceFeedHelper {

    private final static String TAG = "VoiceFeedHelper";

    private OnVoiceCommentListener listener;
    private MediaPlayerHelper mediaPlayer;
    /**
     * The feed chosen for playback; it is set as soon as its download starts, not only once audio
     * is actually playing.
     */
    private DecoratedFeed playingFeed;
    /**
     * Only the listener for the latest request is kept; an older one is cleared so that its late
     * callbacks do nothing.
     */
    private AudioDownloadListener downloadListener;

    public VoiceFeedHelper(OnVoiceCommentListener l) {
        listener = l;
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
    }

    /**
     * 更新音频状态
     *
     * @param feed  语音消息
     * @param state 音频状态
     */
    private void updateFeedState(DecoratedFeed feed, AudioFeedState state) {
        if (feed != null && feed.getVoiceComment() != null) {
            feed.getVoiceComment().setAudioState(state);
        }
        // The listener is told only for feeds backed by an original feed.
        if (feed != null && feed.getOriginalFeed() != null && listener != null) {
            listener.onPlayStateChanged(feed);
        }
    }

    /**
     * 开始播放音频
     *
     * @param feed 语音消息
     * @param path 音频地址
     */
    private void startPlayback(final DecoratedFeed feed, String path) {
        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {
                @Override
                public void onPlayPositionChanged(float totalTime, float currentTime) {
                    updateFeedState(feed, AudioFeedState.PLAYING);

                    // Progress is written only for the current feed, so callbacks for a feed that
                    // is no longer selected do not move its bar.
                    if (isPlaying() && feed != null && feed == playingFeed) {
                        VoiceComment voiceComment = feed.getVoiceComment();
                        if (voiceComment != null) {
                            float leftTime = totalTime - currentTime;
                            // Near the end, the bar is snapped to 100 and the remaining time to
                            // zero. For example, with a total of 5000 and a current position of
                            // 4700, leftTime is 300, so the bar shows 100 and the time shows 0.
                            if (leftTime < 400) {
                                // 剩余时间小于一定值时，直接显示为播放完成
                                voiceComment.setProgress((int) (totalTime * 100 / totalTime));
                                voiceComment.setDuration(totalTime - totalTime);
                            } else {
                                // Otherwise progress is a percentage and duration is the time
                                // left. With a total of 5000 and a current position of 1000, the
                                // bar shows 20 and the time left is 4000.
                                voiceComment.setProgress((int) (currentTime * 100 / totalTime));
                                voiceComment.setDuration(leftTime);
                            }
                        }
                        if (feed != null && feed.getOriginalFeed() != null
                                && listener != null) {
                            listener.onPlayStateChanged(feed);
                        }
                    }
                }

                @Override
                public void onPlayCompleted() {
                    updateFeedState(feed, AudioFeedState.NORMAL);
                    playingFeed = null;
                    if (listener != null) {
                        listener.onPlayCompleted(feed);
                    }
                }

                @Override
                public void showNormal() {
                    updateFeedState(feed, AudioFeedState.NORMAL);
                }
            });
            mediaPlayer.playAudio(path);
        }
    }

    /**
     * 播放操作
     *
     * @param feed 语音消息
     */
    public void play(DecoratedFeed feed) {
        // The player is fetched again because cleanup() sets the field to null.
        this.mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
        if (feed == null) {
            return;
        }
        // Tapping the feed that is already playing acts as a toggle: it stops playback and clears
        // the selection.
        if (isCurFeedPlaying(feed)) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
        } else {
            if (isPlaying()) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
            }
            // The previous feed is returned to NORMAL before the new feed is selected, so at most
            // one item shows a non-normal state.
            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = feed;
            if (downloadListener != null) {
                downloadListener.clear();
                downloadListener = null;
            }
            downloadListener = new AudioDownloadListener();
            downloadListener.startDownload(playingFeed);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // The player is only stopped and reset while it is playing, but a pending download is
        // cancelled in every case.
        if (isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
        if (downloadListener != null) {
            downloadListener.clear();
            downloadListener = null;
        }
        updateFeedState(playingFeed, AudioFeedState.NORMAL);
        playingFeed = null;
    }

    /**
     * 检查当前feed是否正在播放
     *
     * @param feed 语音消息
     * @return true表示正在播放；false表示没有播放
     */
    public boolean isCurFeedPlaying(DecoratedFeed feed) {
        // Compares by reference and needs the player to report that it is playing, so a feed that
        // is still downloading returns false.
        return feed == playingFeed && isPlaying();
    }

    /**
     * 检查binderFeed是否正在播放
     *
     * @param feed 语音消息
     * @return true表示正在播放；false表示没有播放
     */
    public boolean isCurFeedPlaying(BinderFeed feed) {
        // Matches on the underlying BinderFeed by reference, for callers that only hold the
        // original feed.
        return isPlaying() && playingFeed != null && feed == playingFeed.getOriginalFeed();
    }

    /**
     * 清理音频资源
     */
    public void cleanup() {
        // Releases the player. isPlaying() then returns false until play() fetches the player
        // again. Feed states are not reset here.
        if (mediaPlayer != null) {
            mediaPlayer.cleanUp();
            mediaPlayer = null;
        }
        if (downloadListener != null) {
            downloadListener.clear();
            downloadListener = null;
        }
        playingFeed = null;
    }

    /**
     * 是否正在播放
     *
     * @return true表示正在播放；false表示没有播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Returns false once the player has been released.
     */
    public boolean isScreenOn() {
        boolean isOn = false;
        if (mediaPlayer != null) {
            isOn = mediaPlayer.isScreenOn();
        }
        return isOn;
    }

    public interface OnVoiceCommentListener {
        /**
         * Called on each state change and on every playback position update.
         */
        void onPlayStateChanged(DecoratedFeed feed);

        void onPlayCompleted(DecoratedFeed feed);
    }

    private class AudioDownloadListener implements EntityBase.OnDownloadListener {

        private DecoratedFeed feed;

        public AudioDownloadListener() {

        }

        public void clear() {
            feed = null;
        }

        /**
         * If the feed has no comment with media, no download is started, so no callback follows.
         */
        public void startDownload(DecoratedFeed feed) {
            if (feed == null) {
                return;
            }
            updateFeedState(feed, AudioFeedState.DOWNLOAD);
            this.feed = feed;
            BinderComment comment = BinderFeedUtil.getComment(feed.getOriginalFeed());
            if (comment != null && comment.hasMedia()) {
                comment.downloadMediaPath(this);
            }
        }

        @Override
        public void onProgressUpdate(String id, long completed, long total) {

        }

        @Override
        public void onError(String id, int code, String msg) {
            // A failed download for the current feed resets it, clears the selection and shows the
            // failure toast.
            if (feed != null && feed.equals(playingFeed)) {
                updateFeedState(feed, AudioFeedState.NORMAL);
                playingFeed = null;
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
                clear();
            }
        }

        @Override
        public void onComplete(String id, String result) {
            Log.d(TAG, "onComplete(), result = {}", result);
            if (feed != null && feed.equals(playingFeed)) {
                // The downloaded result is used as the path to play, and the listener then drops
                // its feed so that later callbacks are ignored.
                startPlayback(feed, result);
                clear();
            }
        }
    }
}
