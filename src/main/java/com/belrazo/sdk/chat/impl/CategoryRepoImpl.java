/*
 * Reads and changes the signed-in user's categories by sending item requests to the core against
 * the users' object, and wraps the item ids in CategoryImpl references. Renames and deletes first
 * pass isMine, which reads the item back and checks both its type and its owner. Setting a
 * listener subscribes once to the users' object and seeds the set of known ids. onChange then
 * sorts each change into created, updated or deleted for the listener. Clearing the listener, or
 * cleanup, unsubscribes and forgets the ids.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's categories: items of type "category" under the users' object, with "name"
 * and the user's id under "user_id". A user changes only the user's own categories.
 */
public class CategoryRepoImpl implements CategoryRepo {
    /**
     * The item type that marks a category among the users' object's items; listing, creating,
     * ownership checks and change filtering all match on it.
     */
    private static final String KIND = "category";

    private OnRepoChangedListener<Category> listener;
    /**
     * Non-null exactly while subscribed; setOnChangedListener tests it so that replacing a
     * listener does not subscribe a second time.
     */
    private MxBinderSdk.OnResponseListener subscription;
    /** The ids of the user's categories as last heard, to know whose a deleted one was. */
    private final Set<String> known = new HashSet<>();

    private static String me() {
        return SdkFactory.getBinderSdk().getCurrentUserId();
    }

    /**
     * Builds references only, without reading the items, so a category's name is fetched later
     * through CategoryImpl.getName.
     */
    private static List<Category> categories(List<String> ids) {
        List<Category> categories = new ArrayList<>();
        for (String id : ids) {
            categories.add(new CategoryImpl(EntityBase.ref(MxBinderSdk.USERS, id, UserCategory.class)));
        }
        return categories;
    }

    private static List<String> myCategoryIds() {
        List<String> ids = new ArrayList<>();
        // The request filters on both type and the current user's id, so categories of other users
        // never appear.
        for (JsonResponseData item : ApiCalls.send("LIST_ITEMS", MxBinderSdk.USERS, "type", KIND, "user_id", me())
                .getDatas().datasWithKey("items")) {
            ids.add(item.stringValueWithKey("item_id"));
        }
        return ids;
    }

    @Override
    public List<Category> getList() {
        return categories(myCategoryIds());
    }

    @Override
    public void fetchCategories(ApiCallback<List<Category>> callback) {
        // Completes at once on the calling thread, with no error path: whatever getList returns is
        // handed on.
        callback.onCompleted(getList());
    }

    @Override
    public void createCategory(String category, ApiCallback<Category> callback) {
        JsonResponse response = ApiCalls.send("CREATE_ITEM", MxBinderSdk.USERS, "type", KIND, "name", category,
                "user_id", me());
        if (!response.isSuccess()) {
            ApiCalls.fail(callback, response.getErrorCode());
            return;
        }
        // On success the response carries the new item's id, which is wrapped as the returned
        // category.
        String id = response.getDatas().stringValueWithKey("item_id");
        callback.onCompleted(categories(Collections.singletonList(id)).get(0));
    }

    /** False after telling callback the category is not one of the user's. */
    private static boolean isMine(Category category, ApiCallback<?> callback) {
        // The cast requires a CategoryImpl; any other Category implementation throws
        // ClassCastException here.
        JsonResponse response = ApiCalls.send("READ_ITEM", MxBinderSdk.USERS, "item_id",
                ((CategoryImpl) category).getUserCategory().getId());
        if (!response.isSuccess()) {
            ApiCalls.fail(callback, response.getErrorCode());
            return false;
        }
        // A failure of either check, a non-category item or one owned by someone else, gives the
        // no-permission error. A known id alone is therefore not enough to change another user's
        // item.
        if (!KIND.equals(response.getDatas().stringValueWithKey("type"))
                || !me().equals(response.getDatas().stringValueWithKey("user_id"))) {
            ApiCalls.fail(callback, ApiCalls.ERROR_NO_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void updateCategoryName(Category category, String newName, ApiCallback<Void> callback) {
        // The && keeps the order: the update is sent only after isMine passed, and completion is
        // reported only when both steps succeed.
        if (isMine(category, callback) && ApiCalls.sent(callback, "UPDATE_ITEM", MxBinderSdk.USERS,
                "item_id", ((CategoryImpl) category).getUserCategory().getId(), "name", newName)) {
            callback.onCompleted(null);
        }
    }

    /** The chats in it are then in no category. */
    @Override
    public void deleteCategory(Category category, ApiCallback<Void> callback) {
        if (isMine(category, callback) && ApiCalls.sent(callback, "DELETE_ITEM", MxBinderSdk.USERS,
                "item_id", ((CategoryImpl) category).getUserCategory().getId())) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Category> listener) {
        // The new listener replaces the old one even while subscribed; the existing subscription
        // is kept and feeds the new listener.
        this.listener = listener;
        if (listener == null) {
            unsubscribe();
        } else if (subscription == null) {
            // Seeding with the current ids lets onChange tell a new category from an updated one,
            // and recognise a delete as the user's.
            known.addAll(myCategoryIds());
            subscription = new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    onChange(response.getDatas());
                }
            };
            JsonRequest request = new JsonRequest("SUBSCRIBE");
            request.setObjectId(MxBinderSdk.USERS);
            SdkFactory.getBinderSdk().sendRequest(request, subscription);
        }
    }

    private void onChange(JsonResponseData change) {
        String id = change.stringValueWithKey("item_id");
        // Changes without an item id, changes to other item types, and changes arriving after the
        // listener was cleared are dropped.
        if (id == null || !KIND.equals(change.stringValueWithKey("type")) || listener == null) {
            return;
        }
        String event = change.stringValueWithKey("event");
        List<Category> changed = categories(Collections.singletonList(id));
        if ("deleted".equals(event)) {
            // A deleted item can no longer be read for its owner, so the known set decides
            // instead. Only ids heard as the user's are reported, each once, because remove drops
            // the id.
            if (known.remove(id)) {
                listener.onDeleted(changed);
            }
            return;
        }
        // For other events the owner is read back from the core. If no user is signed in (me() is
        // null), nothing counts as mine.
        boolean mine = me() != null && me().equals(ApiCalls.send("READ_ITEM", MxBinderSdk.USERS, "item_id", id)
                .getDatas().stringValueWithKey("user_id"));
        if (!mine) {
            return;
        }
        // add returns true only for an id not yet known. For example, a fresh id "c7" is reported
        // as created, and a later change to "c7" as updated.
        if (known.add(id)) {
            listener.onCreated(changed);
        } else {
            listener.onUpdated(changed);
        }
    }

    private void unsubscribe() {
        if (subscription != null) {
            // Sends the same listener object that SUBSCRIBE used, then resets the state so that a
            // later setOnChangedListener subscribes and seeds the ids afresh.
            ApiCalls.send("UNSUBSCRIBE", MxBinderSdk.USERS, "listener", subscription);
            subscription = null;
            known.clear();
        }
    }

    @Override
    public void cleanup() {
        // The listener is cleared before unsubscribing, so any change that arrives meanwhile stops
        // at onChange's null check.
        listener = null;
        unsubscribe();
    }
}
