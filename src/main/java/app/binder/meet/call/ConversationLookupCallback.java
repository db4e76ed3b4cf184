/*
 * Finishes a lookup for a private chat. When the lookup returns any conversation, the first one
 * goes to the caller's callback. Otherwise the same interactor starts a new conversation from the
 * same invitees, and StartConversationCallback reports that result.
 */
package app.binder.meet.call;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import java.util.List;

class ConversationLookupCallback implements Interactor.Callback<List<UserBinder>> {
    final Interactor.Callback callback;
    final UserBindersInteractor interactor;
    final InviteesVO vo;

    ConversationLookupCallback(Interactor.Callback callback, UserBindersInteractor interactor, InviteesVO vo) {
        this.callback = callback;
        this.interactor = interactor;
        this.vo = vo;
    }

    @Override
    public void onCompleted(final List<UserBinder> binderList) {
        // A null list counts as empty. A list of three binders passes on only index 0, and with no
        // caller callback the result is dropped.
        if (binderList == null || binderList.isEmpty()) {
            interactor.startConversation(vo, true, new StartConversationCallback(this));
        } else {
            UserBinder binder = binderList.get(0);
            if (callback != null) {
                callback.onCompleted(binder);
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MeetCallSession.TAG, "onError: errorCode={}, message={}", errorCode, message);

        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }
}
