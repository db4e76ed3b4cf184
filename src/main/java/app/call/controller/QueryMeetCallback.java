/*
 * Runs after an outgoing call's meet is queried and creates the call log for it. It keeps the
 * request's manager, callback, meet id, raw number and optional contact, and CreateCallLogCallback
 * later reads the manager and callback to finish. A failed query reports the error and leaves the
 * meet.
 */
package app.call.controller;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class QueryMeetCallback implements Interactor.Callback<UserBinder> {
    final CallManager manager;
    final ApiCallback callback;
    final String meetId;
    final String number;
    final UserObject user;

    QueryMeetCallback(CallManager manager, ApiCallback callback, String meetId, String number, UserObject user) {
        this.manager = manager;
        this.callback = callback;
        this.meetId = meetId;
        this.number = number;
        this.user = user;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        Log.i(CallManager.TAG, "queryMeet: completed");
        // A cancel here leaves the meet; no call log exists yet to update.
        if (manager.tryCancelCall(callback, null)) return;

        // Without a listener there is no call log interactor, so the call stops here and the
        // callback is never called.
        if (manager.callLogsInteractor == null) {
            return;
        }

        // Fixed status, call type and client type codes for a new outgoing log, plus the meet id
        // and its binder id so the log refers to this meet.
        UserCallLogsInteractor.CallLogParam logParam = new UserCallLogsInteractor.CallLogParam();
        logParam.callStatus = 100;
        logParam.callType = 10;
        logParam.clientType = 10;
        logParam.meetId = meetId;
        logParam.meetBinderId = userBinder.getBinderId();

        SipConfig config = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());
        Log.i(CallManager.TAG, "makeUserCallLog: sip address={}", logParam.peerSipAddress);
        // Strips the number to digits, '*', '#' and '+', as startPBXCall does.
        String dialString = number.replaceAll("[^0-9*#+]", "");
        Log.i(CallManager.TAG, "makeUserCallLog: dialString={}", dialString);

        // The address names the contact by first name, else last name, else not at all. For
        // example, first name F, number "+1 555-0100" and gateway address G give "F"
        // <sip:+15550100@G>. With no contact the result is <sip:+15550100@G>.
        if (user != null) {
            if (!StringUtils.isEmpty(user.getFirstName())) {
                logParam.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", user.getFirstName(), dialString, config.getSipGtwyAddr());
            } else if (!StringUtils.isEmpty(user.getLastName())) {
                logParam.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", user.getLastName(), dialString, config.getSipGtwyAddr());
            } else {
                logParam.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
            }
        } else {
            logParam.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
        }

        manager.callLogsInteractor.createCallLog(logParam, new CreateCallLogCallback(this, userBinder));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(CallManager.TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
        callback.onError(errorCode, errorMessage);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
