package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/** The signed-in user's binders: finding, creating and marking them. */
public interface UserBindersInteractor {

    /** The binders the signed-in user belongs to, without the meets if excludeMeets. */
    void retrieveBinders(boolean excludeMeets, Interactor.Callback<Collection<UserBinder>> callback);

    /** A binder named name, owned by the signed-in user. */
    void createBinder(String name, Interactor.Callback<UserBinder> callback);

    /** The signed-in user's conversations whose other members are exactly the invitees. */
    void retrieveConversations(InviteesVO invitees, Interactor.Callback<List<UserBinder>> callback);

    /** A conversation of the signed-in user with the invitees, who join at once if addDirectly. */
    void startConversation(InviteesVO invitees, boolean addDirectly, Interactor.Callback<UserBinder> callback);

    /** The meet binder of the meet meetId (its session key). */
    void queryMeet(String meetId, Interactor.Callback<UserBinder> callback);

    void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback);

    /** Mutes the binder's notifications for the signed-in user, or turns them back on. */
    void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> callback);

    void cleanup();
}
