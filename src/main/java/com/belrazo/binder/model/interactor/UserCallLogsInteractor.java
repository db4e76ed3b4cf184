package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

/** The signed-in user's call history. */
public interface UserCallLogsInteractor {

    /** What a new call log says: the call's status and type, the peer's client type and address, the meet. */
    class CallLogParam {
        public int callStatus;
        public int callType;
        public int clientType;
        public String meetBinderId;
        public String meetId;
        public String peerSipAddress;
    }

    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);

        void onUserCallLogsUpdated(List<UserCallLog> callLogs);

        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }

    void init(Me me, OnUserCallLogCallback callback);

    /** The call logs now; the listener then hears their changes until cleanup(). */
    void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> callback);

    void updateCallLog(UserCallLog callLog, int callStatus, Interactor.Callback<Void> callback);

    /** Sets the status and notes the call's meet: its id (sessionVirtualCallId) and binder id (tapStatus). */
    void updateCallLog(UserCallLog callLog, int callStatus, String sessionVirtualCallId, String tapStatus,
                       Interactor.Callback<Void> callback);

    void cleanup();
}
