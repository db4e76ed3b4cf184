/*
 * Binds the voice comment of a DecoratedFeed to a list item's views: the play icon, the audio
 * progress bar, the timer text and an optional sending spinner. updateAudioState chooses what to
 * show from the comment's AudioFeedState, which VoiceFeedHelper sets; while a clip plays, progress
 * and the remaining duration come from the helper's position callbacks. needFixed decides whether
 * the width of the progress bar follows the clip length.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.time.DateFormatUtils;

public class VoiceFeedHolder {

    public final ImageView ivPlay;
    private final ProgressBar pbAudioProgress;
    private final TextView tvTimerText;
    private final ProgressBar pbSending;

    /**
     * When true, the progress bar keeps the width from its layout instead of being sized by
     * duration.
     */
    private boolean needFixed = false;

    public VoiceFeedHolder(View itemView) {
        this.ivPlay = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        this.pbSending = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        this.pbAudioProgress = (ProgressBar) itemView.findViewById(R.id.pb_audio_progressing);
        this.tvTimerText = (TextView) itemView.findViewById(R.id.tv_timer_counter);
    }

    public void setNeedFixed(boolean fixed) {
        needFixed = fixed;
    }

    /**
     * 更新音频状态和UI
     */
    public void updateAudioState(DecoratedFeed feed) {
        // If there is no voice comment, state stays null and the final branch shows an empty item.
        AudioFeedState state = null;
        long time = 0;
        VoiceComment voiceComment = feed.getVoiceComment();
        if (voiceComment != null) {
            time = voiceComment.getMediaDuration();
            state = voiceComment.getAudioState() == null
                    ? AudioFeedState.NORMAL
                    : voiceComment.getAudioState();
        }
        // The spinner in the NORMAL state is shown until the original feed is a server feed.
        boolean sended =
                feed.getOriginalFeed() != null && feed.getOriginalFeed().isServerFeed();
        // The feed is stored as the tag of both views, so code that reads the tag gets the bound
        // feed.
        ivPlay.setTag(feed);
        pbAudioProgress.setTag(feed);
        if (state == AudioFeedState.NORMAL) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_play_w);
            } else {
                ivPlay.setImageResource(R.drawable.ic_play_w);
            }

            // formatUTC reads the time as milliseconds in UTC, so 65000 is shown as "1:05".
            String timerText = DateFormatUtils.formatUTC(time, "m:ss");
            tvTimerText.setText(timerText);

            if (!needFixed) {
                ViewGroup.LayoutParams params = pbAudioProgress.getLayoutParams();
                // The width is recomputed on every bind because views are reused for clips of
                // different lengths.
                params.width = ViewUtil.getPbAudioProgressWidth(time);
                pbAudioProgress.setLayoutParams(params);
            }

            pbAudioProgress.setProgress(0);
            if (pbSending != null) {
                pbSending.setVisibility(sended ? View.GONE : View.VISIBLE);
            }
        } else if (state == AudioFeedState.DOWNLOAD) { // 等待下载状态
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_play_w);
            } else {
                ivPlay.setImageResource(R.drawable.ic_play_w);
            }
            if (pbSending != null) {
                // While the audio is downloading, the sending spinner doubles as a loading
                // indicator.
                pbSending.setVisibility(View.VISIBLE);
            }

            String timerText = DateFormatUtils.formatUTC(time, "m:ss");
            tvTimerText.setText(timerText);

            pbAudioProgress.setProgress(0);
        } else if (state == AudioFeedState.PLAYING) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_stop_w);
            } else {
                ivPlay.setImageResource(R.drawable.ic_stop_w);
            }
            if (pbSending != null) {
                pbSending.setVisibility(View.GONE);
            }

            // Here the timer shows the time left, which the helper counts down, not the full
            // length of the clip.
            pbAudioProgress.setProgress(voiceComment.getProgress());

            String timerText = DateFormatUtils.formatUTC((long) voiceComment.getDuration(), "m:ss");
            tvTimerText.setText(timerText);
        } else if (state == AudioFeedState.RECORDING) {
            // RECORDING uses the same progress and duration fields as PLAYING, but with its own
            // icon.
            ivPlay.setImageResource(R.drawable.chat_recording);
            if (pbSending != null) {
                pbSending.setVisibility(View.GONE);
            }

            pbAudioProgress.setProgress(voiceComment.getProgress());

            String timerText = DateFormatUtils.formatUTC((long) voiceComment.getDuration(), "m:ss");
            tvTimerText.setText(timerText);
        } else {
            // Resource 0 clears the image.
            ivPlay.setImageResource(0);
            tvTimerText.setText("0");

            pbAudioProgress.setProgress(0);
            if (pbSending != null) {
                pbSending.setVisibility(View.GONE);
            }
        }
    }

    public void setTimerTextColor(int color) {
        if (tvTimerText != null) {
            tvTimerText.setTextColor(color);
        }
    }
}
