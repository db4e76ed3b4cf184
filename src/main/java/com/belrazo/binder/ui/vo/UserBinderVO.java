/*
 * Stores a user binder's item and object ids and rebuilds a UserBinder that holds them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

/** A {@link UserBinder} by its ids. */
public class UserBinderVO extends EntityVO {

    public void copyFrom(UserBinder entity) {
        copyIds(entity);
    }

    public UserBinder toUserBinder() {
        // Only the two ids are set on the new UserBinder.
        return to(new UserBinder());
    }
}
