/*
 * Wraps one UserCallLog as a Parcelable call, reading type, state, start time and peer data from
 * it and caching derived values on first use. Peer identity is worked out lazily: the SIP address
 * is parsed once into parsedSipContact, which getPeerUserName, getContactAddress and
 * getDisplayName share, and resolvePeerUser asks CallManager for a contact by user ID or else by
 * SIP user name. Only the log's id and objectId cross a Parcel, so a Call rebuilt from one carries
 * none of the other log fields or cached values. Equality and hashing follow the wrapped log.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import org.apache.commons.lang3.StringUtils;

import app.call.controller.CallManager;

public class Call implements Parcelable {
    /**
     * Reads the two strings in the order writeToParcel writes them; they are applied only when
     * both are non-empty, otherwise the new Call wraps a blank UserCallLog.
     */
    public static final Creator<Call> CREATOR = new Creator<Call>() {

        public Call createFromParcel(Parcel in) {
            UserCallLog callLog = new UserCallLog();
            String id = in.readString();
            String objectId = in.readString();
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                callLog.setId(id);
                callLog.setObjectId(objectId);
            }
            return new Call(callLog);
        }

        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
    /**
     * Source of every value below; the other fields cache what is read or derived from it.
     */
    private UserCallLog callLog;
    private User peerUser;
    private UserObject peerUserObject;
    private SipUri.ParsedSipContactInfos parsedSipContact;
    private String peerUserId;
    private String peerSipAddress;
    private long startTime;
    private boolean userLookupDone;

    public Call(UserCallLog newCallLog) {
        this.callLog = newCallLog;
    }

    /**
     * peerUserObject is only filled in by resolvePeerUser, so the lookup has to run first.
     */
    private UserObject getUserObject() {
        resolvePeerUser();
        return peerUserObject;
    }

    private String getContactAddress() {
        if (parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        return parsedSipContact.getContactAddress();
    }

    public long getId() {
        return callLog.getSequence();
    }

    /**
     * Uses the same codes that CallPeerType maps to UC (10) and PHONE (20), but on the log's call
     * type rather than its peer client type.
     */
    public boolean isUcCall() {
        return (callLog.getCallType() == 10);
    }

    public boolean isPhoneCall() {
        return (callLog.getCallType() == 20);
    }

    public String getMeetId() {
        return callLog.getMeetId();
    }

    public String getPeerUserId() {
        // Only a non-empty ID is cached; an empty one is read from the log again on every call.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    public CallPeerType getPeerClientType() {
        return CallPeerType.fromValue(callLog.getPeerClientType());
    }

    /**
     * get the peer SIP address
     *
     * @return SIP address
     */
    public String getPeerSipAddress() {
        // Any non-null value is cached, including an empty string; a null address is read again
        // each time.
        if (null == peerSipAddress) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public long getStartTime() {
        // Zero stands for not yet read, so a log start time of 0 is fetched again on every call.
        if (startTime == 0) {
            startTime = callLog.getCallStartTime();
        }
        return startTime;
    }

    /**
     * Runs the contact lookup if needed; with no contact the callback gets an error instead, and a
     * null callback is skipped.
     */
    public void fetchPeerAvatar(ApiCallback<String> callback) {
        resolvePeerUser();
        if (peerUser != null) {
            peerUser.fetchAvatar(callback);
        } else if (callback != null) {
            callback.onError(-3000, "No peer user");
        }
    }

    /**
     * With no peer user ID, the lookup uses the user name parsed from the SIP address. The lookup
     * runs once: a null result is kept too.
     */
    public User resolvePeerUser() {
        // A non-empty user ID wins; otherwise the SIP user name goes to the phone-number lookup,
        // which parses the SIP address if it is not parsed yet.
        if (peerUser == null && !userLookupDone) {
            String userId = getPeerUserId();
            if (!TextUtils.isEmpty(userId)) {
                peerUser = CallManager.getInstance().getContactByUserId(userId);
            } else {
                peerUser = CallManager.getInstance().getContactByPhoneNum(getPeerUserName());
            }
        }
        // The flag is set only here, after both blocks, so the lookup above also runs at most
        // once. The cast means every contact the lookups return must be a UserImpl.
        if (peerUserObject == null && !userLookupDone) {
            peerUserObject = peerUser != null ? ((UserImpl) peerUser).getUserObject() : null;
            userLookupDone = true;
        }
        return peerUser;
    }

    /**
     * Tries in turn the contact found by user ID, the contact found by SIP user name, the log's
     * peer first and last names, the SIP display name, then the phone number in the SIP URI; a
     * found contact's name is returned as is, the later sources only when non-empty, and an empty
     * string when all fail.
     */
    public String getDisplayName() {
        UserObject userObject;
        // try with user ID first
        if (!StringUtils.isEmpty(getPeerUserId())) {
            userObject = getUserObject();
            if (userObject != null) {
                return CoreStringUtil.getFullName(userObject.getFirstName(),
                        userObject.getLastName(),
                        userObject.getEmail(),
                        "");
            }
        } else if (!StringUtils.isEmpty(getPeerUserName())) {
            userObject = getUserObject();
            if (userObject != null) {
                return CoreStringUtil.getFullName(userObject.getFirstName(),
                        userObject.getLastName(),
                        userObject.getEmail(),
                        "");
            }
        }
        // display the name directly
        String displayName = CoreStringUtil.getFullName(callLog.getPeerFirstName(),
                callLog.getPeerLastName(),
                null, "");
        if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        }
        if (parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        // try with display name the SIP URI
        displayName = parsedSipContact.displayName;
        if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        }
        // try to use the phone number in the SIP URI
        displayName = SipUri.getPhoneNumber(parsedSipContact);
        if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        }
        return "";
    }

    public String getPeerUserName() {
        if (parsedSipContact == null) {
            parsedSipContact = SipUri.parseSipContact(getPeerSipAddress());
        }
        return parsedSipContact.userName;
    }

    public CallState getState() {
        return CallState.fromCode(callLog.getCallStatus());
    }

    /**
     * Package-private; CallLogUtil hands it to code outside this package.
     */
    UserCallLog getCallLog() {
        return callLog;
    }

    @Override
    public String toString() {
        // Calling this parses the SIP address if it is not parsed yet, filling the shared cache.
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getContactAddress() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then objectId, the order createFromParcel reads them back.
        if (callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Call.class != o.getClass()) return false;
        Call call = (Call) o;
        // Two Calls are equal when their logs are equal, whatever peer data either has cached.
        return this.callLog.equals(call.callLog);
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }
}
