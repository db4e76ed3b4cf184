/*
 * Keeps an in-memory list of the signed-in user's contacts and looks users up in it by user id or
 * phone digits. initialize() resets the state, creates a contacts interactor, registers this
 * object for created and deleted contacts and subscribes for the initial list; cleanup() releases
 * the interactor and empties the list. Lookups scan in order, so they return the first match, and
 * null before contacts arrive.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the users of calls among the signed-in user's contacts, which it follows from
 * initialize() to cleanup().
 */
public class ContactsSearchApi implements UserContactsInteractor.OnUserContactCallback {
    private static final String TAG = "ContactsSearchApi";
    private static final ContactsSearchApi INSTANCE = new ContactsSearchApi();

    private final List<UserContact> contacts = new ArrayList<>();
    private UserContactsInteractor interactor;

    public static ContactsSearchApi getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        // Calling cleanup first lets initialize run again without keeping the previous interactor
        // or duplicating contacts.
        cleanup();
        interactor = InteractorFactory.getInstance().makeUserContactsInteractor();
        interactor.init(SdkFactory.getBinderSdk(), this);
        interactor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> result) {
                // The initial result is appended to the list that cleanup has just emptied.
                contacts.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "initialize: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        contacts.clear();
    }

    /** The contact who is the user userId, or null. */
    public UserObject getContactByUserId(String userId) {
        // Each contact is wrapped anew and its user object read, and a contact without one is
        // skipped; userId must be non-null, since equals is called on it.
        for (UserContact contact : contacts) {
            UserObject user = new UserImpl(contact).getUserObject();
            if (user != null && userId.equals(user.getUserId())) {
                return user;
            }
        }
        return null;
    }

    /** The contact with this phone number (compared by its digits), or null. */
    public UserObject getContactByPhoneNum(String phoneNum) {
        String digits = digits(phoneNum);
        for (UserContact contact : contacts) {
            UserObject user = new UserImpl(contact).getUserObject();
            // Both sides are reduced to digits, so "+1 (555) 010-2000" matches "15550102000"; an
            // empty digit string never matches, so a null or digit-free number returns null.
            if (user != null && !digits.isEmpty() && digits.equals(digits(user.getPhoneNumber()))) {
                return user;
            }
        }
        return null;
    }

    private static String digits(String phoneNum) {
        return phoneNum == null ? "" : phoneNum.replaceAll("[^0-9]", "");
    }

    /** Makes the user userId a contact of the signed-in user. */
    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        // Uses a fresh interactor from the factory, not the one set by initialize().
        InteractorFactory.getInstance().makeUserContactsInteractor().addContact(userId, callback);
    }

    @Override
    public void onUserContactsCreated(List<UserContact> created) {
        contacts.addAll(created);
    }

    @Override
    public void onUserContactsUpdated(List<UserContact> updated) {
    }

    @Override
    public void onUserContactsDeleted(List<UserContact> deleted) {
        // Removal matches by equals, so deleted items must compare equal to the stored ones.
        contacts.removeAll(deleted);
    }
}
