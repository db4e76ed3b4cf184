package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.impl.ApiCalls;

/**
 * A category of the signed-in user: its item (type "category", "name", "user_id" the user's) under
 * the users' object. Its name is read from the core when asked for.
 */
public class CategoryImpl implements Category {
    private final UserCategory userCategory;

    public CategoryImpl(UserCategory userCategory) {
        this.userCategory = userCategory;
    }

    public UserCategory getUserCategory() {
        return userCategory;
    }

    @Override
    public String getName() {
        return ApiCalls.send("READ_ITEM", MxBinderSdk.USERS, "item_id", userCategory.getId())
                .getDatas().stringValueWithKey("name");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryImpl && userCategory.equals(((CategoryImpl) o).userCategory);
    }

    @Override
    public int hashCode() {
        return userCategory.hashCode();
    }

    @Override
    public String toString() {
        return "Category{" + userCategory.getId() + "}";
    }
}
