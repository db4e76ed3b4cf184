/*
 * Handles audio auto-join for a call joined in an existing meet, using the manager, caller
 * callback and call given at construction. On success, unless the caller cancelled, a call with a
 * meet id has its log set to CONNECTED, and ConnectedCallback handles a failed update. On failure
 * the log is set to FAILED and the meet is left.
 */
package app.call.controller;

import app.binder.meet.call.MeetCallSession;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class AudioJoinCallback implements LiveMeetManager.OnAudioAutoJoinCallback {
    final CallManager manager;
    final ApiCallback callback;
    final Call call;

    AudioJoinCallback(CallManager manager, ApiCallback callback, Call call) {
        this.manager = manager;
        this.callback = callback;
        this.call = call;
    }

    @Override
    public void onAudioAutoJoined() {
        Log.i(CallManager.TAG, "onAudioAutoJoined");
        if (manager.tryCancelCall(callback, null)) return;

        if (!StringUtils.isEmpty(call.getMeetId())) {
            MeetCallSession.updateCallLog(call, CallState.CONNECTED, new ConnectedCallback(this));
        }
    }

    @Override
    public void onAudioAutoJoinFailed(SessionError sessionError) {
        Log.e(CallManager.TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", sessionError.getErrorCode(), sessionError.getErrorMessage());
        MeetCallSession.updateCallLog(call, CallState.FAILED, null);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
