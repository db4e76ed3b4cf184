package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads what a Chat shows from the model's binder.
 */
public final class DataMapper {
    private DataMapper() {
    }

    /** The member who posted the binder's newest feed, or null. */
    public static User getLastFeedMember(UserBinder userBinder) {
        BinderFeed feed = userBinder.getInnerBinder().getLastFeed();
        BinderMember actor = feed == null ? null : feed.getActor();
        return actor == null ? null : new UserImpl(actor);
    }

    /** The binder's members, the one who read it last first. */
    public static List<User> getLatestUpdatedMembers(UserBinder userBinder) {
        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
        Collections.sort(members, new Comparator<BinderMember>() {
            @Override
            public int compare(BinderMember a, BinderMember b) {
                return Long.compare(b.getAccessedTime(), a.getAccessedTime());
            }
        });
        List<User> users = new ArrayList<>();
        for (BinderMember member : members) {
            users.add(new UserImpl(member));
        }
        return users;
    }

    /**
     * The signed-in user's category of the binder: the "category_id" of the user's view of it (see
     * UserCategoriesInteractor), or null when it is in none or the category is gone.
     */
    public static Category getCategory(UserBinder userBinder) {
        if (userBinder.getId() == null) {
            return null;
        }
        String categoryId = ApiCalls.send("READ_ITEM", userBinder.getObjectId(), "item_id", userBinder.getId())
                .getDatas().stringValueWithKey("category_id");
        if (categoryId == null || !ApiCalls.send("READ_ITEM", MxBinderSdk.USERS, "item_id", categoryId).isSuccess()) {
            return null;
        }
        return new CategoryImpl(EntityBase.ref(MxBinderSdk.USERS, categoryId, UserCategory.class));
    }
}
