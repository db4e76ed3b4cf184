package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/**
 * What the interactors share: requests to the core, written the way the entities read them (see
 * EntityBase), the write rule, and one subscription to the changes of a binder that cleanup() ends.
 */
abstract class InteractorBase {
    /** Access type from which a member may write. */
    static final int ACCESS_WRITE = 200;
    static final int ERROR_NO_PERMISSION = 403;

    /** Hears what changed in the subscribed binder. */
    interface ChangeHandler {
        void onChange(String event, String itemId, String kind);
    }

    private MxBinderSdk.OnResponseListener subscription;
    private String subscribedObjectId;

    static MxBinderSdk core() {
        return SdkFactory.getBinderSdk();
    }

    static String myUserId() {
        return core().getCurrentUserId();
    }

    /** Answers the view, picture and download links of a share token, on the domain the host configured. */
    static void answerPublicViewUrl(String token, OnRequestPublicViewUrlCallback callback) {
        String domain = ApplicationDelegate.getInstance().getDomainUrl();
        String viewUrl = (domain == null ? "" : domain) + "/view/" + token;
        callback.onRequestPublicViewUrlSuccess(viewUrl, viewUrl + "/picture", viewUrl + "/download?d=1&t=" + token);
    }

    /** Sends a request of type about objectId with the key, value pairs of data. */
    static JsonResponse send(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return core().sendRequest(request);
    }

    /** Creates an item of kind in objectId; its id, or null after telling callback the error. */
    static String create(String objectId, String kind, Interactor.Callback<?> callback, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "type";
        data[1] = kind;
        System.arraycopy(props, 0, data, 2, props.length);
        JsonResponse r = send("CREATE_ITEM", objectId, data);
        return failed(r, callback) ? null : r.getDatas().stringValueWithKey("item_id");
    }

    /** Sets the key, value pairs of props on an item; false after telling callback the error. */
    static boolean update(String objectId, String itemId, Interactor.Callback<?> callback, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "item_id";
        data[1] = itemId;
        System.arraycopy(props, 0, data, 2, props.length);
        return !failed(send("UPDATE_ITEM", objectId, data), callback);
    }

    static boolean delete(String objectId, String itemId, Interactor.Callback<?> callback) {
        return !failed(send("DELETE_ITEM", objectId, "item_id", itemId), callback);
    }

    static JsonResponseData read(String objectId, String itemId) {
        JsonResponse r = send("READ_ITEM", objectId, "item_id", itemId);
        return r.isSuccess() ? r.getDatas() : null;
    }

    static List<JsonResponseData> list(String objectId, Object... filter) {
        return send("LIST_ITEMS", objectId, filter).getDatas().datasWithKey("items");
    }

    /** The user with the e-mail, made (as an invite makes one) when there is none; null after an error. */
    static String userOfEmail(String email, Interactor.Callback<?> callback) {
        List<JsonResponseData> found = list(MxBinderSdk.USERS, "type", "user", "email", email);
        return found.isEmpty() ? create(MxBinderSdk.USERS, "user", callback, "email", email)
                : found.get(0).stringValueWithKey("item_id");
    }

    /** The signed-in user's member item of a binder, or null when the user is not in it. */
    static JsonResponseData myMember(String binderId) {
        List<JsonResponseData> members = list(binderId, "type", "member", "user_id", myUserId());
        return members.isEmpty() ? null : members.get(0);
    }

    /** Whether the signed-in user may write to the binder: access type 200 and up. */
    static boolean canWrite(String binderId) {
        JsonResponseData me = myMember(binderId);
        return me != null && me.longValueWithKey("access_type") >= ACCESS_WRITE;
    }

    /**
     * Tells callback the write is refused when the user may not write, or the core's error when it
     * cannot read the binder (unknown, offline); true when refused.
     */
    static boolean refused(String binderId, Interactor.Callback<?> callback) {
        if (failed(send("READ_ITEM", binderId, "item_id", binderId), callback)) {
            return true;
        }
        if (canWrite(binderId)) {
            return false;
        }
        if (callback != null) {
            callback.onError(ERROR_NO_PERMISSION, "no write access to " + binderId);
        }
        return true;
    }

    /** Tells callback about an error response; true when it was one. */
    static boolean failed(JsonResponse r, Interactor.Callback<?> callback) {
        if (r.isSuccess()) {
            return false;
        }
        if (callback != null) {
            callback.onError(r.getErrorCode(), r.getErrorDescription());
        }
        return true;
    }

    static <T> void done(Interactor.Callback<T> callback, T value) {
        if (callback != null) {
            callback.onCompleted(value);
        }
    }

    /**
     * Posts a feed of feedType in the chat, by the signed-in user's member item, with more key, value
     * pairs; its sequence follows the binder's newest feed. The SDK's own calls post theirs with it.
     */
    public static String postFeed(String binderId, int feedType, Object... props) {
        JsonResponseData me = myMember(binderId);
        Object[] data = new Object[props.length + 8];
        data[0] = "feed_type";
        data[1] = feedType;
        data[2] = "actor_id";
        data[3] = me == null ? null : me.stringValueWithKey("item_id");
        data[4] = "timestamp";
        data[5] = System.currentTimeMillis();
        data[6] = "sequence";
        data[7] = nextSequence(binderId, "feed");
        System.arraycopy(props, 0, data, 8, props.length);
        return create(binderId, "feed", null, data);
    }

    /** One more than the highest "sequence" of the binder's items of kind. */
    static long nextSequence(String binderId, String kind) {
        long max = 0;
        for (JsonResponseData item : list(binderId, "type", kind)) {
            max = Math.max(max, item.longValueWithKey("sequence"));
        }
        return max + 1;
    }

    /** Hears the changes of objectId until cleanup(); replaces an earlier subscription. */
    void subscribe(String objectId, final ChangeHandler handler) {
        unsubscribe();
        subscription = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponseData d = response.getDatas();
                if (d.stringValueWithKey("item_id") != null) {
                    handler.onChange(d.stringValueWithKey("event"), d.stringValueWithKey("item_id"),
                            d.stringValueWithKey("type"));
                }
            }
        };
        subscribedObjectId = objectId;
        JsonRequest request = new JsonRequest("SUBSCRIBE");
        request.setObjectId(objectId);
        core().sendRequest(request, subscription);
    }

    void unsubscribe() {
        if (subscription != null) {
            send("UNSUBSCRIBE", subscribedObjectId, "listener", subscription);
            subscription = null;
        }
    }

    public void cleanup() {
        unsubscribe();
    }
}
