/*
 * Forwards the result of starting a new conversation to the callback held by the
 * ConversationLookupCallback that created it, logging errors first.
 */
package app.binder.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

class StartConversationCallback implements Interactor.Callback<UserBinder> {
    final ConversationLookupCallback lookup;

    StartConversationCallback(ConversationLookupCallback lookup) {
        this.lookup = lookup;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        // The lookup's callback is read on each result; if it is null, the result is dropped.
        if (lookup.callback != null) {
            lookup.callback.onCompleted(binder);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetCallSession.TAG, "onError: errorCode={}, message={}", errorCode, message);

        if (lookup.callback != null) {
            lookup.callback.onError(errorCode, message);
        }
    }
}
