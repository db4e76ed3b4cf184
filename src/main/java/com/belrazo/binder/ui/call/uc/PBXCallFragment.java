/*
 * Runs the in-call screen for a PBX call on top of AbsMeetFragment. It finds the call in its
 * arguments or, failing that, in the session that PBXCallManager holds, then builds a
 * LiveMeetPresenterImpl around that session. updateCallState turns each call state into a status
 * text, an optional end-of-call action, a finish request, ringback control and keypad visibility.
 * While the call is connected, updateCallDuration shows the elapsed time and reschedules itself
 * through mHandler about once a second.
 */
package com.belrazo.binder.ui.call.uc;

import app.call.session.CallSession;
import app.binder.meet.call.MeetCallSession;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallPeerType;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class PBXCallFragment extends AbsMeetFragment {
    private static final String TAG = PBXCallFragment.class.getSimpleName();
    private Call call;

    public static PBXCallFragment newInstance() {
        PBXCallFragment fragment = new PBXCallFragment();
        return fragment;
    }

    private Call getCallFromArguments() {
        if (getArguments() == null)
            return null;
        return getArguments().getParcelable("call_item");
    }

    @Nullable
    private String getPeerNumberFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    // True when there is no call object or the call is a UC call.
    private boolean isCallEnded() {
        return call == null || call.isUcCall();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not initialized, the host activity is finished and call lookup and
        // presenter setup are skipped entirely.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        call = getCallFromArguments();
        String peerPhoneNumber = getPeerNumberFromArguments();

        Log.i(TAG, "onCreate: mCall={}", call);
        CallSession callSession = PBXCallManager.getInstance().getCallSession();
        // With no call in the arguments, the call is taken from a MeetCallSession, for example the
        // one IncomingCallActivity stored after a successful join.
        if (call == null && callSession instanceof MeetCallSession) {
            call = ((MeetCallSession) callSession).getMeetCall();
        }
        // The presenter is built even when callSession is null.
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);

    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List users = LiveMeetManager.getInst().getAllParticipants();
        // Three or more participants, or no active call in LiveMeetManager, sends this to
        // onCallUserExceed. With two or fewer participants, the controls and keypad are set up
        // only when the control container holds no fragment yet, so an existing control fragment
        // is not created again.
        if ((users != null && users.size() > 2) || !LiveMeetManager.getInst().isInCall()) {
            onCallUserExceed();
        } else {
            Fragment callToolbarControlFragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container);
            if (null == callToolbarControlFragment) {
                onCallViewCreated();
                mBtnKeypad.setVisibility(View.VISIBLE);
                mBtnKeypad.setEnabled(true);
            }
        }
        if (mPresenter != null)
            mPresenter.onViewCreate(this);
    }

    @Override
    protected void onPostQuitMeet() {
        // The screen closes only if LiveMeetManager no longer reports an active call.
        if (!LiveMeetManager.getInst().isInCall()) {
            finishAtOnce();
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // A null state skips the switch, but still reaches the ringback and keypad code below,
        // which stop the tone and hide the keypad.
        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            switch (state) {
                case INITIALIZED:
                    break;
                case RINGING:
                    // Status texts in RINGING, CANCELED, DECLINED and NO_ANSWER are written only
                    // when isCallEnded is true. ENDED and FAILED write theirs for any call.
                    if (mTvStatus != null && isCallEnded()) {
                        mTvStatus.setText(R.string.Ringing);
                    }
                    break;
                case CANCELED:
                    if (mTvStatus != null && isCallEnded()) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    // CANCELED, DECLINED, NO_ANSWER and ENDED all call finish(0, 2000), as does
                    // FAILED on its non-alert path. Only dismissing the FAILED alert calls
                    // finish(0, 0).
                    finish(0, 2000);
                    break;
                case DECLINED:
                    if (mTvStatus != null && isCallEnded()) {
                        mTvStatus.setText(R.string.Call_busy);
                    }
                    // The presenter ends the call on decline only for a UC call.
                    if (call != null && call.isUcCall() && mPresenter != null) {
                        mPresenter.endCall();
                    }
                    finish(0, 2000);
                    break;
                case NO_ANSWER:
                    if (mTvStatus != null && isCallEnded()) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000);
                    break;
                case ENDED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    // For a phone peer, an end that was not started on this side is also ended
                    // through the presenter.
                    if (call != null && call.getPeerClientType() == CallPeerType.PHONE) {
                        if (!mIsEndBySelf && mPresenter != null) {
                            mPresenter.endCall();
                        }
                    }
                    finish(0, 2000);
                    break;
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // When isCallEnded is true, the failure is shown as an alert and the screen
                    // finishes only when that alert is cancelled. Otherwise it finishes the same
                    // way as the other end states.
                    if (isCallEnded()) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                finish(0, 0);
                            }
                        });
                    } else {
                        finish(0, 2000);
                    }
                    break;
                default:
                    // States not handled here, such as CONNECTING and CONNECTED, fall back to the
                    // base class.
                    super.updateCallState(state);
                    break;
            }
        }
        // Ringback is managed only when isCallEnded is true. It plays in RINGING, and every other
        // state, null included, stops it.
        if (isCallEnded()) {
            if (state == CallState.RINGING) {
                playRingbackTone();
            } else {
                stopRingbackTone();
            }
        }
        boolean isConnected = state == CallState.CONNECTED;
        if (call != null) {
            boolean isUcPeer = call.getPeerClientType() == CallPeerType.UC;
        }
        if (mBtnKeypad != null) {
            // The keypad is shown and enabled only in CONNECTED. For example, RINGING sets it to
            // GONE and disabled.
            mBtnKeypad.setVisibility(state != CallState.CONNECTED ? View.GONE : View.VISIBLE);
            mBtnKeypad.setEnabled(isConnected);
        }
    }

    @Override
    protected void updateCallDuration() {
        if (call == null) {
            Log.w(TAG, "updateCallDuration: no call object");
            return;
        }
        // The elapsed time is shown in whole seconds. For example, a call that started 75,000 ms
        // ago gives 75, shown as "01:15". The status text is hidden while the duration shows, and
        // the two swap back in any state other than CONNECTED.
        if (mStartTime > 0 && call.getState() == CallState.CONNECTED) {
            if (mTvDuration != null) {
                mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
                mTvDuration.setVisibility(View.VISIBLE);
            }
            if (mTvStatus != null)
                mTvStatus.setVisibility(View.GONE);
        } else {
            if (mTvDuration != null) {
                mTvDuration.setVisibility(View.GONE);
            }
            if (mTvStatus != null)
                mTvStatus.setVisibility(View.VISIBLE);
        }
        // Update again after new duration value
        if (mHandler != null) {
            // Message 1004 is posted again after 1000 ms in every branch, as long as mHandler
            // exists.
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * The tone hooks are left empty, so tone requests do nothing on this screen.
     */
    @Override
    public void playTone(int toneType, int durationMs) {

    }

    @Override
    public void stopTone() {

    }

    @Override
    public void callDtmf(String digits) {
        // DTMF digits are dropped when there is no presenter.
        if (mPresenter != null)
            mPresenter.sendDtmfCode(digits);
    }

    @Override
    public void onResume() {
        if (mHandler != null && call != null && call.getState() == CallState.CONNECTED) {
            // Restart the call duration updates when resuming with a connected call
            mStartTime = call.getStartTime();
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

}
