package com.belrazo.binder.ui.call.uc;

import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.binder.meet.call.MeetCallSession;
import app.call.listener.CallsListener;
import app.call.session.CallSession;

/**
 * CallManager's listener, which the SDK's start sets: a new ringing call opens the incoming-call
 * screen, and each change of a call is posted as a {@link CallEvent} (EventBus). It also holds the
 * session of the phone call in progress, which it lets go when that call ends.
 */
public class PBXCallManager implements CallsListener, CallSession.CallSessionListener {
    private static final String TAG = "PBXCallManager";
    private static final PBXCallManager INSTANCE = new PBXCallManager();

    public enum CallEventType {
        UPDATE,
        /** The call goes on as a meet. */
        MEET_STARTED
    }

    /** A call changed (its state is call.getState()), or went on as a meet. */
    public static class CallEvent {
        private final CallEventType eventType;
        private final Call call;

        public CallEvent(CallEventType eventType, Call call) {
            this.eventType = eventType;
            this.call = call;
        }

        public CallEventType getEventType() {
            return eventType;
        }

        public Call getCall() {
            return call;
        }
    }

    private CallSession callSession;
    private Call lastRingCall;

    public static PBXCallManager getInstance() {
        return INSTANCE;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /** Holds the session of the phone call in progress (null: none), and hears it. */
    public void setCallSession(CallSession session) {
        CallSession old = callSession;
        callSession = session;
        if (old != null && old != session) {
            old.setListener(null);
        }
        if (session != null) {
            session.setListener(this);
        }
    }

    /** The call the incoming-call screen shows (null: none). */
    public void setLastRingCall(Call call) {
        lastRingCall = call;
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        Context context = ApplicationDelegate.getContext();
        for (Call call : calls) {
            Log.i(TAG, "onCallsReceived: call={}", call);
            if (lastRingCall == null && call.getState() == CallState.RINGING) {
                context.startActivity(IncomingCallActivity.getStartIntent(context, call));
            }
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        for (Call call : calls) {
            EventBus.getDefault().post(new CallEvent(CallEventType.UPDATE, call));
        }
    }

    @Override
    public void onCallStateChanged(CallState newState) {
        if (newState != null && newState.isEnded()) {
            setCallSession(null);
        }
    }

    @Override
    public void onMeetStarted(CallSession session, MeetSession meetSession) {
        Log.i(TAG, "onMeetStarted: the call goes on as a meet");
        EventBus.getDefault().post(new CallEvent(CallEventType.MEET_STARTED, ((MeetCallSession) session).getMeetCall()));
    }

    @Override
    public void onCallSessionEnded(CallSession session) {
        if (session == callSession) {
            callSession = null;
        }
    }

    @Override
    public void onCallSessionReconnecting(CallSession session) {
        Log.i(TAG, "onCallSessionReconnecting");
    }

    @Override
    public void onCallSessionReconnected(CallSession session) {
        Log.i(TAG, "onCallSessionReconnected");
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession session) {
        Log.i(TAG, "onCallSessionReconnectFailed");
    }
}
