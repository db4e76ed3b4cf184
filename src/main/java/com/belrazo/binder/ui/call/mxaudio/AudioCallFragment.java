/*
 * Audio-call screen built on the shared meet fragment. On creation it takes the meet and peer from
 * the session held by MXAudioCallManager and attaches a LiveMeetPresenterImpl. On view creation it
 * either rejects the call as over capacity or shows the call controls. Message 1004, re-queued
 * every second, keeps an elapsed-time label fresh while the call is connecting or connected.
 * updateCallState turns call-state changes into status text, ringback control and closing the
 * screen, either after a delay or from a dialog.
 */
package com.belrazo.binder.ui.call.mxaudio;

import app.call.session.CallSession;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class AudioCallFragment extends AbsMeetFragment {
    private static final String TAG = AudioCallFragment.class.getSimpleName();
    private Meet meet;

    public static AudioCallFragment newInstance() {
        AudioCallFragment fragment = new AudioCallFragment();
        return fragment;
    }

    private boolean isCallConnected() {
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        // CONNECTING counts as connected here, so the timer can show before the call is fully
        // connected.
        return callSession != null && ((callSession.getCallState() == CallState.CONNECTED) ||
                callSession.getCallState() == CallState.CONNECTING);
    }

    private User getPeerUser() {
        if (getArguments() == null) {
            return null;
        }
        // Fallback peer source is the fragment arguments under the key call_peer_user; with no
        // arguments set, the method returns null.
        User user = getArguments().getParcelable("call_peer_user");
        return user;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before the application delegate is initialized nothing is set up and mPresenter stays
        // null, which onViewCreated checks before using it.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }
        CallSession callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            mPeer = callSession.getPeer();
            // The peer reported by the session is preferred; the parcelled argument is used only
            // when the session has none.
            if (mPeer == null) {
                mPeer = getPeerUser();
            }
        }
        // The presenter is created even when there is no session, in which case it receives a null
        // CallSession.
        LiveMeetPresenterImpl presenter = new LiveMeetPresenterImpl(callSession);
        mPresenter = presenter;
        presenter.initialize(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For audio call, max participants is 2.
        List participants = LiveMeetManager.getInst().getAllParticipants();
        // && binds tighter than ||, so this reads (list present and more than two people) or not
        // in a call. For example, three participants, or zero participants with no active call,
        // both take the over-capacity path.
        if (participants != null && participants.size() > 2 || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else {
            Fragment topFragment = FragmentUtil.findFragmentById(
                    getRetainedChildFragmentManager(), R.id.meet_control_container);
            // The call controls are built only while the container is empty, so a recreated view
            // that still has a retained child fragment does not add them twice.
            if (topFragment == null) {
                onCallViewCreated();
            }
        }
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        if (mHandler != null && meet != null) {
            // The start timestamp is re-read from LiveMeetManager on every resume, then the first
            // tick message (what and arg1 both 1004) is queued one second ahead.
            mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            Message message = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(message, 1000);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCallUserExceed() {
        super.onCallUserExceed();
        // Rejecting for capacity also stops any ringback tone that was playing.
        stopRingbackTone();
    }

    @Override
    protected void updateCallDuration() {
        if (isCallUi()) {
            // Worked example: a start 75,000 ms ago gives 75 seconds, which formatElapsedTime
            // shows as 01:15. With no start time, or a session that is not connecting or
            // connected, the status text shows instead.
            if (mStartTime > 0 && isCallConnected()) {
                mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                mTvDuration.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
            } else {
                mTvDuration.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside the call UI the elapsed time goes to the meet-time label, which may be
            // absent from that layout.
            if (mTvMeetTime != null) {
                if (mStartTime > 0 && isCallConnected()) {
                    mTvMeetTime.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                    mTvMeetTime.setVisibility(View.VISIBLE);
                } else {
                    mTvMeetTime.setVisibility(View.GONE);
                }
            }
        }
        // Re-queues message 1004 one second later, continuing the tick for as long as mHandler
        // exists.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    protected void onPostQuitMeet() {
        // The screen closes at once only when LiveMeetManager reports no active call; otherwise
        // the fragment stays.
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        if (getActivity() == null) {
            // The activity is detached, do not update the UI.
            return;
        }
        if (!isCallUi()) {
            // It's not the call UI, no need to update the UI.
            return;
        }
        // Only when the meet host is the current user does this screen show the failure alert, the
        // Calling text and the ringback tone.
        boolean isOwner = false;
        if (meet != null) {
            User host = meet.getHost();
            if (host != null && host.isMyself()) {
                isOwner = true;
            }
        }
        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            switch (state) {
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // The host must dismiss an alert before the screen closes. Everyone else sees
                    // the failure text, and the screen closes through finish(0, 2000).
                    if (isOwner) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        AudioCallFragment.this.finish(0, 0);
                                    }
                                });
                    } else {
                        finish(0, 2000);
                    }
                    break;
                case CANCELED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000);
                    break;
                case NO_ANSWER:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000);
                    break;
                case ENDED:
                    // Clearing the start time both here and in LiveMeetManager makes later ticks
                    // and a later onResume treat the call as not started, which hides the timer.
                    mStartTime = 0;
                    LiveMeetManager.getInst().setMeetStartedTimestamp(0);
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    finish(0, 2000);
                    break;
                case INITIALIZED:
                    // Do nothing
                    break;
                // Any other state, such as CONNECTED or CONNECTING, is handled by the base
                // fragment.
                default:
                    super.updateCallState(state);
                    break;
            }
        }
        boolean isConnected = (state == CallState.CONNECTED ||
                state == CallState.CONNECTING);
        if (isOwner) {
            if (state == null) {
                // No state yet: the call is still being placed.
                mTvStatus.setText(R.string.Calling_);
                playRingbackTone();
            }
            // Stop ring while connected or connecting.
            if (isConnected) {
                stopRingbackTone();
            }
        }
    }
}
