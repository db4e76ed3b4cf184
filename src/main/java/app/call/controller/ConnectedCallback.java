/*
 * Handles the result of the CONNECTED call log update: success does nothing, while an error goes
 * to the join's callback and the meet is left or ended.
 */
package app.call.controller;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;

class ConnectedCallback implements Interactor.Callback<Void> {

    final AudioJoinCallback joinCallback;

    ConnectedCallback(AudioJoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    @Override
    public void onCompleted(Void aVoid) {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (joinCallback.callback != null) {
            joinCallback.callback.onError(errorCode, errorMessage);
        }
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
