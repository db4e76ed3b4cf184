/*
 * Keeps the signed-in user's chat list and turns the core's changes into listener events. Chats
 * are read through myBinders and wrapped as ChatImpl. Starting or creating a chat goes through
 * created(), which watches the chat before it announces it. Each watched chat has a SUBSCRIBE
 * request, and that request's response listener calls onChatChanged. onChatChanged re-reads the
 * chat, reports it as updated or deleted, and scans the binder list for chats not yet watched.
 * watched and subscriptions are filled in watch and emptied in unwatch, always together. A null
 * listener or cleanup drops every subscription.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's chats (the meets left out). Its listener hears a chat created when this repo
 * makes one or when a change shows the user in a new one, updated when anything in it changes, and
 * deleted when it is gone or the user left it.
 */
public class ChatRepoImpl implements ChatRepo {
    private static final String TAG = "ChatRepoImpl";
    /** Chat entries: a member left, an invitee declined. */
    private static final int FEED_LEFT = 501;
    private static final int FEED_DECLINED = 503;

    /**
     * Null when no one listens. While it is null, created() watches nothing and onChatChanged
     * returns at once.
     */
    private OnRepoChangedListener<Chat> listener;
    /** The watched chats: binder id to the user's view of it and the subscription to its changes. */
    private final Map<String, UserBinder> watched = new LinkedHashMap<>();
    /**
     * Has the same keys as watched, because watch puts into both maps and unwatch removes from
     * both.
     */
    private final Map<String, MxBinderSdk.OnResponseListener> subscriptions = new LinkedHashMap<>();

    /**
     * Asks the factory on each call; no interactor is kept in a field.
     */
    private static UserBindersInteractor binders() {
        return InteractorFactory.getInstance().makeUserBindersInteractor();
    }

    /**
     * Returns the list that the callback fills, so the list holds the binders only if
     * retrieveBinders has called back by the time it returns. On error the message is logged and
     * the list comes back empty.
     */
    private static List<UserBinder> myBinders() {
        final List<UserBinder> binders = new ArrayList<>();
        binders().retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                binders.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveBinders: errorCode = {}, message = {}", errorCode, message);
            }
        });
        return binders;
    }

    @Override
    public List<Chat> getList() {
        List<Chat> chats = new ArrayList<>();
        for (UserBinder binder : myBinders()) {
            chats.add(new ChatImpl(binder));
        }
        return chats;
    }

    @Override
    public Chat getChatById(String binderId) {
        // A binder whose getId() is null is taken as no chat, and null is returned instead of a
        // ChatImpl.
        UserBinder binder = UserBinder.of(binderId);
        return binder.getId() == null ? null : new ChatImpl(binder);
    }

    /** The chat with the user of email: the one the user has, else a new one; welcomeMsg posted in it. */
    @Override
    public void startIndividualChat(String email, final String welcomeMsg, final ApiCallback<Chat> callback) {
        // This one-email invitee list is used both to look up an existing conversation and to
        // start a new one.
        final InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(email));
        // Shared by both paths below, the reused conversation and the newly started one, so both
        // send the welcome message and report in the same way.
        final Interactor.Callback<UserBinder> started = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                // A null or empty message skips the send and reports the chat at once.
                if (TextUtils.isEmpty(welcomeMsg)) {
                    created(binder, callback);
                    return;
                }
                // A feeds interactor is set up on the chat's inner binder only to post the
                // message.
                BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
                feeds.init(binder.getInnerBinder(), null);
                feeds.sendTextMessage(welcomeMsg, null, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        // The chat is reported only after the message is sent. If the send fails,
                        // the callback gets the error even though the chat exists.
                        created(binder, callback);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        ApiCalls.fail(callback, errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                ApiCalls.fail(callback, errorCode);
            }
        };
        binders().retrieveConversations(invitees, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> found) {
                // No conversation with this user yet, so one is started. Otherwise the first one
                // found is reused; for example, of two found only index 0 is used.
                if (found.isEmpty()) {
                    binders().startConversation(invitees, true, started);
                } else {
                    started.onCompleted(found.get(0));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ApiCalls.fail(callback, errorCode);
            }
        });
    }

    @Override
    public void createGroupChat(String topic, final ApiCallback<Chat> callback) {
        // Goes through created(), so a repo with a listener watches and announces the group before
        // the callback hears of it.
        binders().createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                created(binder, callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                ApiCalls.fail(callback, errorCode);
            }
        });
    }

    /** Hands the chat to callback, after the listener heard of it if it is new to the repo. */
    private void created(UserBinder binder, ApiCallback<Chat> callback) {
        // The containsKey check keeps a chat from being announced twice, for example when
        // startIndividualChat reuses a chat already watched. With no listener nothing is watched
        // here, and a later setOnChangedListener picks the chat up from myBinders.
        if (listener != null && !watched.containsKey(binder.getBinderId())) {
            watch(binder);
            listener.onCreated(Collections.<Chat>singletonList(new ChatImpl(binder)));
        }
        // The callback is told in both cases, after any onCreated.
        callback.onCompleted(new ChatImpl(binder));
    }

    /** The owner deletes the chat; anyone else leaves it. */
    @Override
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback) {
        // The cast means only chats built by ChatImpl can be passed.
        UserBinder binder = ((ChatImpl) chat).getUserBinder();
        // An owner's delete targets the chat itself (item id equals the chat id). Anyone else's
        // delete targets only the user's own entry, binder.getId().
        String item = binder.isOwner() ? chat.getId() : binder.getId();
        // The chat tells its members who left, while the leaving member is still in it.
        if (!binder.isOwner()) {
            BinderInteractorImpl.postFeed(chat.getId(), FEED_LEFT, "effected_user_id", binder.getId());
        }
        // The chat is completed here only when sent returns true.
        if (ApiCalls.sent(callback, "DELETE_ITEM", chat.getId(), "item_id", item)) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void acceptChat(Chat chat, ApiCallback<Void> callback) {
        UserBinder binder = ((ChatImpl) chat).getUserBinder();
        // Sets status 0 on the user's own entry in the chat.
        if (ApiCalls.sent(callback, "UPDATE_ITEM", chat.getId(), "item_id", binder.getId(), "status", 0)) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void declineChat(Chat chat, ApiCallback<Void> callback) {
        UserBinder binder = ((ChatImpl) chat).getUserBinder();
        // Posted before the delete below, in the same order deleteOrLeaveChat uses for a member
        // who leaves.
        BinderInteractorImpl.postFeed(chat.getId(), FEED_DECLINED);
        if (ApiCalls.sent(callback, "DELETE_ITEM", chat.getId(), "item_id", binder.getId())) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Chat> listener) {
        // Swapping one listener for another keeps the existing subscriptions. Only chats not yet
        // watched get subscribed, and no onCreated is sent for the chats already present.
        this.listener = listener;
        // Null stops all watching, so a later non-null listener resubscribes every chat from
        // myBinders.
        if (listener == null) {
            unwatchAll();
            return;
        }
        for (UserBinder binder : myBinders()) {
            if (!watched.containsKey(binder.getBinderId())) {
                watch(binder);
            }
        }
    }

    private void watch(UserBinder binder) {
        // Captured for the response listener, so the binder id comes from here and not from the
        // response.
        final String binderId = binder.getBinderId();
        MxBinderSdk.OnResponseListener subscription = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Responses without an item_id are ignored. Any other response, whatever changed,
                // makes the whole chat be re-read.
                if (response.getDatas().stringValueWithKey("item_id") != null) {
                    onChatChanged(binderId);
                }
            }
        };
        // The maps are filled before SUBSCRIBE is sent, so even a response delivered during
        // sendRequest finds the chat in watched.
        watched.put(binderId, binder);
        subscriptions.put(binderId, subscription);
        JsonRequest request = new JsonRequest("SUBSCRIBE");
        request.setObjectId(binderId);
        SdkFactory.getBinderSdk().sendRequest(request, subscription);
    }

    private void unwatch(String binderId) {
        watched.remove(binderId);
        // UNSUBSCRIBE names the same listener object that was passed to SUBSCRIBE. For an id not
        // in the map, remove gives null.
        ApiCalls.send("UNSUBSCRIBE", binderId, "listener", subscriptions.remove(binderId));
    }

    private void unwatchAll() {
        // Iterates over a copy of the keys, because unwatch removes from watched and would break
        // iteration over the live key set.
        for (String binderId : new ArrayList<>(watched.keySet())) {
            unwatch(binderId);
        }
    }

    private void onChatChanged(String binderId) {
        if (listener == null) {
            return;
        }
        UserBinder now = UserBinder.of(binderId);
        // The chat counts as gone when READ_ITEM fails or UserBinder.of gives no id.
        if (!ApiCalls.send("READ_ITEM", binderId, "item_id", binderId).isSuccess() || now.getId() == null) {
            // Taken before unwatch removes it. The deleted event is built from this last known
            // view, because the new one has no id.
            UserBinder gone = watched.get(binderId);
            unwatch(binderId);
            listener.onDeleted(Collections.<Chat>singletonList(new ChatImpl(gone)));
            return;
        }
        // Reported as updated first. The scan below then catches any chat the change put the user
        // in, and watch makes each one be announced only once.
        listener.onUpdated(Collections.<Chat>singletonList(new ChatImpl(now)));
        for (UserBinder binder : myBinders()) {
            if (!watched.containsKey(binder.getBinderId())) {
                watch(binder);
                listener.onCreated(Collections.<Chat>singletonList(new ChatImpl(binder)));
            }
        }
    }

    @Override
    public void cleanup() {
        // Cleared first, so onChatChanged returns at once for any response still delivered while
        // unsubscribing.
        listener = null;
        unwatchAll();
    }
}
