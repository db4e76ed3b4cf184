package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reference to an item of a binder in the core: the binder's id (objectId) and the item's id. Its
 * values are read from the core each time they are asked for, so they are always the live ones.
 * <p>
 * How items are stored (the interactors write them the same way): the item property "type" holds
 * the kind (see {@link #KINDS}); other values sit under snake_case keys named after their getter
 * (getName -> "name", getCreatedTime -> "created_time", isCompleted -> "completed"; getType reads
 * "&lt;kind&gt;_type", as "type" is taken); a reference to another item of the same binder is that
 * item's id under "&lt;getter&gt;_id" (getFile -> "file_id", getCreator -> "creator_id"), a list of
 * them a list of ids under "&lt;getter&gt;_ids"; the children of an item are the items of a kind
 * whose "&lt;parent kind&gt;_id" is the parent's id (pages of a file: type "page", "file_id"). An
 * item gone from the core is deleted. Users live under {@link MxBinderSdk#USERS} (item id = user
 * id); a binder member is an item of type "member" with "user_id"; a team is an object of its own
 * holding its members the same way. Each class's comment names its keys. A local file path
 * ("path") is what the download calls hand back at once.
 */
public class EntityBase {

    public interface OnDownloadListener {
        void onComplete(String requestId, String path);

        void onError(String requestId, int errorCode, String message);

        void onProgressUpdate(String requestId, long bytes, long total);
    }

    /** The kinds of item and the entity that reads each, for references whose kind is not known. */
    static final Map<String, Class<? extends EntityBase>> KINDS = new HashMap<>();

    static {
        KINDS.put("binder", BinderObject.class);
        KINDS.put("feed", BinderFeed.class);
        KINDS.put("file", BinderFile.class);
        KINDS.put("signature_file", SignatureFile.class);
        KINDS.put("folder", BinderFolder.class);
        KINDS.put("page", BinderPage.class);
        KINDS.put("todo", BinderTodo.class);
        KINDS.put("flow", BinderFlow.class);
        KINDS.put("member", BinderMember.class);
        KINDS.put("comment", BinderComment.class);
        KINDS.put("position_comment", BinderPositionComment.class);
        KINDS.put("transaction", BinderTransaction.class);
        KINDS.put("signee", BinderSignee.class);
        KINDS.put("reference", BinderReference.class);
        KINDS.put("flow_reference", FlowReference.class);
        KINDS.put("resource", BinderResource.class);
    }

    protected String mObjectId;
    protected String mId;

    public EntityBase() {
    }

    public EntityBase(String objectId, String id) {
        mObjectId = objectId;
        mId = id;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /** The item's values as the core holds them now; empty when the core has no such item. */
    protected JsonResponseData props() {
        return read(mObjectId, mId).getDatas();
    }

    protected static JsonResponse read(String objectId, String id) {
        JsonRequest request = new JsonRequest("READ_ITEM");
        request.setObjectId(objectId);
        request.addDataItem("item_id", id);
        return SdkFactory.getBinderSdk().sendRequest(request);
    }

    /** Whether the core still holds the item. */
    protected boolean exists() {
        return mId != null && read(mObjectId, mId).isSuccess();
    }

    /** The values of the items of objectId that match the key, value pairs of filter. */
    protected static List<JsonResponseData> items(String objectId, Object... filter) {
        JsonRequest request = new JsonRequest("LIST_ITEMS");
        request.setObjectId(objectId);
        for (int i = 0; i < filter.length; i += 2) {
            request.addDataItem((String) filter[i], filter[i + 1]);
        }
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().datasWithKey("items");
    }

    /** References of the given kind to the items of objectId that match filter. */
    protected static <T extends EntityBase> List<T> list(String objectId, Class<T> type, Object... filter) {
        List<T> list = new ArrayList<>();
        for (JsonResponseData item : items(objectId, filter)) {
            list.add(ref(objectId, item.stringValueWithKey("item_id"), type));
        }
        return list;
    }

    /** The items of this binder of the given kind whose parentKey holds this item's id. */
    protected <T extends EntityBase> List<T> children(String kind, String parentKey, Class<T> type) {
        return list(mObjectId, type, "type", kind, parentKey, mId);
    }

    /** References to the items of this binder whose ids the item keeps in a list under key. */
    protected <T extends EntityBase> List<T> getRefs(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (String id : getIds(key)) {
            list.add(ref(mObjectId, id, type));
        }
        return list;
    }

    /** The user signed in to the core. */
    protected static String myUserId() {
        return SdkFactory.getBinderSdk().getCurrentUserId();
    }

    /** Hands a local file path to the listener at once, or an error when there is none. */
    protected void deliver(String path, OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        if (path != null) {
            listener.onComplete(mId, path);
        } else {
            listener.onError(mId, MxBinderSdk.ERROR_NOT_FOUND, "no local file");
        }
    }

    protected String getString(String key) {
        return props().stringValueWithKey(key);
    }

    protected long getLong(String key) {
        return props().longValueWithKey(key);
    }

    protected int getInt(String key) {
        return (int) props().longValueWithKey(key);
    }

    protected float getFloat(String key) {
        Object v = props().valueWithKey(key);
        return v instanceof Number ? ((Number) v).floatValue() : v == null ? 0 : Float.parseFloat(v.toString());
    }

    protected boolean getBoolean(String key) {
        return props().booleanValueWithKey(key);
    }

    /** The ids that the item keeps in a list under key. */
    @SuppressWarnings("unchecked")
    protected List<String> getIds(String key) {
        Object v = props().valueWithKey(key);
        return v instanceof List ? new ArrayList<>((List<String>) v) : Collections.<String>emptyList();
    }

    /** A reference of the given kind to the item of this binder whose id is stored under key, or null. */
    protected <T extends EntityBase> T getRef(String key, Class<T> type) {
        return ref(mObjectId, getString(key), type);
    }

    /** A reference of the given kind to the item id of binder objectId, or null for no id. */
    public static <T extends EntityBase> T ref(String objectId, String id, Class<T> type) {
        if (id == null) {
            return null;
        }
        try {
            T t = type.newInstance();
            t.setObjectId(objectId);
            t.setId(id);
            return t;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /** A reference to the item id of binder objectId, of the entity its kind names (EntityBase if none). */
    public static EntityBase of(String objectId, String id) {
        Class<? extends EntityBase> type = KINDS.get(read(objectId, id).getDatas().stringValueWithKey("type"));
        if (type == null) {
            type = EntityBase.class;
        }
        return ref(objectId, id, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityBase)) {
            return false;
        }
        EntityBase other = (EntityBase) o;
        return eq(mObjectId, other.mObjectId) && eq(mId, other.mId);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (mObjectId == null ? 0 : mObjectId.hashCode()) + (mId == null ? 0 : mId.hashCode());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mObjectId + "/" + mId + "}";
    }
}
