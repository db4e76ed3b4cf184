package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A meet read from its meet binder: the id is the binder's session key, the host its owner.
 */
public class MeetImpl implements Meet {
    private final UserBinder userBinder;

    public MeetImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public String getID() {
        return userBinder.getSessionKey();
    }

    @Override
    public User getHost() {
        BinderMember owner = userBinder.getOwner();
        return owner == null ? null : new UserImpl(owner);
    }

    @Override
    public boolean isInProgress() {
        return userBinder.isMeetStarted();
    }
}
