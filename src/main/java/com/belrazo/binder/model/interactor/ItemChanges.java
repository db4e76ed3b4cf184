package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hears the changes of a binder with each item's values: those after the change, or for a deleted
 * item the values last seen (so its kind and parent are still known), and the values before it.
 * Also the small helpers the file, to-do, flow and transaction interactors share.
 */
abstract class ItemChanges implements InteractorBase.ChangeHandler {
    static final String CREATED = "created";
    static final String UPDATED = "updated";
    static final String DELETED = "deleted";
    static final int ACCESS_OWNER = 300;

    private final String mObjectId;
    private final Map<String, JsonResponseData> mSeen = new HashMap<>();

    ItemChanges(String objectId) {
        mObjectId = objectId;
        for (JsonResponseData item : InteractorBase.list(objectId)) {
            mSeen.put(item.stringValueWithKey("item_id"), item);
        }
    }

    @Override
    public void onChange(String event, String itemId, String kind) {
        JsonResponseData before = mSeen.get(itemId);
        JsonResponseData after = DELETED.equals(event) ? null : InteractorBase.read(mObjectId, itemId);
        if (after != null) {
            mSeen.put(itemId, after);
        } else {
            mSeen.remove(itemId);
        }
        JsonResponseData item = after != null ? after : before;
        if (item != null) {
            onItemChange(event, itemId, item, before);
        }
    }

    /** item: the values now (the last seen ones when deleted); before: null when not seen before. */
    abstract void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before);

    /** Whether item is of kind and holds value under key. */
    static boolean is(JsonResponseData item, String kind, String key, String value) {
        return kind.equals(item.stringValueWithKey("type")) && value != null && value.equals(item.stringValueWithKey(key));
    }

    /** Whether the value under key differs between the two. */
    static boolean changed(JsonResponseData before, JsonResponseData after, String key) {
        Object a = before == null ? null : before.valueWithKey(key);
        Object b = after.valueWithKey(key);
        return a == null ? b != null : !a.equals(b);
    }

    /** Whether key is the only value that differs between the two. */
    static boolean onlyChanged(JsonResponseData before, JsonResponseData after, String key) {
        if (before == null || !changed(before, after, key)) {
            return false;
        }
        Set<String> keys = new HashSet<>(before.toMap().keySet());
        keys.addAll(after.toMap().keySet());
        keys.remove("item_id");
        keys.remove(key);
        for (String other : keys) {
            if (changed(before, after, other)) {
                return false;
            }
        }
        return true;
    }

    /** A one-entry list (callers may change it) with a reference to the item. */
    static <T extends EntityBase> List<T> one(String objectId, String itemId, Class<T> type) {
        List<T> list = new ArrayList<>();
        list.add(EntityBase.ref(objectId, itemId, type));
        return list;
    }

    /** References to the items of objectId that match filter. */
    static <T extends EntityBase> List<T> refs(String objectId, Class<T> type, Object... filter) {
        List<T> list = new ArrayList<>();
        for (JsonResponseData item : InteractorBase.list(objectId, filter)) {
            list.add(EntityBase.ref(objectId, item.stringValueWithKey("item_id"), type));
        }
        return list;
    }

    /** The key, value pairs of props, as InteractorBase's create and update take them. */
    static Object[] pairs(Map<String, Object> props) {
        Object[] pairs = new Object[props.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> e : props.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        return pairs;
    }

    static List<String> ids(List<? extends EntityBase> entities) {
        List<String> ids = new ArrayList<>();
        if (entities != null) {
            for (EntityBase entity : entities) {
                ids.add(entity.getId());
            }
        }
        return ids;
    }

    /** The signed-in user's member item id in the binder, or null. */
    static String myMemberId(String binderId) {
        JsonResponseData me = InteractorBase.myMember(binderId);
        return me == null ? null : me.stringValueWithKey("item_id");
    }

    /** The member item of binderId that stands for user, or null when the user is not in it. */
    static String memberIdOf(String binderId, UserObject user) {
        if (user instanceof BinderMember && binderId.equals(user.getObjectId())) {
            return user.getId();
        }
        String userId = user.getUserId();
        if (userId == null) {
            return null;
        }
        List<JsonResponseData> members = InteractorBase.list(binderId, "type", "member", "user_id", userId);
        return members.isEmpty() ? null : members.get(0).stringValueWithKey("item_id");
    }

    static void fail(Interactor.Callback<?> callback, int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }

    /**
     * Tells callback that the user may not change the comment: it is gone (404) or someone else's
     * (403; an owner may delete it when ownerMay); true when so.
     */
    static boolean notMine(BinderComment comment, boolean ownerMay, Interactor.Callback<?> callback) {
        if (missing(comment, callback)) {
            return true;
        }
        String binderId = comment.getObjectId();
        JsonResponseData me = InteractorBase.myMember(binderId);
        String commenterId = InteractorBase.read(binderId, comment.getId()).stringValueWithKey("commenter_id");
        if (me != null && (me.stringValueWithKey("item_id").equals(commenterId)
                || ownerMay && me.longValueWithKey("access_type") >= ACCESS_OWNER)) {
            return false;
        }
        fail(callback, InteractorBase.ERROR_NO_PERMISSION, "not the commenter of " + comment.getId());
        return true;
    }

    /** Tells callback that the item cannot be read (the core's error: 404 gone, 3000 offline); true when so. */
    static boolean missing(EntityBase entity, Interactor.Callback<?> callback) {
        if (entity == null || entity.getId() == null) {
            fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no item");
            return true;
        }
        return InteractorBase.failed(InteractorBase.send("READ_ITEM", entity.getObjectId(), "item_id", entity.getId()),
                callback);
    }
}
