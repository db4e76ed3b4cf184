package com.belrazo.binder.ui.call.mxaudio;

import app.call.session.CallSession;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;

/**
 * The singleton class which holds the current CallSession and the hash of its
 * callback. Call session changes are posted as {@link CallSessionEvent}s.
 */

public class MXAudioCallManager implements CallSession.CallSessionListener {

    /**
     * Process-wide holder of the one current call session. Its listener callbacks become EventBus
     * events.
     */
    private static MXAudioCallManager instance = null;
    private CallSession callSession;
    private int callbackHash;

    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    private MXAudioCallManager() {
    }

    /**
     * Detaches this manager as listener before dropping the session, and resets the hash to 0.
     */
    private void clearCallSession() {
        if (callSession != null) {
            callSession.setListener(null);
            callSession = null;
        }
        callbackHash = 0;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * Registers this manager as listener, so the session's state changes are posted as events.
     * Passing null only clears the field.
     */
    public void setCallSession(CallSession session) {
        this.callSession = session;
        if (session != null) {
            session.setListener(this);
        }
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int hash) {
        this.callbackHash = hash;
    }

    /**
     * The callback invoked once the UC Meet started. Posts a MEET_STARTED event.
     *
     * @param callSession The call session.
     * @param meetSession The Meet session.
     */
    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        // Posts the callSession parameter, not the stored field.
        CallSessionEvent event = new CallSessionEvent(
                callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    /**
     * The callback invoked once the call state for the session changed.
     *
     * @param callState The call state for the session.
     */
    @Override
    public void onCallStateChanged(CallState callState) {
        // Uses the stored field, which is null if the session was already cleared.
        CallSessionEvent event = new CallSessionEvent(
                callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(callState);
        EventBus.getDefault().post(event);
    }

    /**
     * The callback invoked once the call session ended.
     *
     * @param callSession The call session.
     */
    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // Clears the session and the hash but posts no event; ENDED is never posted by this class.
        clearCallSession();
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {
    }

    public enum CallSessionEventType {
        MEET_STARTED,

        ENDED,

        /**
         * Call state changed, data is a {@link CallState}
         */
        CALL_STATE_CHANGED,
    }

    public class CallSessionEvent {

        private CallSession callSession;
        private CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }


}
