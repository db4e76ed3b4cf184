// Stand-in for the Belrazo core client and its server (not served): a small in-memory store of users
// and binders holding typed items, each a map of properties. It answers requests synchronously on the
// caller's thread and tells subscribers of a binder which items were created, updated or deleted.
// Domain rules (who may write, what an action posts in the chat) are the model's, not this store's.
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MxBinderSdk {
    public enum ConnectionState {
        CONNECTED, DISCONNECTED, CONNECTING, RECONNECTING, NONE
    }

    public enum ConnectionErrorReason {
        NONE, NETWORK
    }

    public enum ConnectionErrorType {
        NONE, TIMEOUT
    }

    public interface OnConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state, ConnectionErrorReason reason, ConnectionErrorType type);
    }

    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    /** The object id under which users live. */
    public static final String USERS = "users";
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_BAD_REQUEST = 400;
    public static final int ERROR_OFFLINE = 3000;

    private final Map<String, Map<String, Map<String, Object>>> objects = new HashMap<>();
    /** The last values of deleted items, by object id + item id: the server keeps what it deleted. */
    private final Map<String, Map<String, Object>> deleted = new HashMap<>();
    private final Map<String, List<OnResponseListener>> subscribers = new HashMap<>();
    private final List<OnConnectionStateListener> connectionListeners = new CopyOnWriteArrayList<>();
    private ConnectionState state = ConnectionState.NONE;
    private String currentUserId;
    private long nextId = 1;

    public void addConnectionStateListener(OnConnectionStateListener l) {
        connectionListeners.add(l);
    }

    public void removeConnectionStateListener(OnConnectionStateListener l) {
        connectionListeners.remove(l);
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    public void connect() {
        setState(ConnectionState.CONNECTING);
        setState(ConnectionState.CONNECTED);
    }

    public void disconnect() {
        setState(ConnectionState.DISCONNECTED);
    }

    private void setState(ConnectionState s) {
        state = s;
        for (OnConnectionStateListener l : connectionListeners) {
            l.onConnectionStateChanged(s, ConnectionErrorReason.NONE, ConnectionErrorType.NONE);
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void sendRequest(JsonRequest request, OnResponseListener listener) {
        JsonResponse response = "SUBSCRIBE".equals(request.getType())
                ? subscribe(request, listener) : sendRequest(request);
        if (listener != null) {
            listener.onResponse(response, request.getRequestId());
        }
    }

    /**
     * Requests: SIGN_IN (user_id, name...), SIGN_OUT, CREATE_BINDER (props; the binder gets its "email"), CREATE_ITEM (type, props),
     * UPDATE_ITEM (item_id, props; a null value removes the key), DELETE_ITEM (item_id), READ_ITEM
     * (item_id; a deleted item answers not found with its last values), LIST_ITEMS (props to match),
     * LIST_OBJECTS (props to match: the ids of the objects holding such an item), SUBSCRIBE (the listener hears each change of the object), UNSUBSCRIBE, GET_FLOW_FROM_ITEMOBJECT
     * (item_id). Properties go as data items; the binder itself is the item whose id is its object id.
     */
    public JsonResponse sendRequest(JsonRequest request) {
        String rid = request.getRequestId();
        String type = request.getType();
        if (state != ConnectionState.CONNECTED && !"SIGN_OUT".equals(type)) {
            return JsonResponse.error(rid, ERROR_OFFLINE, "offline");
        }
        Map<String, Object> data = new LinkedHashMap<>(request.getData());
        String objectId = request.getObjectId();
        Object itemId = data.remove("item_id");
        switch (type) {
            case "SIGN_IN": {
                String userId = (String) data.remove("user_id");
                if (userId == null || userId.isEmpty()) {
                    return JsonResponse.error(rid, ERROR_BAD_REQUEST, "no user");
                }
                Map<String, Object> user = items(USERS).get(userId);
                if (user == null) {
                    data.put("type", "user");
                    put(USERS, userId, data);
                } else {
                    update(USERS, userId, data);
                }
                currentUserId = userId;
                return JsonResponse.success(rid, single("user_id", userId));
            }
            case "SIGN_OUT":
                currentUserId = null;
                return JsonResponse.success(rid, null);
            case "CREATE_BINDER": {
                String binderId = "B" + (nextId++);
                data.put("type", "binder");
                // The server gives each binder its e-mail-in address.
                data.put("email", binderId.toLowerCase() + "@binders.belrazo.test");
                put(binderId, binderId, data);
                return JsonResponse.success(rid, single("item_id", binderId));
            }
            case "CREATE_ITEM": {
                if (!objects.containsKey(objectId)) {
                    return JsonResponse.error(rid, ERROR_NOT_FOUND, "no binder " + objectId);
                }
                String id = itemId != null ? itemId.toString() : "I" + (nextId++);
                put(objectId, id, data);
                return JsonResponse.success(rid, single("item_id", id));
            }
            case "UPDATE_ITEM":
                if (find(objectId, itemId) == null) {
                    return notFound(rid, objectId, itemId);
                }
                update(objectId, itemId.toString(), data);
                return JsonResponse.success(rid, single("item_id", itemId));
            case "DELETE_ITEM":
                if (find(objectId, itemId) == null) {
                    return notFound(rid, objectId, itemId);
                }
                Map<String, Object> gone = items(objectId).remove(itemId.toString());
                deleted.put(objectId + "/" + itemId, gone);
                notify(objectId, "deleted", itemId.toString(), gone.get("type"));
                if (objectId.equals(itemId)) {
                    objects.remove(objectId);
                }
                return JsonResponse.success(rid, single("item_id", itemId));
            case "READ_ITEM": {
                Map<String, Object> item = find(objectId, itemId);
                if (item == null) {
                    // A deleted item is not found, but its last values still come with the answer.
                    Map<String, Object> last = deleted.get(objectId + "/" + itemId);
                    return last == null ? notFound(rid, objectId, itemId) : JsonResponse.error(rid,
                            ERROR_NOT_FOUND, "deleted item " + itemId, last);
                }
                return JsonResponse.success(rid, item);
            }
            case "LIST_ITEMS": {
                List<Object> list = new ArrayList<>();
                Map<String, Map<String, Object>> all = objects.get(objectId);
                for (Map.Entry<String, Map<String, Object>> e
                        : all == null ? new HashMap<String, Map<String, Object>>().entrySet() : all.entrySet()) {
                    if (matches(e.getValue(), data)) {
                        Map<String, Object> item = new LinkedHashMap<>(e.getValue());
                        item.put("item_id", e.getKey());
                        list.add(item);
                    }
                }
                return JsonResponse.success(rid, single("items", list));
            }
            case "LIST_OBJECTS": {
                List<Object> ids = new ArrayList<>();
                for (Map.Entry<String, Map<String, Map<String, Object>>> o : objects.entrySet()) {
                    for (Map<String, Object> item : o.getValue().values()) {
                        if (matches(item, data)) {
                            ids.add(o.getKey());
                            break;
                        }
                    }
                }
                return JsonResponse.success(rid, single("object_ids", ids));
            }
            case "UNSUBSCRIBE": {
                List<OnResponseListener> subs = subscribers.get(objectId);
                if (subs != null) {
                    subs.remove(data.get("listener"));
                }
                return JsonResponse.success(rid, null);
            }
            case "GET_FLOW_FROM_ITEMOBJECT": {
                Map<String, Object> item = find(objectId, itemId);
                return item == null ? notFound(rid, objectId, itemId)
                        : JsonResponse.success(rid, single("flow_id", item.get("flow_id")));
            }
            default:
                return JsonResponse.error(rid, ERROR_BAD_REQUEST, "unknown request " + type);
        }
    }

    private JsonResponse subscribe(JsonRequest request, OnResponseListener listener) {
        List<OnResponseListener> subs = subscribers.get(request.getObjectId());
        if (subs == null) {
            subs = new CopyOnWriteArrayList<>();
            subscribers.put(request.getObjectId(), subs);
        }
        subs.add(listener);
        return JsonResponse.success(request.getRequestId(), single("event", "subscribed"));
    }

    private static boolean matches(Map<String, Object> item, Map<String, Object> filter) {
        for (Map.Entry<String, Object> f : filter.entrySet()) {
            Object v = item.get(f.getKey());
            if (v == null ? f.getValue() != null : !v.equals(f.getValue())) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Map<String, Object>> items(String objectId) {
        Map<String, Map<String, Object>> items = objects.get(objectId);
        if (items == null) {
            items = new LinkedHashMap<>();
            objects.put(objectId, items);
        }
        return items;
    }

    private Map<String, Object> find(String objectId, Object itemId) {
        Map<String, Map<String, Object>> items = objects.get(objectId);
        return items == null || itemId == null ? null : items.get(itemId.toString());
    }

    private void put(String objectId, String id, Map<String, Object> props) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (e.getValue() != null) {
                item.put(e.getKey(), e.getValue());
            }
        }
        items(objectId).put(id, item);
        notify(objectId, "created", id, item.get("type"));
        if ("member".equals(item.get("type"))) { // the user's devices hear of each binder the user is added to
            notify(USERS, "updated", (String) item.get("user_id"), "user");
        }
    }

    private void update(String objectId, String id, Map<String, Object> props) {
        Map<String, Object> item = items(objectId).get(id);
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (e.getValue() == null) {
                item.remove(e.getKey());
            } else {
                item.put(e.getKey(), e.getValue());
            }
        }
        notify(objectId, "updated", id, item.get("type"));
    }

    private void notify(String objectId, String event, String itemId, Object type) {
        List<OnResponseListener> subs = subscribers.get(objectId);
        if (subs == null) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", event);
        data.put("item_id", itemId);
        data.put("type", type);
        for (OnResponseListener l : subs) {
            l.onResponse(JsonResponse.success(null, data), null);
        }
    }

    private static JsonResponse notFound(String rid, String objectId, Object itemId) {
        return JsonResponse.error(rid, ERROR_NOT_FOUND, "no item " + itemId + " in " + objectId);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
