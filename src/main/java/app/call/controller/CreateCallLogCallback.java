/*
 * Final step of an outgoing call, run once its call log is created. If the caller cancelled, the
 * new log itself is updated through tryCancelCall. Otherwise it wraps the log in a Call and the
 * queried binder in a MeetSessionImpl, stores the MeetCallSession as the manager's current session
 * and hands it to the caller. A failed create reports the error and leaves the meet.
 */
package app.call.controller;

import app.binder.meet.call.MeetCallSession;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

class CreateCallLogCallback implements Interactor.Callback<UserCallLog> {
    final QueryMeetCallback queryCallback;
    final UserBinder binder;

    CreateCallLogCallback(QueryMeetCallback queryCallback, UserBinder binder) {
        this.queryCallback = queryCallback;
        this.binder = binder;
    }

    @Override
    public void onCompleted(UserCallLog userCallLog) {
        Log.i(CallManager.TAG, "createCallLog: completed");
        if (queryCallback.manager.tryCancelCall(queryCallback.callback, userCallLog)) return;

        Call call = new Call(userCallLog);

        MeetSessionImpl meetSession = new MeetSessionImpl(binder);
        queryCallback.manager.currentSession = new MeetCallSession(call, meetSession);
        queryCallback.callback.onCompleted(queryCallback.manager.currentSession);
    }

    @Override
    public void onError(int code, String error) {
        Log.e(CallManager.TAG, "createCallLog: errorCode={}, message={}", code, error);
        queryCallback.callback.onError(code, error);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
