/*
 * Wraps a user from one of three sources: a UserObject given directly, a contact resolved to a
 * user by a synchronous LIST_ITEMS lookup at construction, or a session roster item turned into a
 * UserObject reference. Email, isMyself and the avatar come from the UserObject. The unique id and
 * org id come from the contact when there is one, otherwise from a synchronous READ_ITEM of the
 * user's record on each call. Equality, hashing and parcelling rest on the UserObject alone, so
 * the contact does not survive a parcel round trip.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A {@link User} backed by the model's user: a member, a contact or a meet participant. Its values
 * are read from the core when asked for.
 */
public class UserImpl implements User {

    /**
     * Null when a contact matched no user; each method that reads it checks for null first.
     */
    private final UserObject userObject;
    /**
     * Set only by the contact constructor; when present, getUniqueId and getOrgId answer from it
     * without a request.
     */
    private final UserContact contact;

    public UserImpl(UserObject userObject) {
        this.userObject = userObject;
        this.contact = null;
    }

    /** A contact: the user is the one with the contact's unique id in the contact's organisation. */
    public UserImpl(UserContact contact) {
        this.contact = contact;
        // The lookup blocks the constructing thread until the core answers.
        this.userObject = findUser(contact);
    }

    /** A meet participant: the roster item names its user under "user_id", as a member item does. */
    public UserImpl(SessionRoster roster) {
        // The roster's object id and item id become a UserObject reference, with no request sent.
        this.userObject = EntityBase.ref(roster.getObjectId(), roster.getId(), UserObject.class);
        this.contact = null;
    }

    private static UserObject findUser(UserContact contact) {
        JsonRequest request = new JsonRequest("LIST_ITEMS");
        request.setObjectId(MxBinderSdk.USERS);
        request.addDataItem("type", "user");
        request.addDataItem("unique_id", contact.getUniqueId());
        request.addDataItem("org_id", contact.getOrgId());
        List<JsonResponseData> users = SdkFactory.getBinderSdk().sendRequest(request).getDatas().datasWithKey("items");
        // When several users match, the first item is taken; when none match, userObject stays
        // null.
        return users.isEmpty() ? null
                : EntityBase.ref(MxBinderSdk.USERS, users.get(0).stringValueWithKey("item_id"), UserObject.class);
    }

    public UserObject getUserObject() {
        return userObject;
    }

    /** A value of the user's own record. */
    private String userValue(String key) {
        // No request is sent without a user id; the value is then null.
        if (userObject == null || userObject.getUserId() == null) {
            return null;
        }
        JsonRequest request = new JsonRequest("READ_ITEM");
        request.setObjectId(MxBinderSdk.USERS);
        request.addDataItem("item_id", userObject.getUserId());
        // Every call sends a fresh request, so getUniqueId and getOrgId each cost a round trip
        // when there is no contact.
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().stringValueWithKey(key);
    }

    @Override
    public String getEmail() {
        return userObject == null ? null : userObject.getEmail();
    }

    @Override
    public String getUniqueId() {
        // The contact's value wins over the user record's.
        return contact != null ? contact.getUniqueId() : userValue("unique_id");
    }

    @Override
    public String getOrgId() {
        return contact != null ? contact.getOrgId() : userValue("org_id");
    }

    @Override
    public boolean isMyself() {
        return userObject != null && userObject.isMyself();
    }

    /** The largest picture the user has. */
    @Override
    public void fetchAvatar(ApiCallback<String> callback) {
        String path = null;
        if (userObject != null) {
            // Tries the 4x picture, then 2x, then the plain one; TextUtils.isEmpty treats an empty
            // path as missing.
            path = userObject.getPicture4x();
            if (TextUtils.isEmpty(path)) {
                path = userObject.getPicture2x();
            }
            if (TextUtils.isEmpty(path)) {
                path = userObject.getPicture();
            }
        }
        if (TextUtils.isEmpty(path)) {
            // The callback runs before fetchAvatar returns, with whatever SDK code ErrorCodeUtils
            // maps ERROR_NOT_FOUND to.
            int code = ErrorCodeUtils.convertToSDKErrorCode(MxBinderSdk.ERROR_NOT_FOUND);
            callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
        } else {
            callback.onCompleted(path);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserImpl)) {
            return false;
        }
        UserObject other = ((UserImpl) o).userObject;
        // Two wrappers whose userObject is null are equal; the contact plays no part.
        return userObject == null ? other == null : userObject.equals(other);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null userObject, which keeps it consistent with equals.
        return userObject == null ? 0 : userObject.hashCode();
    }

    @Override
    public String toString() {
        return "User{" + userObject + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The user's reference only: the object id, then the item id. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls are written when there is no userObject, so both strings are always present for
        // the reader.
        dest.writeString(userObject == null ? null : userObject.getObjectId());
        dest.writeString(userObject == null ? null : userObject.getId());
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            String objectId = in.readString();
            String id = in.readString();
            // Always rebuilds through the UserObject constructor, so a former contact's ids now
            // come from the user record.
            return new UserImpl(EntityBase.ref(objectId, id, UserObject.class));
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
