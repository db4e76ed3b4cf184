/*
 * A call screen that inflates one layout holding both the call UI and a container for the meet UI,
 * and switches between them, recording which one shows in callUi. When mPresenter is set, the
 * presenter drives the screen through onCallStateChanged, onCallUserExceed and onMeetQuit.
 * updateCallState handles ringing, connecting and connected; on connected it queues a duration
 * tick on the main-thread handler. Keypad keys play a local DTMF tone and pass the digit to
 * callDtmf. One lazily created ToneGenerator serves both the ringback and the key tones and is
 * released in onDestroy, after the handler's queue is emptied.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * A call screen: the call UI (the peer, the call's status and duration, a keypad and the end
 * button) while the meet is a call, the meet UI ({@link LiveMeetFragment} in meet_control_container)
 * once it is not. The presenter tells it the call's states; the subclasses say what each shows.
 * Message 1004 of mHandler ticks updateCallDuration.
 */
public abstract class AbsMeetFragment extends MXFragment implements View.OnClickListener {
    /**
     * DIGITS and DIGIT_TONES are parallel: a key's tag is looked up by its index in DIGITS, so '5'
     * at index 5 plays TONE_DTMF_5, '*' at 10 plays TONE_DTMF_S and '#' at 11 plays TONE_DTMF_P.
     * Both must keep the same order and length.
     */
    private static final String DIGITS = "0123456789*#";
    private static final int[] DIGIT_TONES = {ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
            ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
            ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
            ToneGenerator.TONE_DTMF_P};

    protected LiveMeetPresenter mPresenter;
    protected TextView mTvStatus;
    protected TextView mTvDuration;
    protected TextView mTvMeetTime;
    protected View mBtnKeypad;
    /**
     * Stays 0 until the first CONNECTED state, after which it holds the meet's start timestamp.
     */
    protected long mStartTime;
    protected User mPeer;
    /** Whether this user ended the call (with the end button). */
    protected boolean mIsEndBySelf;
    /**
     * Bound to the main looper, so duration ticks and delayed finishes run on the UI thread; only
     * message 1004 is consumed, and any other message returns false.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1004) {
                updateCallDuration();
                return true;
            }
            return false;
        }
    });

    private View callView;
    private View dialpad;
    private TextView peerName;
    /**
     * True after onCallViewCreated and false after onCallUserExceed; isCallUi reports it.
     */
    private boolean callUi;
    private ToneGenerator toneGenerator;
    /**
     * Records whether the continuous ringback tone is playing, so repeated start or stop calls
     * each take effect only once.
     */
    private boolean ringback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_call, container, false);
        callView = mRootView.findViewById(R.id.call_view);
        peerName = (TextView) mRootView.findViewById(R.id.tv_peer_name);
        mTvStatus = (TextView) mRootView.findViewById(R.id.tv_call_status);
        mTvDuration = (TextView) mRootView.findViewById(R.id.tv_call_duration);
        mTvMeetTime = (TextView) mRootView.findViewById(R.id.tv_meet_time);
        dialpad = mRootView.findViewById(R.id.call_dialpad);
        ViewGroup keys = (ViewGroup) dialpad;
        // Every direct child of the dialpad gets this fragment as its click listener; onClick
        // recognises digit keys by their String tag.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
        MeetBgCallButton keypad = (MeetBgCallButton) mRootView.findViewById(R.id.btn_call_keypad);
        keypad.setText(R.string.Keypad);
        keypad.setIcon(R.drawable.ic_more);
        keypad.setOnClickListener(this);
        mBtnKeypad = keypad;
        MeetBgCallButton end = (MeetBgCallButton) mRootView.findViewById(R.id.btn_call_end);
        end.setText(R.string.End);
        end.setIcon(R.drawable.ic_flow_end_meeting);
        end.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_call_keypad) {
            // Toggles between VISIBLE and INVISIBLE; INVISIBLE keeps the dialpad's layout space.
            dialpad.setVisibility(dialpad.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.btn_call_end) {
            // The flag is set before the hangup, so it is already true when onPostQuitMeet runs;
            // with no presenter the screen closes without hanging up.
            mIsEndBySelf = true;
            if (mPresenter != null) {
                mPresenter.endCall();
            } else {
                finishAtOnce();
            }
        } else if (v.getTag() instanceof String) {
            String digit = (String) v.getTag();
            // The tone plays locally for 150 ms while callDtmf sends the same digit.
            playTone(DIGIT_TONES[DIGITS.indexOf(digit)], 150);
            callDtmf(digit);
        }
    }

    /** Shows the call UI. */
    protected void onCallViewCreated() {
        callUi = true;
        callView.setVisibility(View.VISIBLE);
        mTvMeetTime.setVisibility(View.GONE);
        // The name is shown only when mPeer is a UserImpl with a user object; otherwise the name
        // view keeps its current text.
        if (mPeer instanceof UserImpl && ((UserImpl) mPeer).getUserObject() != null) {
            showPeerName(((UserImpl) mPeer).getUserObject().getName());
        }
    }

    /** Shows the meet UI: the call has more than two people, or is no call. */
    public void onCallUserExceed() {
        callUi = false;
        // Ringback stops because the call UI it belongs to is hidden.
        stopRingbackTone();
        callView.setVisibility(View.GONE);
        FragmentManager fm = getRetainedChildFragmentManager();
        // The check keeps repeated MEET_STARTED events from adding a second LiveMeetFragment;
        // commitNowAllowingStateLoss adds it at once, even after the state has been saved.
        if (fm.findFragmentById(R.id.meet_control_container) == null) {
            fm.beginTransaction().add(R.id.meet_control_container, new LiveMeetFragment()).commitNowAllowingStateLoss();
        }
    }

    public boolean isCallUi() {
        return callUi;
    }

    /**
     * Subclasses may return another manager; by default the fragment's own child manager hosts the
     * meet UI.
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        return getChildFragmentManager();
    }

    public void showPeerName(String name) {
        peerName.setText(name);
    }

    /** The call is in this state now. */
    public void onCallStateChanged(CallState state) {
        updateCallState(state);
    }

    /** The call was hung up. */
    public void onMeetQuit() {
        onPostQuitMeet();
    }

    /**
     * What the subclasses leave to this: ringing and connecting show so, connected starts the call's
     * duration from the meet's start.
     */
    protected void updateCallState(CallState state) {
        // The null checks on mTvStatus cover a state that arrives before onCreateView has found
        // the view.
        if (state == CallState.RINGING && mTvStatus != null) {
            mTvStatus.setText(R.string.Ringing);
        } else if (state == CallState.CONNECTING && mTvStatus != null) {
            mTvStatus.setText(R.string.Connecting_);
        } else if (state == CallState.CONNECTED) {
            // Only the first CONNECTED sets the start time, so a repeated CONNECTED keeps counting
            // from the same moment.
            if (mStartTime == 0) {
                mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            }
            // Removing pending 1004 messages first leaves only one tick in the queue when
            // CONNECTED arrives more than once.
            mHandler.removeMessages(1004);
            mHandler.sendEmptyMessage(1004);
        }
    }

    protected void updateCallDuration() {
    }

    protected void onPostQuitMeet() {
        finishAtOnce();
    }

    /** Closes the screen after delayMs, with the result code for the activity. */
    protected void finish(final int resultCode, int delayMs) {
        // The runnable goes through mHandler, so onDestroy's removeCallbacksAndMessages drops it
        // if the fragment is destroyed first. The result code is set only while the fragment is
        // still attached.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(resultCode);
                }
                finishAtOnce();
            }
        }, delayMs);
    }

    protected void finishAtOnce() {
        // Ringback and pending ticks stop before the activity closes; the isFinishing check keeps
        // an already finishing activity from being finished again.
        stopRingbackTone();
        mHandler.removeMessages(1004);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private ToneGenerator tones() {
        if (toneGenerator == null) {
            // Created on first use, on the voice call stream, at volume 80 on ToneGenerator's 0 to
            // 100 scale.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        }
        return toneGenerator;
    }

    /** Plays the tone the caller hears while the other side rings. */
    protected void playRingbackTone() {
        // The guard keeps a second call from restarting the tone.
        if (!ringback) {
            ringback = true;
            tones().startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }
    }

    protected void stopRingbackTone() {
        if (ringback) {
            ringback = false;
            tones().stopTone();
        }
    }

    public void playTone(int toneType, int durationMs) {
        // Uses the shared generator, so a key tone replaces any tone already playing.
        tones().startTone(toneType, durationMs);
    }

    public void stopTone() {
        tones().stopTone();
    }

    /** Sends the digits to the other side; a call of this screen that can carry them does. */
    public void callDtmf(String digits) {
    }

    @Override
    public void onDestroyView() {
        // The presenter's onViewDestroy unregisters its bus subscriber before the views go away.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Queued ticks and delayed finishes are dropped before the generator is released; the
        // presenter's cleanup runs last, before the superclass.
        mHandler.removeCallbacksAndMessages(null);
        stopRingbackTone();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        super.onDestroy();
    }
}
