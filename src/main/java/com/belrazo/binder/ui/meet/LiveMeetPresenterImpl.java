/*
 * Presents one call session to an AbsMeetFragment. When the view is created, the presenter
 * registers with the default EventBus, shows the peer's name and the current state, then relays
 * events to the view on the main thread. MXAudioCallManager events are matched to this session by
 * reference, and PBXCallManager events by equality of their call with the meet call. State changes
 * reach onCallStateChanged and MEET_STARTED reaches onCallUserExceed. endCall hangs up and then
 * tells the view onMeetQuit; the bus registration lasts from onViewCreate to onViewDestroy.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.binder.meet.call.MeetCallSession;
import app.call.session.CallSession;

/**
 * The presenter of a call screen over its call session: an audio call's states come as
 * MXAudioCallManager's events, a phone call's as PBXCallManager's events about its call; either
 * shows the meet when the call goes on as one.
 */
public class LiveMeetPresenterImpl extends MvpPresenterBase<AbsMeetFragment, Object> implements LiveMeetPresenter {
    private final CallSession callSession;
    private final Call call;

    public LiveMeetPresenterImpl(CallSession callSession) {
        this.callSession = callSession;
        // call is set only when the session is a MeetCallSession; for any other session it stays
        // null, so onCallEvent ignores every PBX event and no peer name is shown.
        this.call = callSession instanceof MeetCallSession ? ((MeetCallSession) callSession).getMeetCall() : null;
    }

    @Override
    public void onViewCreate(AbsMeetFragment view) {
        super.onViewCreate(view);
        // The isRegistered check keeps a second onViewCreate from registering twice, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (call != null) {
            view.showPeerName(call.getDisplayName());
        }
        // The first state shown prefers the meet call's state, falls back to the session's, and is
        // null when both are absent, so the view must accept null.
        view.onCallStateChanged(call != null ? call.getState() : callSession != null ? callSession.getCallState() : null);
    }

    @Override
    public void onViewDestroy() {
        EventBus.getDefault().unregister(this);
        super.onViewDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallSessionEvent(MXAudioCallManager.CallSessionEvent event) {
        // Events for other sessions are dropped by reference comparison, and nothing is relayed
        // while mView is null.
        if (mView == null || event.getCallSession() != callSession) {
            return;
        }
        if (event.getEventType() == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            // The data of a CALL_STATE_CHANGED event is cast to CallState; event types other than
            // the two handled are ignored.
            mView.onCallStateChanged((CallState) event.getData());
        } else if (event.getEventType() == MXAudioCallManager.CallSessionEventType.MEET_STARTED) {
            mView.onCallUserExceed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (mView == null || call == null || !call.equals(event.getCall())) {
            return;
        }
        // Any PBX event type other than MEET_STARTED counts as a state change, and the state is
        // read again from the event's call.
        if (event.getEventType() == PBXCallManager.CallEventType.MEET_STARTED) {
            mView.onCallUserExceed();
        } else {
            mView.onCallStateChanged(event.getCall().getState());
        }
    }

    @Override
    public void endCall() {
        if (callSession == null) {
            quitted();
            return;
        }
        // Both callbacks end the same way, so a failed hangup still closes the screen; the meet id
        // passed back is not used.
        callSession.hangup(new ApiCallback<String>() {
            @Override
            public void onCompleted(String meetId) {
                quitted();
            }

            @Override
            public void onError(int errorCode, String message) {
                quitted();
            }
        });
    }

    private void quitted() {
        if (mView != null) {
            mView.onMeetQuit();
        }
    }

    @Override
    public void sendDtmfCode(String digits) {
        if (callSession != null) {
            // Each character goes as its own DTMF code, in order: "12#" sends '1', then '2', then
            // '#'.
            for (char digit : digits.toCharArray()) {
                callSession.sendDtmfCode(digit);
            }
        }
    }
}
