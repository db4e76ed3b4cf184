package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import app.call.session.CallSession;

/**
 * Places, answers, declines and cancels calls carried on meets.
 */
public interface CallModel {

    /** How a call starts: the chat it is made from (or null), and audio, video and recording. */
    class CallConfig {
        public UserBinder originalBinder;
        public boolean isAudioOn = true;
        public boolean isVideoOn;
        public boolean isRecordOn;
    }

    /**
     * Calls the peer.
     *
     * @param originalBinder a scheduled meet binder to start the call's meet from, or null
     * @param subject        the meet's topic, or null for the default
     */
    void startCall(UserBinder originalBinder, User peer, String subject, CallConfig config,
                   ApiCallback<CallSession> callback);

    void joinCall(Meet meet, ApiCallback<CallSession> callback);

    void rejectCall(Meet meet, ApiCallback<Void> callback);

    /** Cancels the call being placed with the callback of this hash code. */
    void cancelCall(int callbackHash);
}
