package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A user as the SDK's API hands it out: a chat member, a call's peer, a contact.
 */
public interface User extends Parcelable {
    /**
     * @return the user's e-mail address, or null
     */
    String getEmail();

    /**
     * @return the id of the user within the user's organisation, or null
     */
    String getUniqueId();

    /**
     * @return the id of the user's organisation, or null
     */
    String getOrgId();

    /**
     * @return whether this is the signed-in user
     */
    boolean isMyself();

    /**
     * Fetches the user's picture.
     *
     * @param callback gets the local path of the picture
     */
    void fetchAvatar(ApiCallback<String> callback);
}
