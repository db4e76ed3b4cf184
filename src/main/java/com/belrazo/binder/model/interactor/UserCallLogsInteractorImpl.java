/*
 * Keeps the signed-in user's call-log items: it lists them in sequence order, relays later changes
 * to the listener set by init, and creates and updates logs. mLogIds holds the ids known to belong
 * to the user and is filled by the first listing and by the change handler. It decides whether an
 * event reports a created or an updated log, and which deletions concern the user. cleanup drops
 * the listener, after which the handler ignores events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The signed-in user's call logs are the items of type "call_log" under MxBinderSdk.USERS whose
 * "user_id" is the user. Besides what UserCallLog reads, a log holds "meet_binder_id"; a call
 * answered with no meet notes the answerer's new meet there and in "meet_id" (CallManager.joinCall).
 */
public class UserCallLogsInteractorImpl extends InteractorBase implements UserCallLogsInteractor {
    private OnUserCallLogCallback mCallback;
    /**
     * A deleted item can no longer be read for its user_id, so only ids already in this set are
     * reported as deleted.
     */
    private final Set<String> mLogIds = new HashSet<>();

    @Override
    public void init(Me me, OnUserCallLogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> callback) {
        if (UserBindersInteractorImpl.notSignedIn(callback)) {
            return;
        }
        // Captured once; the handler compares every changed log's user_id with it.
        final String owner = myUserId();
        subscribe(MxBinderSdk.USERS, new ChangeHandler() {
            @Override
            public void onChange(String event, String itemId, String kind) {
                // Events for other kinds of item, and any event after cleanup has cleared the
                // listener, are dropped.
                if (!"call_log".equals(kind) || mCallback == null) {
                    return;
                }
                List<UserCallLog> changed = Collections.singletonList(
                        EntityBase.ref(MxBinderSdk.USERS, itemId, UserCallLog.class));
                if ("deleted".equals(event)) {
                    if (mLogIds.remove(itemId)) {
                        mCallback.onUserCallLogsDeleted(changed);
                    }
                    return;
                }
                JsonResponseData log = read(MxBinderSdk.USERS, itemId);
                if (log == null || !owner.equals(log.stringValueWithKey("user_id"))) {
                    return;
                }
                // add returns true only for a new id, so a log's first event reports it created
                // and later ones updated.
                if (mLogIds.add(itemId)) {
                    mCallback.onUserCallLogsCreated(changed);
                } else {
                    mCallback.onUserCallLogsUpdated(changed);
                }
            }
        });
        // The handler is registered before listing, and an id seen by both lands once in the set.
        // The list is copied so it can be sorted ascending by sequence, so sequences 7, 3, 5 come
        // back as 3, 5, 7.
        List<JsonResponseData> logs = new ArrayList<>(list(MxBinderSdk.USERS, "type", "call_log", "user_id", owner));
        Collections.sort(logs, new Comparator<JsonResponseData>() {
            @Override
            public int compare(JsonResponseData a, JsonResponseData b) {
                return Long.compare(a.longValueWithKey("sequence"), b.longValueWithKey("sequence"));
            }
        });
        List<UserCallLog> callLogs = new ArrayList<>();
        for (JsonResponseData log : logs) {
            mLogIds.add(log.stringValueWithKey("item_id"));
            callLogs.add(EntityBase.ref(MxBinderSdk.USERS, log.stringValueWithKey("item_id"), UserCallLog.class));
        }
        done(callback, callLogs);
    }

    /** A log of a call the signed-in user makes now. */
    @Override
    public void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> callback) {
        if (UserBindersInteractorImpl.notSignedIn(callback)) {
            return;
        }
        // call_id is a fresh random UUID. sequence is the next value nextSequence gives for call
        // logs, which the listing sorts on, and call_start_time is the current time.
        String id = create(MxBinderSdk.USERS, "call_log", callback, "user_id", myUserId(),
                "call_id", UUID.randomUUID().toString(), "call_type", param.callType, "call_status", param.callStatus,
                "peer_client_type", param.clientType, "peer_sip_address", param.peerSipAddress,
                "meet_id", param.meetId, "meet_binder_id", param.meetBinderId,
                "call_start_time", System.currentTimeMillis(), "sequence", nextSequence(MxBinderSdk.USERS, "call_log"));
        // A null id from create means the write failed, and nothing more is reported.
        if (id != null) {
            done(callback, EntityBase.ref(MxBinderSdk.USERS, id, UserCallLog.class));
        }
    }

    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, Interactor.Callback<Void> callback) {
        if (update(MxBinderSdk.USERS, callLog.getId(), callback, "call_status", callStatus)) {
            done(callback, null);
        }
    }

    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, String sessionVirtualCallId, String tapStatus,
                              Interactor.Callback<Void> callback) {
        if (update(MxBinderSdk.USERS, callLog.getId(), callback, "call_status", callStatus,
                "meet_id", sessionVirtualCallId, "meet_binder_id", tapStatus)) {
            done(callback, null);
        }
    }

    @Override
    public void cleanup() {
        // The base cleanup runs first. The listener is then cleared, so an event arriving later
        // finds it null and returns.
        super.cleanup();
        mCallback = null;
    }
}
