package app.call.session;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * A call carried on a meet session. It reports call state and can be marked ended, after which it
 * no longer counts as a call.
 */
public interface CallSession {

    /**
     * Receives call state changes and notices about the session ending and reconnecting.
     */
    interface CallSessionListener {

        void onCallStateChanged(CallState newState);

        void onMeetStarted(CallSession session, MeetSession meetSession);

        void onCallSessionEnded(CallSession session);

        void onCallSessionReconnecting(CallSession session);

        void onCallSessionReconnected(CallSession session);

        void onCallSessionReconnectFailed(CallSession session);

    }

    /**
     * Set call session listener
     */
    void setListener(CallSessionListener l);

    /**
     * End the meet or leave session according to the call state
     */
    void hangup(ApiCallback<String> listener);

    /**
     * Send a DTMF digit
     */
    void sendDtmfCode(char digit);

    User getPeer();

    /**
     * Get call state
     */
    CallState getCallState();

    Meet getMeet();

    MeetSession getMeetSession();

    boolean isInCall();

    void markCallEnded();
}
