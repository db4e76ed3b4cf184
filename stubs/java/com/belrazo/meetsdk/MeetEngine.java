// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project) and its media server:
// the meet session of this device, over the core's in-memory server. A meet is a binder there
// ("meet" true, "session_key" the meet id, "meet_started" while it runs, "uc_meet", "audio_call",
// "original_binder_id") whose members are its participants and whose items of type "roster" are
// their places in the session ("user_id", "invited_state" WAIT_FOR_RESPONSE or JOINED,
// "in_voip_channel"). The listener hears event ids: 257 this device's session ended, 1025 a
// participant entered (invited, or joined), 1026 one changed, 1027 one left, 265 / 264 the
// connection to the server was lost / is back. Audio joins a moment later (on the main looper), as
// a device's audio does. DTMF digits go to the meet's phone gateway, which notes them in the meet
// binder's "dtmf_digits". The static peer* calls play what another participant's device does; a
// test drives them.
package com.belrazo.meetsdk;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeetEngine {

    public interface Listener {
        void onMeetEvent(int eventId, String rosterId);
    }

    public static final int SESSION_ENDED = 257;
    public static final int RECONNECTED = 264;
    public static final int RECONNECTING = 265;
    public static final int ROSTER_ENTERED = 1025;
    public static final int ROSTER_UPDATED = 1026;
    public static final int ROSTER_LEFT = 1027;

    private static final String JOINED = "JOINED";
    private static final String WAITING = "WAIT_FOR_RESPONSE";

    private final MxBinderSdk core;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> rosterStates = new HashMap<>();
    private String meetId;
    private String binderId;

    private final MxBinderSdk.OnResponseListener changes = new MxBinderSdk.OnResponseListener() {
        @Override
        public void onResponse(JsonResponse response, String requestId) {
            onChange(response.getDatas());
        }
    };

    public MeetEngine(MxBinderSdk core, Listener listener) {
        this.core = core;
        this.listener = listener;
        core.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason reason,
                                                 MxBinderSdk.ConnectionErrorType type) {
                if (binderId != null && state == MxBinderSdk.ConnectionState.DISCONNECTED) {
                    MeetEngine.this.listener.onMeetEvent(RECONNECTING, null);
                } else if (binderId != null && state == MxBinderSdk.ConnectionState.CONNECTED) {
                    MeetEngine.this.listener.onMeetEvent(RECONNECTED, null);
                }
            }
        });
    }

    public String getMeetId() {
        return meetId;
    }

    public String getMeetBinderId() {
        return binderId;
    }

    /** Whether this device's user owns the meet. */
    public boolean isHost() {
        JsonResponseData me = mine("member");
        return me != null && me.longValueWithKey("access_type") >= 300;
    }

    public boolean isAudioJoined() {
        JsonResponseData roster = mine("roster");
        return roster != null && roster.booleanValueWithKey("in_voip_channel");
    }

    /** Starts a new meet hosted by this device's user; its meet id. */
    public void startSession(MxSessionProvider.MxSessionConfig config, ApiCallback<String> callback) {
        if (refused(callback)) {
            return;
        }
        JsonResponse r = send("CREATE_BINDER", null, "name", config.topic, "meet", true, "uc_meet", config.isUCCall,
                "audio_call", config.isAudioCall, "original_binder_id", config.originalBinderId,
                "auto_record", config.autoRecordEnabled, "created_time", System.currentTimeMillis());
        String id = r.getDatas().stringValueWithKey("item_id");
        send("CREATE_ITEM", id, "type", "member", "user_id", core.getCurrentUserId(), "access_type", 300, "status", 0);
        begin(id, UUID.randomUUID().toString(), callback);
    }

    /** Starts the meet of an existing meet binder (a scheduled meet), as its host. */
    public void startScheduledSession(String meetBinderId, MxSessionProvider.MxSessionConfig config,
                                      ApiCallback<String> callback) {
        if (refused(callback)) {
            return;
        }
        JsonResponse r = send("READ_ITEM", meetBinderId, "item_id", meetBinderId);
        if (!r.isSuccess()) {
            callback.onFailed(new SessionError(r.getErrorCode(), r.getErrorDescription()));
            return;
        }
        String key = r.getDatas().stringValueWithKey("session_key");
        if (config != null) {
            send("UPDATE_ITEM", meetBinderId, "item_id", meetBinderId, "uc_meet", config.isUCCall,
                    "audio_call", config.isAudioCall);
        }
        begin(meetBinderId, key != null ? key : UUID.randomUUID().toString(), callback);
    }

    /** Joins the running meet meetId. */
    public void joinSession(String meetId, ApiCallback<String> callback) {
        if (refused(callback)) {
            return;
        }
        String id = runningMeet(core, meetId);
        if (id == null) {
            callback.onFailed(new SessionError(MxBinderSdk.ERROR_NOT_FOUND, "no meet " + meetId));
            return;
        }
        binderId = id;
        this.meetId = meetId;
        watch();
        join(core, id, core.getCurrentUserId(), false);
        callback.onCompleted(meetId);
    }

    /** Joins this device's audio to the voice channel of its meet, a moment later. */
    public void joinAudio(final ApiCallback<Void> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsonResponseData roster = mine("roster");
                if (roster == null) {
                    callback.onFailed(new SessionError(MxBinderSdk.ERROR_NOT_FOUND, "not in a meet"));
                    return;
                }
                send("UPDATE_ITEM", binderId, "item_id", roster.stringValueWithKey("item_id"), "in_voip_channel", true);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Invites users (by e-mail address, user id, team, or unique id within an organisation) into the
     * meet. The message and subject go with the invitation the server mails, which this stand-in
     * does not send.
     */
    public void invite(List<String> emails, List<String> userIds, List<String> teamIds,
                       Map<String, List<String>> orgUniqueIds, String message, String subject,
                       ApiCallback<Void> callback) {
        if (binderId == null) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "not in a meet");
            return;
        }
        List<String> users = new ArrayList<>();
        if (userIds != null) {
            users.addAll(userIds);
        }
        if (emails != null) {
            for (String email : emails) {
                addIds(users, "item_id", MxBinderSdk.USERS, "type", "user", "email", email);
            }
        }
        if (teamIds != null) {
            for (String teamId : teamIds) {
                addIds(users, "user_id", teamId, "type", "member");
            }
        }
        if (orgUniqueIds != null) {
            for (Map.Entry<String, List<String>> org : orgUniqueIds.entrySet()) {
                for (String uniqueId : org.getValue()) {
                    addIds(users, "item_id", MxBinderSdk.USERS, "type", "user", "org_id", org.getKey(),
                            "unique_id", uniqueId);
                }
            }
        }
        for (String userId : users) {
            if (items(core, binderId, "type", "roster", "user_id", userId).isEmpty()) {
                send("CREATE_ITEM", binderId, "type", "roster", "user_id", userId, "invited_state", WAITING,
                        "in_voip_channel", false);
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void sendDtmf(char digit) {
        if (binderId != null) {
            String sent = send("READ_ITEM", binderId, "item_id", binderId).getDatas().stringValueWithKey("dtmf_digits");
            send("UPDATE_ITEM", binderId, "item_id", binderId, "dtmf_digits", (sent == null ? "" : sent) + digit);
        }
    }

    /** Leaves the meet; it goes on for the others. */
    public void leaveSession(ApiCallback<Void> callback) {
        JsonResponseData roster = mine("roster");
        String id = binderId;
        stop();
        if (roster != null) {
            send("DELETE_ITEM", id, "item_id", roster.stringValueWithKey("item_id"));
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Ends the meet for everyone. */
    public void endSession(ApiCallback<Void> callback) {
        String id = binderId;
        if (id == null) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "not in a meet");
            return;
        }
        send("UPDATE_ITEM", id, "item_id", id, "meet_started", false, "meet_end_time", System.currentTimeMillis());
        for (JsonResponseData roster : items(core, id, "type", "roster")) {
            send("DELETE_ITEM", id, "item_id", roster.stringValueWithKey("item_id"));
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    // ---- what other participants' devices do

    /** Another user's device starts the meet of a UC call, which it hosts; its meet id. */
    public static String peerStartsMeet(MxBinderSdk core, String userId, String topic) {
        String id = request(core, "CREATE_BINDER", null, "name", topic, "meet", true, "uc_meet", true)
                .getDatas().stringValueWithKey("item_id");
        request(core, "CREATE_ITEM", id, "type", "member", "user_id", userId, "access_type", 300, "status", 0);
        String meetId = UUID.randomUUID().toString();
        request(core, "UPDATE_ITEM", id, "item_id", id, "session_key", meetId, "meet_started", true,
                "meet_start_time", System.currentTimeMillis());
        join(core, id, userId, true);
        return meetId;
    }

    /** Another user's device joins the running meet meetId and then its voice channel. */
    public static void peerJoins(MxBinderSdk core, String meetId, String userId) {
        join(core, runningMeet(core, meetId), userId, true);
    }

    /** Another user's device leaves the meet. */
    public static void peerLeaves(MxBinderSdk core, String meetId, String userId) {
        String id = runningMeet(core, meetId);
        for (JsonResponseData roster : items(core, id, "type", "roster", "user_id", userId)) {
            request(core, "DELETE_ITEM", id, "item_id", roster.stringValueWithKey("item_id"));
        }
    }

    // ----

    private void begin(String meetBinderId, String newMeetId, ApiCallback<String> callback) {
        binderId = meetBinderId;
        meetId = newMeetId;
        send("UPDATE_ITEM", binderId, "item_id", binderId, "session_key", meetId, "meet_started", true,
                "meet_start_time", System.currentTimeMillis());
        watch();
        join(core, binderId, core.getCurrentUserId(), false);
        callback.onCompleted(meetId);
    }

    private boolean refused(ApiCallback<String> callback) {
        if (core.getCurrentUserId() == null) {
            callback.onFailed(new SessionError(403, "no user signed in"));
            return true;
        }
        if (binderId != null) {
            callback.onFailed(new SessionError(409, "already in a meet"));
            return true;
        }
        return false;
    }

    private void watch() {
        rosterStates.clear();
        for (JsonResponseData roster : items(core, binderId, "type", "roster")) {
            rosterStates.put(roster.stringValueWithKey("item_id"), roster.stringValueWithKey("invited_state"));
        }
        JsonRequest subscribe = new JsonRequest("SUBSCRIBE");
        subscribe.setObjectId(binderId);
        core.sendRequest(subscribe, changes);
    }

    private void stop() {
        if (binderId != null) {
            send("UNSUBSCRIBE", binderId, "listener", changes);
            binderId = null;
            meetId = null;
            listener.onMeetEvent(SESSION_ENDED, null);
        }
    }

    private void onChange(JsonResponseData change) {
        String event = change.stringValueWithKey("event");
        String itemId = change.stringValueWithKey("item_id");
        if (binderId == null || itemId == null) {
            return;
        }
        if (itemId.equals(binderId)) {
            JsonResponse r = send("READ_ITEM", binderId, "item_id", binderId);
            if (!r.isSuccess() || !r.getDatas().booleanValueWithKey("meet_started")) {
                stop();
            }
        } else if ("roster".equals(change.stringValueWithKey("type"))) {
            if ("deleted".equals(event)) {
                rosterStates.remove(itemId);
                listener.onMeetEvent(ROSTER_LEFT, itemId);
                return;
            }
            String state = send("READ_ITEM", binderId, "item_id", itemId).getDatas().stringValueWithKey("invited_state");
            String before = rosterStates.put(itemId, state);
            boolean entered = "created".equals(event) || (JOINED.equals(state) && !JOINED.equals(before));
            listener.onMeetEvent(entered ? ROSTER_ENTERED : ROSTER_UPDATED, itemId);
        }
    }

    /** The signed-in user's item of kind ("member", "roster") in the meet, or null. */
    private JsonResponseData mine(String kind) {
        if (binderId == null) {
            return null;
        }
        List<JsonResponseData> mine = items(core, binderId, "type", kind, "user_id", core.getCurrentUserId());
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** Makes userId a member and a joined participant of the meet binder, in its voice channel or not. */
    private static void join(MxBinderSdk core, String id, String userId, boolean audio) {
        if (items(core, id, "type", "member", "user_id", userId).isEmpty()) {
            request(core, "CREATE_ITEM", id, "type", "member", "user_id", userId, "access_type", 200, "status", 0);
        }
        List<JsonResponseData> rosters = items(core, id, "type", "roster", "user_id", userId);
        String rosterId = rosters.isEmpty()
                ? request(core, "CREATE_ITEM", id, "type", "roster", "user_id", userId, "invited_state", JOINED,
                "in_voip_channel", false).getDatas().stringValueWithKey("item_id")
                : rosters.get(0).stringValueWithKey("item_id");
        if (!rosters.isEmpty()) {
            request(core, "UPDATE_ITEM", id, "item_id", rosterId, "invited_state", JOINED);
        }
        if (audio) {
            request(core, "UPDATE_ITEM", id, "item_id", rosterId, "in_voip_channel", true);
        }
    }

    private static String runningMeet(MxBinderSdk core, String meetId) {
        JsonResponse r = request(core, "LIST_OBJECTS", null, "type", "binder", "session_key", meetId,
                "meet_started", true);
        List<?> ids = (List<?>) r.getDatas().valueWithKey("object_ids");
        return ids == null || ids.isEmpty() ? null : ids.get(0).toString();
    }

    private void addIds(List<String> users, String key, String objectId, Object... filter) {
        for (JsonResponseData item : items(core, objectId, filter)) {
            String id = item.stringValueWithKey(key);
            if (id != null && !users.contains(id)) {
                users.add(id);
            }
        }
    }

    private static List<JsonResponseData> items(MxBinderSdk core, String objectId, Object... filter) {
        return request(core, "LIST_ITEMS", objectId, filter).getDatas().datasWithKey("items");
    }

    private static void fail(ApiCallback<Void> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(new SessionError(code, message));
        }
    }

    private JsonResponse send(String type, String objectId, Object... data) {
        return request(core, type, objectId, data);
    }

    private static JsonResponse request(MxBinderSdk core, String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return core.sendRequest(request);
    }
}
