/*
 * Keeps the signed-in user's contact list and reports its changes to one listener. subscribe
 * registers a change handler on MxBinderSdk.USERS, then lists the contact items the user owns,
 * records their ids in mContactIds and returns them through the callback. The handler uses that id
 * set to tell a new contact from an updated one, and to report a deletion only for an id it
 * already knows. addContact reads the chosen user and creates a contact item that copies its
 * unique and organisation ids. init should run before subscribe, or events have no listener; after
 * cleanup the handler drops every event.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A contact of the signed-in user is an item of type "contact" under MxBinderSdk.USERS whose
 * "owner_id" is the user; it names its user by "unique_id" and "org_id".
 */
public class UserContactsInteractorImpl extends InteractorBase implements UserContactsInteractor {
    /**
     * Set by init; while it is null (before init, after cleanup) the change handler ignores every
     * event.
     */
    private OnUserContactCallback mCallback;
    /**
     * Ids of the contact items known to be the user's, from the first listing and from accepted
     * events; the created-or-updated choice below depends on it.
     */
    private final Set<String> mContactIds = new HashSet<>();

    /** core: the client the SDK's start connected, which SdkFactory hands out too. */
    @Override
    public void init(MxBinderSdk core, OnUserContactCallback callback) {
        // core is not kept; the data is reached through the inherited read, list and create calls.
        mCallback = callback;
    }

    @Override
    public void subscribe(Interactor.Callback<Collection<UserContact>> callback) {
        // Without a signed-in user there is no owner to match, so nothing is registered or listed.
        if (UserBindersInteractorImpl.notSignedIn(callback)) {
            return;
        }
        // Taken once, so events are matched against the user who was signed in when subscribe ran.
        final String owner = myUserId();
        subscribe(MxBinderSdk.USERS, new ChangeHandler() {
            @Override
            public void onChange(String event, String itemId, String kind) {
                // Items of other kinds under USERS, such as users themselves, are not contacts.
                if (!"contact".equals(kind) || mCallback == null) {
                    return;
                }
                // A reference built from the id alone, which also works for a deleted item that
                // can no longer be read.
                List<UserContact> changed = Collections.singletonList(
                        EntityBase.ref(MxBinderSdk.USERS, itemId, UserContact.class));
                if ("deleted".equals(event)) {
                    // remove is true only for a known id, so an unknown or already removed contact
                    // gives no deleted event.
                    if (mContactIds.remove(itemId)) {
                        mCallback.onUserContactsDeleted(changed);
                    }
                    return;
                }
                JsonResponseData contact = read(MxBinderSdk.USERS, itemId);
                // A missing item or a contact owned by someone else is dropped.
                if (contact == null || !owner.equals(contact.stringValueWithKey("owner_id"))) {
                    return;
                }
                // add is true the first time an id is seen: "c1" unknown gives created, a later
                // change to "c1" gives updated.
                if (mContactIds.add(itemId)) {
                    mCallback.onUserContactsCreated(changed);
                } else {
                    mCallback.onUserContactsUpdated(changed);
                }
            }
        });
        List<UserContact> contacts = new ArrayList<>();
        for (JsonResponseData contact : list(MxBinderSdk.USERS, "type", "contact", "owner_id", owner)) {
            // The first listing fills the id set as well, so the handler's later events for these
            // contacts come out as updates.
            mContactIds.add(contact.stringValueWithKey("item_id"));
            contacts.add(EntityBase.ref(MxBinderSdk.USERS, contact.stringValueWithKey("item_id"), UserContact.class));
        }
        // The listener hears nothing for these; they reach only this callback.
        done(callback, contacts);
    }

    @Override
    public void addContact(String userId, Interactor.Callback<UserContact> callback) {
        if (UserBindersInteractorImpl.notSignedIn(callback)) {
            return;
        }
        JsonResponseData user = read(MxBinderSdk.USERS, userId);
        // A contact needs the user's unique id; "org_id" is copied as it is, even when missing.
        if (user == null || user.stringValueWithKey("unique_id") == null) {
            BinderInteractorImpl.notFound(callback, "no user " + userId + " with a unique id");
            return;
        }
        String id = create(MxBinderSdk.USERS, "contact", callback, "owner_id", myUserId(),
                "unique_id", user.stringValueWithKey("unique_id"), "org_id", user.stringValueWithKey("org_id"));
        // create takes the callback and gives null when no item was made; only a new id leads to
        // done.
        if (id != null) {
            done(callback, EntityBase.ref(MxBinderSdk.USERS, id, UserContact.class));
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // With mCallback null the still-registered handler returns at once for each event.
        mCallback = null;
    }
}
