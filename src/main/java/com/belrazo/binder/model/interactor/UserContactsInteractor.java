package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/** The signed-in user's contacts. */
public interface UserContactsInteractor {

    interface OnUserContactCallback {
        void onUserContactsCreated(List<UserContact> contacts);

        void onUserContactsUpdated(List<UserContact> contacts);

        void onUserContactsDeleted(List<UserContact> contacts);
    }

    void init(MxBinderSdk core, OnUserContactCallback callback);

    /** The contacts now; the listener then hears their changes until cleanup(). */
    void subscribe(Interactor.Callback<Collection<UserContact>> callback);

    /** Makes the user userId (known by its unique id in its organisation) a contact. */
    void addContact(String userId, Interactor.Callback<UserContact> callback);

    void cleanup();
}
