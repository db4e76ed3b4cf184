package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reference to an item of a binder in the core: the binder's id (objectId) and the item's id. Its
 * values are read from the core each time they are asked for, so they are always the live ones.
 */
public class EntityBase {

    public interface OnDownloadListener {
        void onComplete(String requestId, String path);

        void onError(String requestId, int errorCode, String message);

        void onProgressUpdate(String requestId, long bytes, long total);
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
        JsonRequest request = new JsonRequest("READ_ITEM");
        request.setObjectId(mObjectId);
        request.addDataItem("item_id", mId);
        JsonResponse response = SdkFactory.getBinderSdk().sendRequest(request);
        return response.getDatas();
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
